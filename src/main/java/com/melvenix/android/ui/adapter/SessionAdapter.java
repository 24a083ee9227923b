/*
 * Flattens a TreeMap from group time to message lists into one list, where each group's time key
 * is followed by its messages. The list is shown with three view types: time header, others'
 * messages and own messages. mItems is rebuilt only in notifyDataSetChanged, while
 * notifyDataChanged redraws without rebuilding. Message rows are built in code and keep the click
 * listeners they get at creation; each bind stores the current CommonSession in the tags of the
 * avatar, body and addition views, and the listeners read it back to call OnSessionEventListener.
 * SessionMsgBodyViewBuilder fills message bodies.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.SessionMsgBodyViewBuilder;
import com.melvenix.android.util.DateUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 讨论（评论）会话列表：按时间分组，每组前显示时间，自己发的消息靠右；
 * 消息内容由SessionMsgBodyViewBuilder生成，点击事件交给OnSessionEventListener
 */
public class SessionAdapter extends BaseAdapter {

    /**
     * Values must stay within 0..2 to match getViewTypeCount, which the list uses to keep a
     * separate pool of reusable views for each type.
     */
    private static final int TYPE_TIME = 0;
    private static final int TYPE_OTHER = 1;
    private static final int TYPE_ME = 2;

    /** 会话中各部分的点击事件 */
    public interface OnSessionEventListener {
        void onHeadClickListener(View view, CommonSession session);

        void onAdditionContentClickListener(View view, CommonSession session);

        void onMainContentClickListener(View view, CommonSession session);

        boolean onMainContentLongClickListener(View view, CommonSession session);

        void onMainContentPhotoClickListener(View view, CommonSession session);

        void onMainContentFileClickListener(View view, CommonSession session);

        void onMainContentVideoClickListener(View view, CommonSession session);
    }

    private Activity mActivity;
    /**
     * Read only in notifyDataSetChanged, while holding its monitor; changes to it do not show
     * until that method runs.
     */
    private TreeMap<Long, ArrayList<CommonSession>> mSessionTreeMap;
    /**
     * Called from every click handler without a null check, so it must be non-null once rows can
     * be clicked.
     */
    private OnSessionEventListener mListener;
    /** 展开后的列表项：Long为分组时间，CommonSession为消息 */
    private List<Object> mItems = new ArrayList<Object>();

    /**
     * mItems stays empty, and the list shows nothing, until notifyDataSetChanged first runs,
     * because the constructor does not flatten the map.
     */
    public SessionAdapter(Activity activity, TreeMap<Long, ArrayList<CommonSession>> sessionTreeMap,
                          OnSessionEventListener listener) {
        mActivity = activity;
        mSessionTreeMap = sessionTreeMap;
        mListener = listener;
    }

    /** 会话分组有增删时调用，重新展开列表 */
    @Override
    public void notifyDataSetChanged() {
        // Locks the map itself, so code that also synchronizes on it cannot change it during the
        // copy. TreeMap iterates in ascending key order, so the earliest time comes first.
        // Example: {100:[a,b], 200:[c]} becomes [100, a, b, 200, c], which is five items.
        synchronized (mSessionTreeMap) {
            mItems.clear();
            for (Map.Entry<Long, ArrayList<CommonSession>> entry : mSessionTreeMap.entrySet()) {
                mItems.add(entry.getKey());
                mItems.addAll(entry.getValue());
            }
        }
        // The base call must follow the rebuild so the list reads the new mItems.
        super.notifyDataSetChanged();
    }

    /** 只是消息状态变化（发送中、失败）时调用，刷新界面 */
    public void notifyDataChanged() {
        // Skips the rebuild, so positions stay as they were; use it only when no group or message
        // was added or removed.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mItems.get(position);
        // Group keys are the only Long entries in mItems, and everything else is a CommonSession.
        if (item instanceof Long) {
            return TYPE_TIME;
        }
        return ((CommonSession) item).getType() == CommonSession.MessageType.ME ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_TIME) {
            // The list passes back only a view of the same type, so a non-null convertView here is
            // the TextView created below.
            TextView tvTime = (TextView) convertView;
            if (tvTime == null) {
                tvTime = new TextView(mActivity);
                tvTime.setGravity(Gravity.CENTER);
                int padding = dip(6);
                tvTime.setPadding(padding, padding, padding, padding);
                tvTime.setTextColor(mActivity.getResources().getColor(R.color.common_textcolor_thirdary));
            }
            // The Long key is read as milliseconds since the epoch for the Date, and the text is
            // reset on each bind.
            tvTime.setText(DateUtils.getFormatTime(new Date((Long) mItems.get(position))));
            return tvTime;
        }

