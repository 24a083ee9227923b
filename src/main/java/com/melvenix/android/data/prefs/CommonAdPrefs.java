/*
 * Stores a "never show again" flag for each ad in its own shared-preferences file, keyed by the ad
 * URL, through a helper created on first use.
 */
package com.melvenix.android.data.prefs;

import com.melvenix.android.ui.baseview.impl.CommonAdView;
import com.melvenix.android.util.SharedPrefsHelper;

public class CommonAdPrefs {

    private static SharedPrefsHelper mADPrefs;

    private static final String AD_PREFS_NAME = "melvenix_common_ad";

    /**
     * Creates the helper on the first call and reuses it on later calls.
     */
    private static SharedPrefsHelper getInstance(){
        if(mADPrefs == null){
            mADPrefs = new SharedPrefsHelper(AD_PREFS_NAME);
        }
        return mADPrefs;
    }

    public static void clear(){
        // The ad view's shared instance is reset before every stored flag is wiped; commit writes
        // the change synchronously.
        CommonAdView.resetInstance();
        getInstance().getEditor().clear().commit();
    }

    public static void setIfCommonAdNeverShow(String adUrl, boolean ifNeverShow){
        getInstance().putBooleanValue(adUrl,ifNeverShow);
    }

    public static boolean getIfCommonAdNeverShow(String adUrl){
        // A URL that was never stored reads as false, so that ad counts as allowed to show.
        return getInstance().getBooleanValue(adUrl,false);
    }
}
