/*
 * Tests the Huawei push receiver against the test backend in two scenarios. In the first, a token
 * handed to onToken is registered on the server, and a push that arrives while the device is
 * locked opens a dialog whose button leads to the home screen. In the second, a token is
 * registered and MelvenixPushManager.unRegisterPush then removes it from the server. The backend
 * starts once per class and keeps its state across tests, so each test uses its own token value.
 */
package com.melvenix.android.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.PushDialogActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 华为推送：拿到设备令牌就登记到服务器；锁屏时来的推送弹出消息框，点“查看”进主界面；注销推送时服务器删掉令牌。 */
@RunWith(RobolectricTestRunner.class)
public class HuaWeiMessageReceiverTest {

    @BeforeClass
    public static void backend() throws Exception {
        // A single backend serves the whole class, so person p1 keeps tokens registered by earlier
        // tests.
        Backend.start();
    }

    @Before
    public void device() {
        // Device and sign-in state are rewritten before every test, so each test starts as the
        // same signed-in user p1.
        Device.prepare();
        SignedIn.write();
        // 前面测试里的注册请求的回调可能随那次测试的主线程一起丢了，“正在注册”就一直留着
        HuaWeiMessageReceiver.regestering.set(false);
    }

    @Test
    public void registersTheTokenAndOpensThePushedMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HuaWeiMessageReceiver receiver = new HuaWeiMessageReceiver();
        // onToken starts an asynchronous registration request; the result can only be seen by
        // polling the backend.
        receiver.onToken(app, "hw-token-1", new Bundle());
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonObject p1 = Backend.start().state().person("p1");
                // The check uses the quoted key and value, so "hw-token-1" does not match a longer
                // token such as "hw-token-10".
                return p1.has("deviceTokens") && p1.get("deviceTokens").toString().contains("\"deviceToken\":\"hw-token-1\"");
            }
        }));

        // 锁屏、熄屏时来了一条推送
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // The finally block restores the unlocked, interactive state even if onPushMsg throws, so
        // later tests do not run on a locked screen.
        try {
            // The payload is encoded as UTF-8 because the content is Chinese; type, content and
            // groupId are the fields the receiver is given.
            receiver.onPushMsg(app, "{\"type\":\"xt\",\"content\":\"李四：下午三点开会\",\"groupId\":\"g1\"}".getBytes("UTF-8"), new Bundle());
        } finally {
            shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        }
        // The receiver starts the dialog from the application context, so the intent is read from
        // the application shadow and not from an activity.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        PushDialogActivity box = Robolectric.buildActivity(PushDialogActivity.class, dialog).setup().get();
        assertTrue(Ui.text(box.getWindow().getDecorView(), "李四：下午三点开会") != null);
        // This is the dialog's view button; tapping it has to start the home screen.
        box.findViewById(R.id.push_dialog_view).performClick();
        assertEquals(HomeMainFragmentActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unregisteringRemovesTheToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A distinct token is used so that a token left over from the other test cannot satisfy
        // either check.
        new HuaWeiMessageReceiver().onToken(app, "hw-token-2", new Bundle());
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Backend.person("p1").contains("hw-token-2");
            }
        }));
        // The push type is set to the Huawei value before unregistering, matching the receiver
        // that registered the token.
        MelvenixPushManager.setPushType(MelvenixPushManager.PUSH_TYPE_HW);
        MelvenixPushManager.unRegisterPush(app);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Deletion is also asynchronous, so the test polls until the token is gone.
                return !Backend.person("p1").contains("hw-token-2");
            }
        }));
    }
}
