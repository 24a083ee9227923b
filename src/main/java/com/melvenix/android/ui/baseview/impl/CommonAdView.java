/*
 * Shows or hides an ad banner in a reused view through one shared instance. getInstance points the
 * instance at a view, then bindView shows the ad's picture and a close button when allowed, and a
 * tap opens the detail page in a web view. The banner is hidden when there is no ad or it was
 * closed for good.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.data.prefs.CommonAdPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseViewTemplate;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

public class CommonAdView extends BaseViewTemplate<CommonAd, CommonAdHolder> {

    private static CommonAdView instance = null;

    public static CommonAdView getInstance(View convertView) {
        if (instance == null) {
            instance = new CommonAdView();
        }
        instance.initViewHolder(convertView);
        return instance;
    }

    /**
     * Drops the shared instance so the next getInstance creates a new one.
     */
    public static void resetInstance() {
        instance = null;
    }

    @Override
    public CommonAdHolder returnNewViewHolder(View mConvertView) {
        return new CommonAdHolder(mConvertView);
    }

    @Override
    public void bindView(CommonAd data) {
        bindView(0, data);
    }

    public void bindView(int position, final CommonAd ad) {
        // A null ad, or an ad whose key was stored as never-show, hides both the root view and the
        // item.
        if (ad == null || CommonAdPrefs.getIfCommonAdNeverShow(ad.key)) {
            mConvertView.setVisibility(View.GONE);
            mHolder.adItem.setVisibility(View.GONE); 
        }
        else {
            mConvertView.setVisibility(View.VISIBLE);
            mHolder.adItem.setVisibility(View.VISIBLE);
            mHolder.adClose.setVisibility(ad.canClose ? View.VISIBLE : View.GONE);
            ImageLoaderUtils.displayImage(mConvertView.getContext(), ad.pictureUrl,
            		mHolder.adPic, 0);
            mHolder.adClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConvertView.setVisibility(View.GONE);
                    mHolder.adItem.setVisibility(View.GONE);
                    // Only closeType 1 stores the never-show flag, which keeps the ad hidden on
                    // later binds; other types hide it until the next bind.
                    if (1 == ad.closeType) {
                        CommonAdPrefs.setIfCommonAdNeverShow(ad.key, true);
                    }
                }
            });

            mHolder.adItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(ad.detailUrl)) {
                        String s = TextUtils.isEmpty(ad.title) ? 
                            mConvertView.getContext().getString(R.string.ad_banner_detail_title)
                                : ad.title;
                        // Casts the view's context to Activity, so the banner must live in an
                        // Activity; the page title falls back to a string resource when the ad
                        // title is empty.
                        LightAppJump.openOnlyUrlInWebView(
                                (Activity) mConvertView.getContext(), ad.detailUrl, s);
                    }
                }
            });
        }
    }
    
    /**
     * Runs the two-argument bind, then sets the item's click listener again with the same
     * detail-page jump.
     */
    public void bindView(int position, final CommonAd ad, String module) {
    	this.bindView(position, ad);
    	mHolder.adItem.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!TextUtils.isEmpty(ad.detailUrl)) {
    				String s = TextUtils.isEmpty(ad.title) ? 
    						mConvertView.getContext().getString(R.string.ad_banner_detail_title)
    						: ad.title;
    						LightAppJump.openOnlyUrlInWebView(
    								(Activity) mConvertView.getContext(), ad.detailUrl, s);
    			}
    		}
    	});
    }
}
