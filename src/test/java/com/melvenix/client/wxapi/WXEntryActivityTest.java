/*
 * Opens the WeChat callback activity with a success result and then with a cancel result. It
 * checks the toast for each, that the screen finishes, and that the success path clears the
 * colleague-invite flag in app preferences.
 */
package com.melvenix.client.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.test.Device;
import com.melvenix.client.R;
import com.tencent.mm.sdk.openapi.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 微信分享的结果：微信回调本界面，提示成功或取消，清掉邀请的标记后关闭。 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void device() {
        Device.prepare();
    }

    @Test
    public void showsTheShareResult() {
        // The flag is set first so that clearing it on success can be observed.
        AppPrefs.setIsColleagesWX(true);
        WXEntryActivity ok = open(BaseResp.ErrCode.ERR_OK);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ok.isFinishing());
        assertFalse(AppPrefs.getIsColleagesWX());

        // A second activity is built for the cancel case; only its toast is checked.
        open(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
    }

    /** 微信回调时带的结果（BaseResp 的 errCode） */
    private static WXEntryActivity open(int errCode) {
        // The extras imitate what WeChat delivers, so the SDK inside the activity can rebuild a
        // response carrying errCode.
        Intent intent = new Intent().putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", errCode);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }
}
