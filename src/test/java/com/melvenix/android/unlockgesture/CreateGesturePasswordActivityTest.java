/*
 * Covers the gesture lock from setup to unlock. Settings opens the create screen for a result, the
 * same pattern is drawn twice, and the result is fed back so settings shows the change-password
 * label. After the app is left for longer than the timeout, returning to settings starts the
 * unlock screen. There a wrong pattern shows the attempts left and the right one closes the
 * screen. Lock flags live in app preferences, so they are reset after each test.
 */
package com.melvenix.android.unlockgesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;
import com.melvenix.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

/** 手势密码：设置里开启，两次画同一手势保存；离开应用超过时限再回来要解锁，画错提示剩余次数，画对继续。 */
@RunWith(RobolectricTestRunner.class)
public class CreateGesturePasswordActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
    }

    /** 手势锁存在应用的首选项里，同一进程的其它测试不该被锁住 */
    @After
    public void unlock() {
        AppPrefs.setIslock(false);
        AppPrefs.setIslockinduration(true);
    }

    @Test
    public void patternDrawnTwiceLocksTheAppUntilDrawnAgain() {
        ActivityController<FeatureSettingFragment> controller = Robolectric.buildActivity(FeatureSettingFragment.class).setup();
        FeatureSettingFragment setting = controller.get();
        setting.findViewById(R.id.layout_safe).performClick();
        // Create is started for a result, so the launch intent is kept for passing the result back
        // later.
        ShadowActivity.IntentForResult open = shadowOf(setting).getNextStartedActivityForResult();
        CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, open.intent).setup().get();
        // The first drawing only asks for confirmation; nothing is saved until the same sequence
        // is drawn again.
        draw(create, 0, 1, 2, 5);
        assertEquals("请再次输入手势密码确认", tip(create));
        draw(create, 0, 1, 2, 5);
        assertTrue(create.isFinishing());
        // Robolectric does not deliver activity results on its own, so the create screen's result
        // code and intent are handed to settings by hand.
        shadowOf(setting).receiveResult(open.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertEquals("修改手势密码", ((TextView) setting.findViewById(R.id.tv_safelock)).getText().toString());

        // 离开应用一分多钟再回来：要先解锁
        controller.pause().stop();
        // The main looper's clock is moved 61 seconds, just past the one-minute timeout.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        // The lock check happens when the activity comes back through restart and resume.
        controller.restart().resume();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class, next).setup().get();
        // This pattern differs from the saved one only in its last dot, 8 instead of 5.
        draw(unlock, 0, 1, 2, 8);
        assertEquals("手势密码错误，还可以再试4次", tip(unlock));
        assertFalse(unlock.isFinishing());
        draw(unlock, 0, 1, 2, 5);
        assertTrue(unlock.isFinishing());
        // After a correct unlock the in-duration flag is true again, so the app is not locked
        // straight away.
        assertTrue(AppPrefs.islockinduration());
    }

    /** 依次点选九宫格里的点，再点完成 */
    private static void draw(Activity screen, int... dots) {
        for (int dot : dots) {
            // DOT_IDS maps a dot index to its view id, and the order of clicks becomes the order
            // of the pattern.
            screen.findViewById(CreateGesturePasswordActivity.DOT_IDS[dot]).performClick();
        }
        // The pattern is submitted only when the done button is clicked.
        screen.findViewById(R.id.gesture_done).performClick();
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.gesture_tip)).getText().toString();
    }
}
