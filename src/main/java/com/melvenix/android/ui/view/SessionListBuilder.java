/*
 * Connects a ListView to a SessionAdapter built over a time-keyed map of messages, and drives
 * loading through the SessionListBuilderEvent callbacks. Callers fill mSessionMessagesTreeMap,
 * call beginRefresh before a load and one of the finish methods after it. Each finish method
 * refreshes the adapter and then scrolls to the bottom or keeps the visible row in place. Reaching
 * the top while idle asks for older messages, and startListenData asks for new ones every 30 s
 * until recycle is called. Static factories build local outgoing messages in the sending state.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.ui.adapter.SessionAdapter;

import java.util.ArrayList;
import java.util.TreeMap;

import ru.truba.touchgallery.bean.Picture;

/**
 * 讨论会话列表的公用逻辑：按时间分组的数据、顶部下拉加载更早的消息、定时拉取新消息、滚动到底部
 */
public class SessionListBuilder implements AbsListView.OnScrollListener {

    /** 定时拉取新消息的间隔 */
    private static final long LISTEN_INTERVAL = 30 * 1000;

    /** 列表需要数据时的回调 */
    public interface SessionListBuilderEvent {
        void loadNewMsg();

        void loadOldMsg();

        void initMsgListData();
    }

    public ListView lvSessionListView;
    public SessionAdapter mSessionAdapter;
    /** 分组时间 -> 该组的消息 */
    public final TreeMap<Long, ArrayList<CommonSession>> mSessionMessagesTreeMap = new TreeMap<Long, ArrayList<CommonSession>>();

    private SessionListBuilderEvent mEvent;
    private LoadingHeader mLoadingHeader;
    /**
     * setHasMore(false) clears this and stops loading at the top of the list.
     */
    private boolean mHasMore = true;
    /**
     * True between beginRefresh and a finish method, and while true no loadOldMsg requests are
     * made.
     */
    private boolean mRefreshing = false;
    /**
     * Handler() binds to the looper of the thread that builds this object, so polling runs on that
     * thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mListenRunnable = new Runnable() {
        @Override
        public void run() {
            mEvent.loadNewMsg();
            // The runnable schedules itself again, so polling goes on until recycle or
            // startListenData removes it.
            mHandler.postDelayed(this, LISTEN_INTERVAL);
        }
    };

    public SessionListBuilder(Activity activity, ListView listView, ArrayList<View> headers,
                              SessionListBuilderEvent event, SessionAdapter.OnSessionEventListener listener) {
        lvSessionListView = listView;
        mEvent = event;
        mLoadingHeader = new LoadingHeader(activity);
        // The loading header is added first so it is list position 0, above the caller's headers,
        // and all headers go in before setAdapter, which older platform versions require.
        lvSessionListView.addHeaderView(mLoadingHeader.getView());
        for (View header : headers) {
            lvSessionListView.addHeaderView(header);
        }
        mSessionAdapter = new SessionAdapter(activity, mSessionMessagesTreeMap, listener);
        lvSessionListView.setAdapter(mSessionAdapter);
        lvSessionListView.setOnScrollListener(this);
    }

    /** 首次加载列表数据 */
    public void initMsgListData() {
        mEvent.initMsgListData();
    }

    public void beginRefresh() {
        mRefreshing = true;
        mLoadingHeader.setState(LoadingHeader.State.Loading);
    }

    /**
     * 加载结束
     * @param localBottom 是否滚动到底部
     * @param keepPosition 列表顶部加入了更早的消息时，保持当前看到的消息不动
     */
    public void finishRefresh(boolean localBottom, boolean keepPosition) {
        mRefreshing = false;
        mLoadingHeader.setState(LoadingHeader.State.Idle);
        // The old count and the first visible row's position and pixel offset are taken before
        // notifyDataSetChanged, because the rows change after it.
        int oldCount = mSessionAdapter.getCount();
        int first = lvSessionListView.getFirstVisiblePosition();
        View firstView = lvSessionListView.getChildAt(0);
        // Offset 0 when the list has no children yet.
        int top = firstView == null ? 0 : firstView.getTop();
        mSessionAdapter.notifyDataSetChanged();
        if (localBottom) {
            localBottom(false);
        } else if (keepPosition) {
            // Moves down by the number of rows added, e.g. first 2 with 30 rows growing to 45
            // selects row 17 at the same top, so the message on screen does not jump.
            lvSessionListView.setSelectionFromTop(first + mSessionAdapter.getCount() - oldCount, top);
        }
    }

