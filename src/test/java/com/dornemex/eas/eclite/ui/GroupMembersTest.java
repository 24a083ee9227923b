/*
 * Tests membership changes on group g1 from the chat settings screen. Adding a person goes through
 * PersonContactsSelectActivity, and transferring the manager goes through
 * SelectReplyContactActivity. Each picker's result is delivered back to settings by hand with
 * receiveResult. Quitting the group is confirmed in an alert dialog. The tests then poll the live
 * JSON arrays of the backend's g1 group, and finally blocks undo the changes so later tests see g1
 * as it was.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** 群成员：聊天设置里点成员格子里的“+”加人（选人界面）、转让管理员（选群成员）、退出群组，服务器上的群随之改变。 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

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
    public void addsAPersonToTheGroup() throws Exception {
        GetMsgManager.getInstance().remoteGetGroupList("");
        ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class,
                new Intent().putExtra("groupId", "g1").putExtra("userId", "")).setup().get();
        // Searches the adapter for the "+add" cell and taps the view at that index minus the first
        // visible position. This only works while the cell is on screen, because getChildAt
        // indexes only rendered children.
        GridView members = (GridView) setting.findViewById(R.id.groupParticipantView);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if ("+add".equals(((PersonDetail) members.getAdapter().getItem(i)).id)) {
                Ui.tap(members.getChildAt(i - members.getFirstVisiblePosition()));
            }
        }
        // The tap only records the picker intent. The same intent is later passed to receiveResult
        // so that settings matches the result to its request.
        Intent pick = shadowOf(setting).getNextStartedActivity();
        // 选人界面：最近聊天里有王五
        final PersonContactsSelectActivity select = Robolectric.buildActivity(PersonContactsSelectActivity.class, pick).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(select.getWindow().getDecorView(), "王五") != null;
            }
        }));
        Ui.click(Ui.text(select.getWindow().getDecorView(), "王五"));
        // Sets a calling activity so that the picker's setResult is kept on its shadow. The result
        // intent is read from that shadow two lines later.
        shadowOf(select).setCallingActivity(setting.getComponentName());
        select.findViewById(R.id.person_select_confirm).performClick();
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // ids is the backend's own array, so the poll sees p3 appear and the finally block can
        // take p3 out again.
        final JsonArray ids = Backend.start().state().find("groups", "groupId", "g1").getAsJsonArray("participantIds");
        try {
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ids.contains(new JsonPrimitive("p3"));
                }
            }));
        } finally {
            ids.remove(new JsonPrimitive("p3"));
        }
    }

    @Test
    public void transfersTheManagerThenQuits() throws Exception {
        GetMsgManager.getInstance().remoteGetGroupList("");
        final JsonObject g1 = Backend.start().state().find("groups", "groupId", "g1");
        // Takes a deep copy before any change, so the finally block can restore g1's keys even if
        // an assertion fails partway.
        JsonObject before = g1.deepCopy();
        try {
            // 从聊天界面进的设置
            Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("groupId", "g1").putExtra("title", "研发部群")).setup();
            ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class,
                    new Intent().putExtra("groupId", "g1").putExtra("userId", "")).setup().get();
            // 转让管理员：在群成员里选李四
            setting.findViewById(R.id.ll_change_manager).performClick();
            Intent pick = shadowOf(setting).getNextStartedActivity();
            final SelectReplyContactActivity select = Robolectric.buildActivity(SelectReplyContactActivity.class, pick).setup().get();
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Ui.text(select.getWindow().getDecorView(), "李四") != null;
                }
            }));
            Ui.click(Ui.text(select.getWindow().getDecorView(), "李四"));
            select.findViewById(R.id.finish).performClick();
            shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The manager list must equal exactly ["p2"], so the old manager must have
                    // been replaced, not joined.
                    return "[\"p2\"]".equals(g1.get("managerIds").toString());
                }
            }));
            // 退出群组：确认后我不在群里了
            setting.findViewById(R.id.logoutGroup).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // After the confirmed quit, the backend must have removed p1, the signed-in
                    // user, from g1's participants.
                    return !g1.getAsJsonArray("participantIds").contains(new JsonPrimitive("p1"));
                }
            }));
        } finally {
            // Writes back every key from the snapshot, which restores managerIds and
            // participantIds. formerIds is not in the snapshot, so it is removed separately.
            for (String k : before.keySet()) {
                g1.add(k, before.get(k));
            }
            g1.remove("formerIds");
        }
    }
}
