/*
 * Holds one custom emotion data set and keeps it current by watching the provider's emotion
 * content URI. A change notification reaches the observer, which posts a message to a handler on
 * the main looper. The handler swaps in a new data set and posts an EmotionChangeEvent on the bus,
 * so listeners reload only after the list has been replaced. Registration is done in the
 * constructor against the application context.
 */
package com.melvenix.android.data.datasource;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.MelvenixProvider;
import com.melvenix.android.data.dataset.CustomEmotionDataSet;
import com.melvenix.android.data.dataset.IEmotionDataSet;
import com.melvenix.android.event.EmotionChangeEvent;
import com.melvenix.android.util.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class CustomEmotionDataSource implements IEmotionDataSource{
    private List<IEmotionDataSet> mDataSets = new ArrayList<>();

    CustomEmotionContentObserver mEmotionObserver;

    /**
     * Field initializers run before this body, so mMainThreadHandler already exists when
     * registerContentObserver passes it to the observer, even though it is declared further down.
     */
    public CustomEmotionDataSource(){
        init();
        registerContentObserver(MelvenixApplication.getContext());
    }

    public void init(){
        mDataSets.add(new CustomEmotionDataSet());
    }

    @Override
    public List<IEmotionDataSet> getDataSets(){
        return mDataSets;
    }

    private void registerContentObserver(Context context){
        // Passing the main-thread handler to the ContentObserver constructor makes onChange run on
        // the main looper.
        mEmotionObserver = new CustomEmotionContentObserver(mMainThreadHandler);
        Uri notifyUri = MelvenixProvider.EMOTION_CONTENT_URI;
        // With notifyForDescendants set to false, only notifications on exactly this URI trigger
        // the observer, not those on URIs beneath it.
        context.getContentResolver().registerContentObserver(notifyUri,false,mEmotionObserver);
    }

    private void unRegisterContentObserver(Context context){
        context.getContentResolver().unregisterContentObserver(mEmotionObserver);
    }

    private class CustomEmotionContentObserver extends ContentObserver{

        private Handler mHandler;
        public CustomEmotionContentObserver(Handler handler) {
            super(handler);
            this.mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Dropping any pending message before sending a new one coalesces bursts. For example,
            // three onChange calls that arrive before the handler runs produce one rebuild and one
            // event.
            mHandler.removeMessages(MSG_TYPE_EMOTION_CHANGE);
            mHandler.sendEmptyMessage(MSG_TYPE_EMOTION_CHANGE);
        }

    }

    /**
     * Message code used with mMainThreadHandler; handleMessage ignores any other value.
     */
    private final int MSG_TYPE_EMOTION_CHANGE = 1;

    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_TYPE_EMOTION_CHANGE:
                    // The same list instance is cleared and refilled, so lists already returned by
                    // getDataSets see the new set before the event is posted.
                    mDataSets.clear();
                    mDataSets.add(new CustomEmotionDataSet());
                    //通知数据更新
                    BusProvider.getInstance().postOnMain(new EmotionChangeEvent());
                    break;
                default:
                    break;
            }
        }
    };
}
