/*
 * Tests the Xiaomi push flow end to end. Opening the home screen must choose the Xiaomi channel
 * and register a "XiaoMi_" token with the backend. A delivered push is then turned into a
 * notification, and its tap intent opens home, which forwards to the chat named by groupId. A
 * second test puts the current time inside quiet hours that cross midnight and checks that the
 * push still raises the unread count but adds no notification. tapPush is public and static so
 * other tests can reuse the deliver-and-tap step.
 */
package com.melvenix.android.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** 小米推送：登录后打开主界面时取推送通道、把令牌登记到服务器；点推送通知打开主界面，再进推送说的会话。 */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiMessageReceiverTest {

    @BeforeClass
    public static void backend() throws Exception {
        // The backend is shared by the whole class, so tokens from earlier tests stay on person
        // p1.
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // 前面测试里打开主界面时的注册请求，回调可能随那次测试的主线程一起丢了，“正在注册”就一直留着
        XiaoMiMessageReceiver.regestering.set(false);
        // Push type and token are cleared so each test sees the home screen choose them afresh,
        // instead of reusing values left by an earlier test.
        MelvenixPushManager.setPushType("");
        MelvenixPushManager.setUseDeviceToken("");
    }

    @Test
    public void startRegistersPushAndAPushOpensItsChat() throws Exception {
        // setup() runs the full create, start and resume sequence; push registration is triggered
        // from that start-up.
        ActivityController<HomeMainFragmentActivity> started = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup();
        // 启动时取了推送通道，小米推送的令牌登记到了服务器
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String token = MelvenixPushManager.getUseDeviceToken();
                // All three conditions must hold together: the Xiaomi type was chosen, the token
                // carries the Xiaomi prefix, and the backend stored exactly that token.
                return MelvenixPushManager.PUSH_TYPE_XIAOMI.equals(MelvenixPushManager.getPushType()) && token.startsWith("XiaoMi_")
                        && Backend.person("p1").contains("\"deviceToken\":\"" + token + "\"");
            }
        }));
        // The first home screen is torn down so that the one built from the tapped notification
        // below is a fresh instance.
        started.pause().stop().destroy();

        // 应用不在前台时李四发来一条群消息，推送到达；点通知：打开主界面，再进推送说的会话
        Backend.sendAs("ot-p2", "g1", "下午三点开会");
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, tapPush("李四：下午三点开会", "g1")).setup().get();
        // Home does not show the chat itself; it forwards to ChatActivity, and the test takes that
        // forwarded intent.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        final ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter list = ((ListView) opened.findViewById(R.id.listview)).getAdapter();
                // Only the newest list item is compared, so older messages already in g1 do not
                // matter.
                return list.getCount() > 0 && "下午三点开会".equals(((RecMessageItem) list.getItem(list.getCount() - 1)).content);
            }
        }));
    }

    /** 免打扰跨午夜（开始晚于结束）且此刻在其中：推送到达，不弹通知 */
    @Test
    public void quietHoursOverMidnightHoldBackThePush() throws Exception {
        ActivityController<HomeMainFragmentActivity> started = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup();
        // Here the test waits only until the push type is chosen, which shows start-up ran before
        // quiet hours are changed.
        assertTrue(Ui.waitFor(() -> MelvenixPushManager.PUSH_TYPE_XIAOMI.equals(MelvenixPushManager.getPushType())));
        started.pause().stop().destroy();
        // 从一分钟前起、到明天的两分钟前止
        long now = System.currentTimeMillis();
        // The current quiet-hours settings are saved so the finally block can put them back.
        boolean on = UserPrefs.getEnableInterpetMode();
        String start = UserPrefs.getInterpetModeStartTime(), end = UserPrefs.getInterpetModeEndTime();
        UserPrefs.saveEnableInterpetMode(true);
        // Example: at 10:00 the start is saved as 09:59 and the end as 09:58. The start is later
        // than the end, so the window runs from 09:59 until 09:58 the next day and covers the
        // current time.
        UserPrefs.saveInterpetModeStartTime(new SimpleDateFormat("HH:mm").format(new Date(now - 60000)));
        UserPrefs.saveInterpetModeEndTime(new SimpleDateFormat("HH:mm").format(new Date(now - 120000)));
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // The notification count is taken before delivery, so the check compares against it
            // rather than against zero.
            int shown = notifications.size();
            final long unread = RuntimeConfig.getUnreadMessage();
            assertTrue(MiPushClient.deliverMessage(app, "{\"type\":\"xt\",\"content\":\"李四：下午三点开会\",\"groupId\":\"g1\"}", true));
            // The test first waits for the unread count to rise, which proves the push was
            // processed. Without this wait, the unchanged notification count below could pass
            // simply because nothing had happened yet.
            assertTrue(Ui.waitFor(() -> RuntimeConfig.getUnreadMessage() > unread));
            assertEquals(shown, notifications.size());
        } finally {
            // 免打扰设置放回原样，后面的测试类不受影响
            UserPrefs.saveEnableInterpetMode(on);
            UserPrefs.saveInterpetModeStartTime(start);
            UserPrefs.saveInterpetModeEndTime(end);
        }
    }

    /** 小米推送送来群 groupId 里的一条消息（通知文字 content），通知栏里出现通知，返回点它打开的意图 */
    public static Intent tapPush(String content, String groupId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(MiPushClient.deliverMessage(app, "{\"type\":\"xt\",\"content\":\"" + content + "\",\"groupId\":\"" + groupId + "\"}", true));
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The test waits for any notification, then reads the first one in the list.
        assertTrue(Ui.waitFor(() -> notifications.size() > 0));
        // 通知带的 emp10201://embeded 没有界面接，与设备上一样打不开
        shadowOf(app).checkActivities(true);
        // The saved intent is returned instead of firing the PendingIntent, so the caller builds
        // and inspects the activity itself.
        return shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
    }
}
