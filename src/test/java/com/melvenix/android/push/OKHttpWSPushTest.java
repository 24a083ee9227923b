/*
 * Switches push to WebSocket-only mode and starts the unread service, which connects. The backend
 * then posts a message in group g2 as another user, and the test waits until the cached group
 * shows it as its last message. Robolectric only records started services, so runStartedServices
 * runs the queued IntentServices inside the poll.
 */
package com.melvenix.android.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 长连接的实时通知：连上 WebSocket，别人发消息时收到 message 通知，拉回会话列表。 */
@RunWith(RobolectricTestRunner.class)
public class OKHttpWSPushTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    /** 长连接与它的模式是进程里的静态状态：像退出登录那样关掉连接，回到默认的轮询，后面的测试照常轮询 */
    @After
    public void closeTheConnection() {
        PushUtils.userLogOut();
        AppPrefs.setWebSocketMode(PushStatus.WEBSOCKET_MODE_ONLY_ROUND);
    }

    @Test
    public void aMessageNoticeBringsTheGroupIn() throws Exception {
        // The mode is set before the service is started.
        AppPrefs.setWebSocketMode(PushStatus.WEBSOCKET_MODE_ONLY_WEBSOCKET);
        EContactApplication.activityResumed();
        // Starts with flags 0 and start id 1.
        Robolectric.buildService(GetUnreadService.class).create().startCommand(0, 1);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PushStatus.isConneted();
            }
        }));
        // The backend posts "明天见" to g2 under the open token ot-p3, so it comes from another
        // person.
        Backend.sendAs("ot-p3", "g2", "明天见");
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Services are run inside the poll because each notice may queue new ones after
                // the previous round.
                runStartedServices();
                Group g = Cache.loadGroup("g2");
                return g != null && "明天见".equals(g.lastMsgContent);
            }
        }));
    }

    /** Robolectric 只记下 startService：按顺序跑起记下的 IntentService（OnReceiveMsgService、GetGroupListService） */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        Intent next;
        // getNextStartedService removes each intent it returns. The loop therefore ends once the
        // queue is empty, and it also picks up services queued by the ones it just ran.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> c = Class.forName(next.getComponent().getClassName());
                // Only IntentService subclasses are run; any other recorded service is taken off
                // the queue and skipped.
                if (IntentService.class.isAssignableFrom(c)) {
                    Robolectric.buildIntentService((Class<IntentService>) c, next).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                // A component naming a class that cannot be loaded stops the test with the cause
                // attached.
                throw new IllegalStateException(e);
            }
        }
    }
}