        ViewHolder holder;
        if (convertView == null) {
            // Own rows and others' rows have mirrored layouts, and the type split keeps a
            // right-aligned row from being reused for a left-aligned message.
            convertView = createMessageView(type == TYPE_ME);
        }
        holder = (ViewHolder) convertView.getTag();
        final CommonSession session = (CommonSession) mItems.get(position);
        // A session without a user gets an empty name, and the avatar load receives a null URL
        // with the default picture as placeholder.
        holder.name.setText(session.mUser == null ? "" : session.mUser.getScreenName());
        ImageLoaderUtils.displayImage(mActivity, session.mUser == null ? null : session.mUser.profileImageUrl,
                holder.avatar, R.drawable.common_img_userpic_normal);
        // The photo, video and file listeners handed over here read the clicked view's tag as a
        // CommonSession, so any view they are attached to needs that tag.
        SessionMsgBodyViewBuilder.getBuilder().BuildMessageContentView(mActivity, holder.body, holder.addition,
                session, mPhotoClickListener, mVideoClickListener, mFileClickListener);

        // Tags are set on every bind because the listeners attached in createMessageView are
        // shared by all positions the row shows and find their session only through these tags.
        holder.avatar.setTag(session);
        holder.body.setTag(session);
        holder.addition.setTag(session);
        return convertView;
    }

    private int dip(float dp) {
        // Converts dp to whole pixels by truncation, e.g. dip(10) at density 1.5 gives 15.
        return (int) (dp * mActivity.getResources().getDisplayMetrics().density);
    }

    private View createMessageView(boolean isMe) {
        LinearLayout row = new LinearLayout(mActivity);
        // Own messages line up on the right and others' on the left, in both the row and the text
        // column.
        row.setGravity(isMe ? Gravity.RIGHT : Gravity.LEFT);
        int padding = dip(10);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        ViewHolder holder = new ViewHolder();
        holder.avatar = new ImageView(mActivity);
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(isMe ? Gravity.RIGHT : Gravity.LEFT);
        content.setPadding(padding, 0, padding, 0);
        holder.name = new TextView(mActivity);
        holder.name.setTextColor(mActivity.getResources().getColor(R.color.common_textcolor_secondary));
        holder.body = new FrameLayout(mActivity);
        holder.addition = new FrameLayout(mActivity);
        content.addView(holder.name);
        content.addView(holder.body);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dip(40), dip(40));
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wrap.gravity = Gravity.CENTER_VERTICAL;
        // Children are mirrored so the avatar sits on the outer edge: addition, text, avatar for
        // own messages, and avatar, text, addition for others.
        if (isMe) {
            row.addView(holder.addition, wrap);
            row.addView(content);
            row.addView(holder.avatar, avatarParams);
        } else {
            row.addView(holder.avatar, avatarParams);
            row.addView(content);
            row.addView(holder.addition, wrap);
        }

        // Listeners are created once per row view and must not capture a session, since the row is
        // reused for other positions.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onHeadClickListener(v, (CommonSession) v.getTag());
            }
        });
        holder.addition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAdditionContentClickListener(v, (CommonSession) v.getTag());
            }
        });
        holder.body.setOnClickListener(mBodyClickListener);
        holder.body.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning the listener's result lets it decide whether the long press is
                // consumed.
                return mListener.onMainContentLongClickListener(v, (CommonSession) v.getTag());
            }
        });
        row.setTag(holder);
        return row;
    }

    /** 按消息附件类型分发点击：图片、视频、文件 */
    private View.OnClickListener mBodyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mAttachmentType is a bit mask checked in the order photo, video, file, so a session
            // with both the photo and file bits goes to the photo handler; with none of the three
            // bits set, the plain content handler runs.
            CommonSession session = (CommonSession) v.getTag();
            if ((session.mAttachmentType & CommonSession.ATTACHMENT_PHOTO) > 0) {
                mPhotoClickListener.onClick(v);
            } else if ((session.mAttachmentType & CommonSession.ATTACHMENT_VIDEO) > 0) {
                mVideoClickListener.onClick(v);
            } else if ((session.mAttachmentType & CommonSession.ATTACHMENT_FILE) > 0) {
                mFileClickListener.onClick(v);
            } else {
                mListener.onMainContentClickListener(v, session);
            }
        }
    };

    /**
     * Like the video and file listeners below, it forwards the session found in the clicked view's
     * tag to OnSessionEventListener.
     */
    private View.OnClickListener mPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onMainContentPhotoClickListener(v, (CommonSession) v.getTag());
        }
    };

    private View.OnClickListener mVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onMainContentVideoClickListener(v, (CommonSession) v.getTag());
        }
    };

    private View.OnClickListener mFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onMainContentFileClickListener(v, (CommonSession) v.getTag());
        }
    };

    /**
     * Kept in each message row's tag by createMessageView; time headers have no holder.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        FrameLayout body;
        FrameLayout addition;
    }
}
