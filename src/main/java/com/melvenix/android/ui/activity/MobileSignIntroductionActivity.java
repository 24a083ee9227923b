/*
 * Shows a fixed sequence of six introduction images in a scrolling list, and offers a share dialog
 * from the title bar's right button. The activity hands the drawable id array to the inner
 * ImageAdapter, and each row loads one drawable into a reusable ImageView.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

public class MobileSignIntroductionActivity extends SwipeBackActivity
{
    private ListView mListView;
    /**
     * Download link used as both the share URL and the tail of the share text.
     */
    private String mShareUrl = "http://app.example/home/download/";
    /**
     * Drawables shown top to bottom in this order; the adapter's row count equals this array's
     * length.
     */
    private int[] res = { R.drawable.sign_introduce_1,
            R.drawable.sign_introduce_2, 
            R.drawable.sign_introduce_3,
            R.drawable.sign_introduce_4, 
            R.drawable.sign_introduce_5,
            R.drawable.sign_introduce_6 };
    
    /**
     * 分享内容
     */
    private ShareOtherDialog mShareOtherDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_checkin_introduction);
        mListView = (ListView) findViewById(R.id.intro_listview);
        ImageAdapter adapter = new ImageAdapter();
        adapter.setData(res);
        mListView.setAdapter(adapter);
    }
    
    @Override
    protected void onDestroy()
    { 
        super.onDestroy();
    }
    
    
    @Override
    protected void initTitleBar()
    {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.mobile_introduce);
        mTitleBar.setTopTitle(getString(R.string.timeline_body_title));
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenuDialog();
            }
        });
    }
    
    /**
     * 分享对话框
     */
    private void showMoreMenuDialog(){
        // The dialog is created once and then reused; a fresh MediaMessage is built and passed to
        // initShareDetails on every tap.
        if (mShareOtherDialog == null) {
            mShareOtherDialog = new ShareOtherDialog(this);
        }
        MediaMessage media = new MediaMessage();
        media.shareIconUrl = "http://im.app.example/images/app/icon-10000.png";
        media.shareTitle = getResources().getString(R.string.from_yunzhijia);
        // The share text is the recommendation string followed by the share URL in full-width
        // brackets.
        media.shareContent = getResources().getString(R.string.yunzhijia_sign_recommend)+"（"+mShareUrl+"）。";
        media.shareUrl = mShareUrl;
        mShareOtherDialog.initShareDetails(media);
    }
    
    /**
     * 图片适配器
     */
    class ImageAdapter extends BaseAdapter
    {
        /**
         * Must be set through setData before the adapter is attached, because getCount reads its
         * length.
         */
        private int[] res;
        
        @Override
        public int getCount()
        {
            return res.length;
        }
        
        @Override
        public Object getItem(int position)
        {
            return res[position];
        }
        
        @Override
        public long getItemId(int position)
        {
            // The drawable id itself serves as the row id.
            return res[position];
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView iv;
            // A recycled row is reused as the ImageView. A new one keeps its aspect ratio via
            // setAdjustViewBounds, so the image sets the row height.
            if (convertView == null)
            {
                iv = new ImageView(MobileSignIntroductionActivity.this);
                iv.setAdjustViewBounds(true);
                
            }
            else
            {
                iv = (ImageView) convertView;
                
            }
            // Loads this row's drawable id through the shared image loader.
            ImageLoaderUtils.displayImage(MobileSignIntroductionActivity.this.getApplicationContext(), "",
                     iv, res[position]);
            
            return iv;
        }
        
        public void setData(int[] res)
        {
            this.res = res;
        }
        
    }
    
}