    /** 加载结束并滚动到底部 */
    public void finishRefreshlocalBottom(boolean smooth) {
        mRefreshing = false;
        mLoadingHeader.setState(LoadingHeader.State.Idle);
        mSessionAdapter.notifyDataSetChanged();
        // With smooth true the scroll is animated instead of jumping.
        localBottom(smooth);
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void localBottom(boolean smooth) {
        // The ListView count includes the headers, so this is the last message row; the loading
        // header keeps the count at least 1.
        int last = lvSessionListView.getCount() - 1;
        if (smooth) {
            lvSessionListView.smoothScrollToPosition(last);
        } else {
            lvSessionListView.setSelection(last);
        }
    }

    /** 最后一条消息是否可见 */
    public boolean isLastItemVisiable() {
        return lvSessionListView.getLastVisiblePosition() >= lvSessionListView.getCount() - 1;
    }

    /** 开始定时拉取新消息 */
    public void startListenData() {
        // Removing first keeps a second call from starting a second polling chain.
        mHandler.removeCallbacks(mListenRunnable);
        // The first poll happens after one full interval, not at once.
        mHandler.postDelayed(mListenRunnable, LISTEN_INTERVAL);
    }

    public void recycle() {
        // Stops the polling chain; otherwise the handler keeps calling the event after the screen
        // is gone.
        mHandler.removeCallbacks(mListenRunnable);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到顶部时加载更早的消息
        if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && mHasMore && !mRefreshing) {
            mEvent.loadOldMsg();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** 本地新建一条正在发送的消息 */
    private static CommonSession createDefaultSession(String statusId) {
        CommonSession session = new CommonSession();
        long now = System.currentTimeMillis();
        // A temporary id taken from the current millis, so two messages made in the same
        // millisecond share an id.
        session.mId = String.valueOf(now);
        session.mCreate = now;
        session.mStatusId = statusId;
        // The sender is the signed-in user read from prefs.
        session.mUser = UserPrefs.getUser();
        session.mType = CommonSession.MessageType.ME;
        session.mMsgState = CommonSession.MSG_STATE_SENDING;
        return session;
    }

    public static CommonSession createDefaultSessionText(String text, String statusId) {
        CommonSession session = createDefaultSession(statusId);
        session.mText = text;
        return session;
    }

    public static CommonSession createDefaultSessionPhoto(String photoPath, String statusId) {
        CommonSession session = createDefaultSession(statusId);
        // Placeholder body text shown for a photo message.
        session.mText = SessionMsgBodyViewBuilder.STATUS_SHARE_PHOTO_DEFAULT_TEXT;
        session.mAttachmentType = CommonSession.ATTACHMENT_PHOTO;
        Picture picture = new Picture();
        // The local file path serves as both the full image and the thumbnail.
        picture.original_pic = photoPath;
        picture.thumbnail_pic = photoPath;
        session.mPhotos = new ArrayList<Picture>(1);
        session.mPhotos.add(picture);
        return session;
    }

    public static CommonSession createDefaultSessionVideo(String videoPath, String thumbPath, String statusId) {
        CommonSession session = createDefaultSession(statusId);
        session.mText = SessionMsgBodyViewBuilder.STATUS_SHARE_VIDEO_DEFAULT_TEXT;
        session.mAttachmentType = CommonSession.ATTACHMENT_VIDEO;
        Attachment attachment = new Attachment();
        // The video is stored as a local attachment with a separate thumbnail path.
        attachment.setLocalPath(videoPath);
        attachment.setThumbUrl(thumbPath);
        session.mAttachments = new ArrayList<Attachment>(1);
        session.mAttachments.add(attachment);
        return session;
    }
}
