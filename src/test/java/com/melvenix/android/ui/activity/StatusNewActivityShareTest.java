/*
 * Checks two routes into the status composer that prefill its text and then post it. A chat
 * message of the light-app kind, passed under the extra recMsg, becomes its title, a newline and
 * its link. A plain-text ACTION_SEND from another app is routed through the manifest filter, and
 * its text is used unchanged. Each test then sends, waits for the post and reads the newest status
 * from the backend state.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.dornemex.eas.eclite.model.RecMessageItem;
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
import org.robolectric.RuntimeEnvironment;


/** 把消息或别的应用分享来的文字分享到工作圈：聊天里的轻应用图文消息带进发微博页，成为标题加链接的正文，发出后在替身的公司动态里。 */
@RunWith(RobolectricTestRunner.class)
public class StatusNewActivityShareTest {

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
    public void sharedLightAppMessageIsPosted() throws Exception {
        final JsonArray statuses = Backend.start().state().array("statuses");
        final int before = statuses.size();
        RecMessageItem msg = new RecMessageItem();
        // msgType 7, with title and webpageUrl in paramJson, is the message form the composer
        // turns into a title line followed by the link.
        msg.msgType = 7;
        msg.paramJson = "{\"title\":\"报销流程说明\",\"webpageUrl\":\"http://127.0.0.1:8090/app/flow\"}";
        // 与 NewsWebViewActivity.shareToStatus 相同
        Intent intent = new Intent(RuntimeEnvironment.application, StatusNewActivity.class);
        intent.putExtra("recMsg", msg);
        StatusNewActivity activity = Robolectric.buildActivity(StatusNewActivity.class, intent).setup().get();
        // The expected body is the title, a newline, then the web page URL from paramJson.
        String text = "报销流程说明\nhttp://127.0.0.1:8090/app/flow";
        assertEquals(text, ((EditText) activity.findViewById(R.id.status_new_act_content)).getText().toString());

        activity.findViewById(R.id.btn_right).performClick();
        // Waits for both the server copy and the app's send-result broadcast before reading the
        // newest status.
        StatusNewActivityTest.waitForPosted(statuses, before);
        JsonObject head = statuses.get(statuses.size() - 1).getAsJsonObject();
        assertEquals(text, head.get("text").getAsString());
        assertEquals("p1", head.get("userId").getAsString());
    }

    @Test
    public void textSharedFromAnotherAppIsPosted() throws Exception {
        final JsonArray statuses = Backend.start().state().array("statuses");
        final int before = statuses.size();
        // 别的应用的“分享”：系统按清单的 ACTION_SEND 过滤器找到发微博页
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "外部应用分享的一段话");
        Intent intent = null;
        // queryIntentActivities lists every activity whose manifest filter matches. The loop keeps
        // the composer entry and copies send with that explicit class. If the filter were missing,
        // intent stays null and the prefilled-text check fails.
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
            if (StatusNewActivity.class.getName().equals(r.activityInfo.name)) {
                intent = new Intent(send).setClassName(r.activityInfo.packageName, r.activityInfo.name);
            }
        }
        StatusNewActivity activity = Robolectric.buildActivity(StatusNewActivity.class, intent).setup().get();
        assertEquals("外部应用分享的一段话", ((EditText) activity.findViewById(R.id.status_new_act_content)).getText().toString());
        activity.findViewById(R.id.btn_right).performClick();
        StatusNewActivityTest.waitForPosted(statuses, before);
        assertEquals("外部应用分享的一段话", statuses.get(statuses.size() - 1).getAsJsonObject().get("text").getAsString());
    }
}
