/*
 * Covers sharing a light app's text into a group chat. The test opens the conversation picker with
 * share extras, picks group g1's row, and builds DialogShareChoiceActivity from the recorded
 * intent. It then types a note and sends. It waits until the backend's g1 messages end with the
 * shared text followed by the note, and until the success screen has been started.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.ForwardingSelectActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 轻应用把一段文字分享进聊天：选会话、附一句话发送，群里收到两条，显示分享成功。 */
@RunWith(RobolectricTestRunner.class)
public class DialogShareChoiceActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void sharesTextFromALightAppIntoAGroup() throws Exception {
        // The picker lists cached conversations, so the group list is fetched before it is built.
        GetMsgManager.getInstance().remoteGetGroupList("");
        // 轻应用页（NewsWebViewActivity）发起分享时给选会话页的参数
        Intent share = new Intent().putExtra("shareType", "1").putExtra("appId", "a2").putExtra("appName", "日报")
                .putExtra("text", "今日日报：完成接口联调");
        // shareType, appId, appName and text are the extras that the picker receives when the
        // share starts from a light app page.
        final ForwardingSelectActivity select = Robolectric.buildActivity(ForwardingSelectActivity.class, share).setup().get();
        final View list = select.findViewById(R.id.person_list_view);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(list, "研发部群") != null;
            }
        }));
        // Clicking the row only records an intent. The next line checks that the intent targets
        // the share dialog.
        Ui.click(Ui.text(list, "研发部群"));
        Intent choice = shadowOf(select).getNextStartedActivity();
        assertEquals(DialogShareChoiceActivity.class.getName(), choice.getComponent().getClassName());

        // Built from the picker's recorded intent, so the dialog receives the same share extras.
        final DialogShareChoiceActivity dialog = Robolectric.buildActivity(DialogShareChoiceActivity.class, choice).setup().get();
        ((EditText) dialog.findViewById(R.id.share_edit)).setText("大家看看");
        dialog.findViewById(R.id.share_send).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Reads g1 from the backend state on each poll, so messages appended by the send
                // are seen.
                JsonArray msgs = Backend.start().state().find("groups", "groupId", "g1").getAsJsonArray("messages");
                // peek does not consume the intent, so repeated polls keep seeing the same started
                // activity until everything else matches.
                Intent next = shadowOf(dialog).peekNextStartedActivity();
                // Checking size > 2 keeps both index reads in range and means at least one other
                // message precedes them. With 5 messages, index 3 must be the shared text and
                // index 4 the note, so the text must be sent before the note.
                return msgs.size() > 2 && "今日日报：完成接口联调".equals(msgs.get(msgs.size() - 2).getAsJsonObject().get("content").getAsString())
                        && "大家看看".equals(msgs.get(msgs.size() - 1).getAsJsonObject().get("content").getAsString())
                        && next != null && DialogShareSuccessActivity.class.getName().equals(next.getComponent().getClassName());
            }
        }));
    }
}
