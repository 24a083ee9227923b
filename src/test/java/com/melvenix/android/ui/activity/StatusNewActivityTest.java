package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** T3 发文字微博：写好点发送，新微博排在替身里公司动态的最前。 */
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
        JsonArray statuses = Backend.start().state().array("statuses");
        int before = statuses.size();
        StatusNewActivity activity = Robolectric.buildActivity(StatusNewActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.status_new_act_content)).setText("本周发版顺利 #周报#");
        activity.findViewById(R.id.btn_right).performClick();
        for (int i = 0; i < 100 && statuses.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        JsonObject head = statuses.get(statuses.size() - 1).getAsJsonObject();
        assertEquals("本周发版顺利 #周报#", head.get("text").getAsString());
        assertEquals("p1", head.get("userId").getAsString());
        assertEquals("", head.get("groupId").getAsString());
    }
}
