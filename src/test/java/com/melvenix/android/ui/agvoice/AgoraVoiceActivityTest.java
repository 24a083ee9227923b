package com.melvenix.android.ui.agvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.melvenix.stub.backend.BackendServer;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatActivityTest;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** 在群里开语音会议（建群时与群聊的“更多”里）；从会议推送加入别人开着的会议（后台的会中名单里有了张三，会议界面的人数为 2）；会中开免提、退出会议。 */
@RunWith(RobolectricTestRunner.class)
public class AgoraVoiceActivityTest {

    /**
     * The backend is started once for the class, so state changed by one test stays for the next
     * unless setup undoes it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        Device.prepare();
        SignedIn.write();
        // 张三的语音客户端（单例）不在任何会议里，研发部群没有会议
        Agora.getInstance().channelLeave();
        // Passes at once when g1 has no mcall; otherwise it polls until the leave that follows
        // channelLeave has taken p1 out of "persons". Its result is not checked, and the record is
        // removed only after this wait.
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return mcall() == null || !mcall().getAsJsonArray("persons").contains(new JsonPrimitive("p1"));
            }
        });
        // With the record gone, every test starts with no meeting in g1.
        g1().remove("mcall");
    }

    @Test
    public void startAMeetingInANewGroup() throws Exception {
        // Unlike joinLiSisMeeting, no mCallStatus or channelId is set on the header Group, and the
        // assertions below expect a new meeting with p1 recorded as its creator.
        Group group = new Group();
        group.groupId = "g1";
        group.groupName = "研发部群";
        // PersonContactsSelectActivity 建好群后给聊天界面的
        Intent intent = new Intent().putExtra("groupId", "g1").putExtra("header", group).putExtra("title", "研发部群")
                .putExtra("joinVoice", true);
        Intent next = meetingFrom(intent);
        assertEquals(AgoraVoiceActivity.class.getName(), next.getComponent().getClassName());
        // Status 1 is the same value the other client posts to open a meeting.
        assertEquals(1, mcall().get("status").getAsInt());
        assertEquals("p1", mcall().get("mcallCreator").getAsString());
        // 会议界面进的是服务器给新会议分配的频道（客户端开会时传的是空的）
        final String channelId = mcall().get("channelId").getAsString();
        assertFalse(channelId.isEmpty());
        // setup() runs the activity through to resumed, but the channel join finishes later, so
        // its result is polled.
        Robolectric.buildActivity(AgoraVoiceActivity.class, next).setup();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Agora.getInstance().isJoin() && channelId.equals(Agora.getInstance().getChannelId());
            }
        }));
    }

    @Test
    public void joinARunningMeeting() throws Exception {
        AgoraVoiceActivity meeting = joinLiSisMeeting();
        // 后台的会中名单有李四与张三：标题里的人数随之为 2
        final View root = meeting.getWindow().getDecorView();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(root, "研发部群(2)") != null;
            }
        }));
    }

    /** 李四在研发部群开了会议并已在会中，张三从会议推送点进群聊并加入，后台的会议里有了张三 */
    static AgoraVoiceActivity joinLiSisMeeting() throws Exception {
        // The first post opens a meeting from p2 on the fixed channel ch-g1, and the second
        // registers p2 as present. Once p1 joins, "persons" holds two entries, which is where the
        // title count of 2 comes from.
        post(BackendServer.XT_PREFIX + "/ecLite/convers/mcall.action", "openToken=ot-p2&groupId=g1&status=1&channelId=ch-g1");
        post("openaccess/contacts/joinSession", "openToken=ot-p2&groupId=g1");
        Group group = new Group();
        group.groupId = "g1";
        group.groupName = "研发部群";
        // mCallStatus 1 and channelId ch-g1 match the meeting posted above, so the header
        // describes a meeting that is already running.
        group.mCallStatus = 1;
        group.channelId = "ch-g1";
        // ActivityIntentTools.gotoChatVoiceActivity 给的
        Intent intent = new Intent().putExtra("groupId", "g1").putExtra("joinVoice", true).putExtra("publicId", "")
                .putExtra("header", group).putExtra("title", "研发部群");
        AgoraVoiceActivity meeting = Robolectric.buildActivity(AgoraVoiceActivity.class, meetingFrom(intent)).setup().get();
        // Both conditions are needed, because the backend registration and the voice-channel join
        // are separate asynchronous steps.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // 后台登记了加入，语音频道也进了（离开时才会向后台登记离开）
                return mcall().getAsJsonArray("persons").contains(new JsonPrimitive("p1")) && Agora.getInstance().isJoin();
            }
        }));
        return meeting;
    }

    /** 在群聊的“更多”里点语音会议：后台开了会议、分配了频道，进入会议界面 */
    @Test
    public void startAMeetingFromTheChat() throws Exception {
        // Loads the group list from the backend before the chat is built, since the chat intent
        // carries only groupId and title and no header Group.
        GetMsgManager.getInstance().remoteGetGroupList("");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("groupId", "g1").putExtra("title", "研发部群")).setup().get();
        ChatActivityTest.more(chat, "语音会议");
        // A one-element array lets the anonymous Callable hand the captured intent back, because
        // captured locals must be final.
        final Intent[] next = new Intent[1];
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(chat).getNextStartedActivity()) != null;
            }
        }));
        assertEquals(AgoraVoiceActivity.class.getName(), next[0].getComponent().getClassName());
        // 会议界面进了后台分配的频道，标题是群名与会中人数
        final AgoraVoiceActivity meeting = Robolectric.buildActivity(AgoraVoiceActivity.class, next[0]).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The title count is 1 here, because only p1 is in this new meeting.
                return Agora.getInstance().isJoin() && mcall().get("channelId").getAsString().equals(Agora.getInstance().getChannelId())
                        && Ui.text(meeting.getWindow().getDecorView(), "研发部群(1)") != null;
            }
        }));
    }

    /** 点推送通知进群聊，本地还没有这个群：打开时取来群组，标题是群名与人数，顶上显示可加入的会议 */
    @Test
    public void showsTheRunningMeetingInAChatOpenedFromAPush() throws Exception {
        // Only the meeting is posted here, with no joinSession, so it is shown as waiting to be
        // joined.
        post(BackendServer.XT_PREFIX + "/ecLite/convers/mcall.action", "openToken=ot-p2&groupId=g1&status=1&channelId=ch-g1");
        Application app = RuntimeEnvironment.getApplication();
        MiPushClient.clickNotification(app, "{\"type\":\"xt\",\"content\":\"李四：来开会\",\"groupId\":\"g1\"}");
        // Runs the tasks posted to the main looper so the notification click records the home
        // activity it starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification leads to the home screen, which in turn starts the chat, so each
        // captured intent is built in turn.
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(chat.getWindow().getDecorView(), "研发部群(2)") != null
                        && Ui.text(chat.findViewById(R.id.chat_top_agora), "你有一个[李四]发起的语音会议待加入") != null;
            }
        }));
    }

    @Test
    public void handsFreeThenLeaveTheMeeting() throws Exception {
        final AgoraVoiceActivity meeting = joinLiSisMeeting();
        meeting.findViewById(R.id.agora_speakIm).performClick();
        // The speaker button is expected to switch the system AudioManager to speakerphone at
        // once, without waiting.
        assertTrue(((AudioManager) meeting.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        meeting.findViewById(R.id.btn_right).performClick();
        // The right title button opens a dialog, and its leave option makes the activity finish
        // and tells the backend p1 has left.
        Ui.click(Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "离开会议"));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return meeting.isFinishing() && !mcall().getAsJsonArray("persons").contains(new JsonPrimitive("p1"));
            }
        }));
    }

    /** 别人的客户端发给后台的请求 */
    static void post(String path, String form) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST, and the form is written as the
        // UTF-8 body. getResponseCode sends the request and waits, and any status other than 200
        // fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
    }

    /** 用 intent 打开群聊，等它打开会议界面 */
    static Intent meetingFrom(Intent intent) throws Exception {
        // The wait's result is not checked, so the method returns null if the chat starts nothing
        // in time.
        final Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final Intent[] next = new Intent[1];
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(chat).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    static JsonObject g1() throws Exception {
        // Finds the entry in the backend's "groups" array whose groupId is g1.
        return Backend.start().state().find("groups", "groupId", "g1");
    }

    static JsonObject mcall() throws Exception {
        // Gson returns null when the member is absent, which is why setup tests mcall() for null.
        return g1().getAsJsonObject("mcall");
    }
}
