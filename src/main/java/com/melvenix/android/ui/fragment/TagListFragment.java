/*
 * Shows the user's tags as a paged list driven by a TagPresenter. The base list fragment asks for
 * the presenter and the adapter, loadData passes on refresh or load-more requests, and the
 * presenter reports back through the loading callbacks. Row buttons carry their MarkInfo as the
 * view tag, and one shared listener sends notice and delete taps to the presenter. A
 * TagListRefreshEvent only sets a flag, and the reload happens in the next onResume.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvenix.android.dao.TagDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.event.TagListRefreshEvent;
import com.melvenix.android.ui.abstractview.ITagView;
import com.melvenix.android.ui.adapter.TagAdapter;
import com.melvenix.android.ui.view.WaterMarkListView;
import com.melvenix.android.ui.viewmodel.TagPresenter;
import com.melvenix.android.util.BusProvider;
import com.melvenix.client.R;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * 标签列表Fragment
 */
public class TagListFragment extends CommonListFragment implements ITagView {

    /**
     * Set only by TagListRefreshEvent. Nothing here clears it, so each onResume reloads while it
     * is true.
     */
    private boolean isNeedRefresh = false;

    private View guideView;//引导层

    /**
     * Shared by every row; a tap is ignored when there is no presenter or no MarkInfo tag.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MarkInfo mark = (MarkInfo) v.getTag();
            if (mPresenter != null && mark != null) {
                if (v.getId() == R.id.tag_notice) {// 标签提醒设置
                    ((TagPresenter) mPresenter).setTagNotice(mark);
                } else if (v.getId() == R.id.tag_delete) {// 标签删除
                    ((TagPresenter) mPresenter).deleteTag(mark);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so refresh events still arrive while the
        // fragment is paused or stopped.
        BusProvider.register(this);
    }

    @Override
    public void onCreatePresenter(Bundle savedInstanceState) {
        // The view and context are attached before onCreate, so both are set when the presenter's
        // onCreate runs.
        mPresenter = new TagPresenter();
        ((TagPresenter) mPresenter).setView(this);
        ((TagPresenter) mPresenter).setContext(mActivity);
        ((TagPresenter) mPresenter).onCreate();
    }

    @Override
    public void onInitAdapter() {
        mDataHelper = new TagDataHelper(mActivity, "");
        // The adapter gets the shared listener so that its row buttons can reach the presenter.
        mAdapter = new TagAdapter(mActivity, listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedRefresh) {
            // Reloads from the first page because a refresh event has set the flag.
            loadData(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }


    @Override
    public void initNoDataView(View v) {
        // The guide layer and the normal empty view both come from fag_nodata_view_mark, the
        // layout that getNoDataViewId returns.
        guideView = v.findViewById(R.id.common_nodata_view_mark);
        noDataView = v.findViewById(R.id.common_nodata_view);
        noDataViewTips = (TextView) v.findViewById(R.id.common_nodata_view_tips);
    }

    @Override
    public void checkNoDataView(boolean flag) {
        int value = 0;
        // While the guide feature is still new, flag true shows the guide. The first call with
        // flag false hides it and marks the feature used, so later empty lists show the usual
        // empty view with the tag tip.
        if (AppPrefs.isNewFeature("mark_list_show_guide")) {
            value = flag ? View.VISIBLE : View.GONE;
            guideView.setVisibility(value);
            if (!flag) {
                AppPrefs.useNewFeature("mark_list_show_guide");
            }
        } else {
            value = flag ? View.VISIBLE : View.GONE;
            noDataView.setVisibility(value);
            if (flag) {
                noDataViewTips.setText(getNoDataTips());
            }
        }
    }

    @Override
    public int getNoDataViewId() {
        return R.layout.fag_nodata_view_mark;
    }

    @Override
    public String getNoDataTips() {
        return mActivity.getString(R.string.nodata_tag);
    }

    @Override
    public void setWaterMark(WaterMarkListView waterMarkListView) {
        // The watermark text combines the library's app name and the stored phone number; its
        // visibility follows the chat watermark preference.
        waterMarkListView.setWaterMarkCompanyName(getResources().getString(com.melvenix.lib.R.string.app_name));
        waterMarkListView.setWaterMarkUserName(UserPrefs.getPhoneNumber());
        waterMarkListView.setIsShowWaterMark(AppPrefs.getChatWaterMarkVis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadData(boolean flag) {
        // The base class runs first. Then true asks the presenter for the first page and false for
        // the next page.
        super.loadData(flag);
        if (mPresenter != null) {
            if (flag) {
                ((TagPresenter) mPresenter).loadRefresh();
            } else {
                ((TagPresenter) mPresenter).loadMore();
            }
        }
    }

    @Override
    public void renderRefreshList(List<MarkInfo> dataSrc, boolean hasMore) {
    }

    @Override
    public void renderMoreList(List<MarkInfo> dataSrc, boolean hasMore) {
    }

    @Override
    public void startLoadingView(boolean flag) {
        setLoadDataStart(flag);
    }

    @Override
    public void stopLoadingView(boolean flag, boolean isSuccess, boolean hasMore) {
        setLoadDataFinish(flag, isSuccess, hasMore);
    }

    @Override
    public String getLastItemId() {
        // Subtracts the list's header count from the adapter count to reach the last item.
        // Example: 21 items with 1 header reads position 19.
        MarkInfo mark = (MarkInfo) mAdapter.getItem(mAdapter.getCount() - 1
                - mListView.getHeaderViewsCount());
        // Returns null if the adapter gives no item at that position, otherwise that row's tag id.
        return mark == null ? null : mark.tagId;
    }

    @Override
    public void renderTip(String msg) {
    }

    @Override
    public void renderToast(String msg) {
    }

    /**
     * 接收标签列表刷新事件
     */
    @Subscribe
    public void onMessageEvent(TagListRefreshEvent event) {
        // Only records the flag; the reload waits for onResume.
        isNeedRefresh = event.isNeedRefresh();
    }
}
