/*
 * Tests the chat settings screen. One test turns off new-message notices for group g1 and waits
 * for the backend to record the current user in that group's pushOff field. Another opens the
 * screen for an uncached person with no group and expects the activity to finish during setup. The
 * static pushOff helper reads the group's pushOff value from the shared backend state.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.android.service.GetMsgManager;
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

import java.util.concurrent.Callable;

/** 聊天设置：关掉群的新消息提醒，后台记下了。 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest {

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
    public void turnsTheGroupsNoticesOff() throws Exception {
        // 会话列表已拉到本地（设置界面读缓存里的群组）
        GetMsgManager.getInstance().remoteGetGroupList("");
        // The empty userId plus groupId g1 selects the group form of the screen, which needs the
        // group list fetched above.
        Intent intent = new Intent().putExtra("groupId", "g1").putExtra("userId", "");
        ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.enable_push).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The check matches the quoted id, so a list that holds only "p10" does not match
                // "p1".
                return pushOff("g1").contains("\"p1\"");
            }
        }));
    }

    /** 只给了本地没有缓存的人员 id、没有群组：提示后关掉界面，不崩溃 */
    @Test
    public void closesWhenNeitherGroupNorPersonIsCached() {
        Intent intent = new Intent().putExtra("userId", "p-not-cached");
        ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class, intent).setup().get();
        // Setup runs create, start and resume. isFinishing being true right after that means the
        // screen called finish while it started, instead of failing on the missing data.
        assertTrue(setting.isFinishing());
    }

    /**
     * Returns the JSON text of the first matching group's pushOff value, for example ["p1"]. It
     * returns an empty string when no group has that id or the group has no pushOff key, so
     * callers can use contains safely.
     */
    static String pushOff(String groupId) throws Exception {
        for (JsonElement g : Backend.start().state().groups()) {
            JsonObject o = g.getAsJsonObject();
            if (o.get("groupId").getAsString().equals(groupId) && o.has("pushOff")) {
                return o.get("pushOff").toString();
            }
        }
        return "";
    }
}
