/*
 * Posts text statuses from the composer and reads the newest entry in the backend state's statuses
 * array. One test checks the plain post's text, author and empty groupId. The other disables both
 * location providers, taps the location row, and expects the progress to clear, the address label
 * to return to its prompt, a failure toast, and a post with an empty address. waitForPosted is
 * also used by the other composer tests to wait until a send has finished on both server and app.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 发文字微博：写好点发送，新微博排在替身里公司动态的最前；定位失败时不停在“定位中”，发出的微博不带地址。 */
@RunWith(RobolectricTestRunner.class)
public class StatusNewActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void textStatusIsPostedToTheCompany() throws Exception {
        // statuses is the live server array; its size before the send is the baseline the wait
        // compares with.
        JsonArray statuses = Backend.start().state().array("statuses");
        int before = statuses.size();
        StatusNewActivity activity = Robolectric.buildActivity(StatusNewActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.status_new_act_content)).setText("本周发版顺利 #周报#");
        activity.findViewById(R.id.btn_right).performClick();
        waitForPosted(statuses, before);
        JsonObject head = statuses.get(statuses.size() - 1).getAsJsonObject();
        assertEquals("本周发版顺利 #周报#", head.get("text").getAsString());
        assertEquals("p1", head.get("userId").getAsString());
        // An empty groupId marks the post as going to the company, not to a group.
        assertEquals("", head.get("groupId").getAsString());
    }

    /** 定位不可用（Robolectric 的 LocationManager 不查权限，两种定位方式都关掉，与没有权限一样在 startLocation 里失败） */
    @Test
    public void failedLocationLeavesNoAddress() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Disabling both GPS and network providers leaves the composer no source of location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        JsonArray statuses = Backend.start().state().array("statuses");
        int before = statuses.size();
        final StatusNewActivity activity = Robolectric.buildActivity(StatusNewActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.status_new_act_content)).setText("今天在外面开会");
        // Tapping the location row starts locating, which shows the progress layout until it
        // fails.
        Ui.tap(activity.findViewById(R.id.status_new_act_locationInfo_layout));
        final TextView address = (TextView) activity.findViewById(R.id.status_new_act_locationAddress);
        // Both parts must hold: the progress layout is gone and the address label is back to its
        // show_position prompt, so the screen does not stay in the locating state.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.status_new_act_locationProgress_layout).getVisibility() == View.GONE
                        && activity.getString(R.string.show_position).equals(address.getText().toString());
            }
        }));
        assertEquals(activity.getString(R.string.location_fail), ShadowToast.getTextOfLatestToast());
        // Sending after the failure must still work and must carry no address.
        activity.findViewById(R.id.btn_right).performClick();
        waitForPosted(statuses, before);
        JsonObject head = statuses.get(statuses.size() - 1).getAsJsonObject();
        assertEquals("今天在外面开会", head.get("text").getAsString());
        assertEquals("", head.get("address").getAsString());
    }

    /** 等服务器收下新动态，且应用处理完发送成功的回答（发出 STATUS_SEND_RESULT_ACTION），免得回答落进下一个测试 */
    public static void waitForPosted(final JsonArray statuses, final int before) throws Exception {
        // Returns false until a STATUS_SEND_RESULT_ACTION broadcast has been recorded, then true
        // once statuses has grown past before. Both must hold, so the app's handling of the reply
        // finishes inside the current test.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if (StatusNewActivity.STATUS_SEND_RESULT_ACTION.equals(sent.getAction())) {
                        return statuses.size() > before;
                    }
                }
                return false;
            }
        }));
    }
}
