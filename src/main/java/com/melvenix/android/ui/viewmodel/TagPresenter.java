/*
 * Connects a tag list screen to a TagViewModel. The screen's lifecycle calls create the model,
 * start the first refresh, and attach or detach this presenter as the model's callback. User
 * actions such as refresh, paging, removal, item clicks and swipe actions are passed to the model
 * or open other activities. Results come back through the callback methods, which render lists or
 * toasts on the view and stop its loading indicator. onCreate has to run before any method that
 * touches the model. setView and setContext must run before onActivityCreated, because those paths
 * use the stored references without null checks.
 */
package com.melvenix.android.ui.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.ui.abstractview.ITagView;
import com.melvenix.android.ui.activity.SetCalendarActivity;
import com.melvenix.android.ui.activity.TagDetailsActivity;
import com.melvenix.android.ui.model.TagViewModel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.TrackUtil;

import java.util.List;

public class TagPresenter implements ITagPresenter,TagViewModel.ITagCallback {
    
    private Context mContext;
    /**
     * Stays null until onCreate builds it, and every model call below depends on that.
     */
    private TagViewModel mTagModel=null;
    private ITagView mView=null;

    @Override
    public void setView(ITagView view) {
        this.mView=view;
    }

    @Override
    public void setContext(Context context) {
        this.mContext=context;
    }

    @Override
    public void removeTag(MarkInfo tag) {
        this.mTagModel.removeTag(this.mContext, tag);
    }

    @Override
    public void loadRefresh() {
        this.mTagModel.loadRefreshData(this.mContext);
    }

    @Override
    public void loadMore() {
        // Paging continues from the id of the last item the view shows, so without a view nothing
        // is requested.
        if (mView!=null)
            this.mTagModel.loadMoreData(this.mContext,this.mView.getLastItemId());
    }

    @Override
    public void onAttach() {
        
    }

    @Override
    public void onCreate() {
        this.mTagModel=new TagViewModel();
    }

    @Override
    public void onCreateView() {
        
    }

    @Override
    public void onActivityCreated() {
        this.mTagModel.clearMoreData();
        this.mView.startLoadingView(true);
        this.loadRefresh();
    }

    @Override
    public void onStart() {
        // This pairs with unregister in onStop, so this presenter is the model's callback only
        // between start and stop.
        this.mTagModel.register(this);
    }

    @Override
    public void onResume() {
        
    }

    @Override
    public void onPause() {
        
    }

    @Override
    public void onStop() {
        this.mTagModel.unregister(this);
    }

    @Override
    public void onDestroyView() {
        
    }

    @Override
    public void onDestroy() {
        //取消未执行完成的任务
        TaskManager.getInstance().getConcurrentEngineManager().cancelByContext(mContext, true);
        this.mTagModel.clearMoreData();
    }

    @Override
    public void loadRefreshSuccess(List<MarkInfo> result, boolean isMore) {
        mView.renderRefreshList(result,isMore);
        // The first flag separates a refresh (true) from a page load (false), and the second
        // reports success; the third passes on whether more pages exist.
        mView.stopLoadingView(true, true, isMore);
    }

    @Override
    public void loadRefreshError(String errmsg) {
        mView.renderToast(errmsg);
        // On failure the third flag is passed as true, the same value a successful load uses when
        // more pages remain.
        mView.stopLoadingView(true, false, true);
    }

    @Override
    public void loadMoreSuccess(List<MarkInfo> result, boolean isHasMore) {
        mView.renderMoreList(result,isHasMore);
        mView.stopLoadingView(false, true, isHasMore);
    }

    @Override
    public void loadMoreError(String errmsg) {
        mView.renderToast(errmsg);
        mView.stopLoadingView(false, false, true);
    }

    @Override
    public void removeItemSuccess(MarkInfo result) {
        
    }

    /**
     * Only a failed single removal is shown to the user; the other removal and calendar results
     * leave the view unchanged.
     */
    @Override
    public void removeItemError(String errmsg) {
        mView.renderToast(errmsg);
    }

    @Override
    public void removeAllSuccess() {
        
    }

    @Override
    public void removeAllError(String errmsg) {
        
    }

    @Override
    public void addCalendarSuccess(MarkInfo result) {
        
    }

    @Override
    public void addCalendarError(String errmsg) {
        
    }

    @Override
    public void onItemClick(int position,MarkInfo item) {
        if(item!=null&&item.media!=null) {
            // Items with no media are ignored. For type 3 the cast below needs mContext to be an
            // Activity. Any other type opens TagDetailsActivity with the item under
            // "bundle_key_markinfo".
            switch (item.media.type){
                case 3:
                    // this media type is opened through its jump uri
                    MarkInfo.checkJumpUri((Activity)mContext, item.media.uri,item.media.sendTime);
                    break;
                default:
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("bundle_key_markinfo", item);
                    ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, TagDetailsActivity.class, bundle);
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position, MarkInfo item) {
        return item!=null;
    }

    /**
     * Uses the same bundle key as the details screen, so both activities read the item the same
     * way, and records a swipe-alarm event.
     */
    public void setTagNotice(MarkInfo item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_key_markinfo", item);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, SetCalendarActivity.class, bundle);
        TrackUtil.traceEvent(mContext, "mark_swipe_alarm");
    }

    /**
     * The model delivers the outcome later to removeItemSuccess or removeItemError, and the
     * tracking event is sent without waiting for it.
     */
    public void deleteTag(MarkInfo item) {
        removeTag(item);
        TrackUtil.traceEvent(mContext, "mark_swipe_delete");
    }

}
