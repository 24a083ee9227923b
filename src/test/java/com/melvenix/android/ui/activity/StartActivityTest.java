/*
 * Launches StartActivity under different stored states and checks which screen it opens next: the
 * feature guide on first run, the home window when signed in, the login when an account name is
 * saved, and the sign-up for an invite link. Two tests cover the launch ad that AdsManager caches,
 * once shown with a skip countdown and once removed after the server withdraws every ad. launch
 * advances the main looper clock so the splash delays run out, while untilDue only runs tasks
 * already due, so a countdown stays frozen. The backend starts once per class and the device is
 * prepared before each test.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.AdsManager;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.eas.eclite.ui.login.XTLoginActivity;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** 启动：闪屏（缓存的广告与可跳过的倒计时）之后，首次运行进功能引导，登录过的进主界面，记得账号的进登录，邀请链接进注册。 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
    }

    @Test
    public void firstRunGoesToTheGuide() throws Exception {
        SignedIn.clear();
        assertEquals(FunctionWizardActivity.class.getName(), launch(null).getComponent().getClassName());
    }

    @Test
    public void signedInGoesToTheHomeWindow() throws Exception {
        SignedIn.write();
        assertEquals(HomeMainFragmentActivity.class.getName(), launch(null).getComponent().getClassName());
    }

    @Test
    public void aSavedUserNameGoesToTheLogin() throws Exception {
        SignedIn.clear();
        // The saved account name steers StartActivity to the login screen, and the login screen
        // prefills xt_login_account with it, which is checked below.
        AppSPConfigModule.getInstance().putString("login_user_name", "13800000001");
        Intent next = launch(null);
        assertEquals(XTLoginActivity.class, screenOf(next));
        XTLoginActivity login = Robolectric.buildActivity(XTLoginActivity.class, next).setup().get();
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.xt_login_account)).getText().toString());
    }

    @Test
    public void anInvitationLinkGoesToTheSignUp() throws Exception {
        SignedIn.clear();
        JsonObject invite = new JsonObject();
        invite.addProperty("token", "inv-start");
        invite.addProperty("personId", "p1");
        // Adding the entry to the backend state's invites array lets the server answer the lookup
        // for token inv-start, the token carried inside the link below.
        Backend.start().state().array("invites").add(invite);
        // The inner URL is encoded so that its own query string stays a single qingUrl parameter
        // of the outer link.
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("cloudhub://invite?qingUrl="
                + Uri.encode("http://127.0.0.1:8090/invite/c?token=inv-start"))));
        // screenOf is used because the next intent may name its target only through a filter.
        assertEquals(ECRegisterActivity.class, screenOf(next));
        final ECRegisterActivity register = Robolectric.buildActivity(ECRegisterActivity.class, next).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(register.getWindow().getDecorView(), "张三邀请你加入") != null;
            }
        }));
    }

    @Test
    public void theCachedAdShowsWithASkippableCountdown() throws Exception {
        SignedIn.write();
        // 应用缓存启动页广告的方式：取广告列表存成文件，并下载它的图片
        AdsManager.getAdFromNet(RuntimeEnvironment.getApplication(), AdsManager.AD_MODULE_LAUNCH);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AdsManager.isAdFileLoaded("index") && new File(AdsManager.getAdPictureFile(
                        AdsManager.getAdDataFromFile("index").ads.get(0).pictureUrl, "index")).exists();
            }
        }));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final TextView skip = (TextView) start.findViewById(R.id.tv_time);
        final View ad = start.findViewById(R.id.iv_ad);
        // 闪屏之后倒计时出现（还没走完），广告图可点（点开广告详情）：倒计时一出现就不再推时钟，等后台读出广告
        assertTrue(Ui.waitFor(skip::isShown));
        // The pattern accepts one to three remaining seconds. untilDue never moves the clock, so
        // the countdown cannot run out and leave the screen before the skip click.
        assertTrue(untilDue(new Callable<Boolean>() {
            public Boolean call() {
                return skip.isShown() && skip.getText().toString().matches("跳过 [1-3]") && ad.hasOnClickListeners();
            }
        }));
        // 点跳过：不等倒计时走完（时钟不再前进）就进下一个界面
        skip.performClick();
        // The one-element array lets the lambda store the intent it found for the assertion that
        // follows.
        final Intent[] next = new Intent[1];
        assertTrue(untilDue(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null));
        assertEquals(HomeMainFragmentActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** 服务器撤下了全部广告：再取广告时删掉缓存的广告文件，应用不崩 */
    @Test
    public void adsWithdrawnOnTheServerAreDroppedFromTheCache() throws Exception {
        SignedIn.write();
        AdsManager.getAdFromNet(RuntimeEnvironment.getApplication(), AdsManager.AD_MODULE_LAUNCH);
        assertTrue(Ui.waitFor(() -> AdsManager.isAdFileLoaded("index") && new File(AdsManager.getAdPictureFile(
                AdsManager.getAdDataFromFile("index").ads.get(0).pictureUrl, "index")).exists()));
        // ads is the live server state. seeded is a deep copy, so the finally block puts the same
        // ads back even when an assertion fails, and later tests still find them.
        JsonArray ads = Backend.start().state().array("ads");
        JsonArray seeded = ads.deepCopy();
        // Empties the array in place, so the next fetch sees a server with no ads at all.
        while (ads.size() > 0) {
            ads.remove(0);
        }
        try {
            AdsManager.getAdFromNet(RuntimeEnvironment.getApplication(), AdsManager.AD_MODULE_LAUNCH);
            assertTrue(Ui.waitFor(() -> !AdsManager.isAdFileLoaded("index")));
            // Runs the main-thread work left over from the fetch, so a crash while handling the
            // empty list surfaces inside this test.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ads.addAll(seeded);
        }
    }

    /** 等 done 成立（最多 30 秒）：主线程只做已到期的事，时钟不前进，倒计时停着，忙的机器上后台线程慢些也等得到 */
    private static boolean untilDue(Callable<Boolean> done) throws Exception {
        // done is checked once before the loop, so a condition that already holds returns without
        // idling. At most 1500 rounds of 20 ms sleep give about 30 seconds.
        boolean ok = done.call();
        for (int i = 0; i < 1500 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ok = done.call();
        }
        return ok;
    }

    /** README 的启动命令用：全新安装启动应用，打印到达的界面与它上面看得到的文字 */
    @Test
    public void printsTheReachedScreen() throws Exception {
        SignedIn.clear();
        Intent next = launch(null);
        // Builds whatever screen was reached, explicit or resolved through a filter, so its texts
        // can be printed and its type checked.
        Activity reached = Robolectric.buildActivity(screenOf(next), next).setup().get();
        System.out.println("到达的界面: " + reached.getClass().getName());
        printTexts(reached.getWindow().getDecorView());
        assertEquals(FunctionWizardActivity.class, reached.getClass());
    }

    /** 起 StartActivity（可带外部链接），走完闪屏的等待，返回它打开的下一个界面（忙的机器上最多等 10 秒） */
    static Intent launch(Intent link) throws Exception {
        // link is null for a plain launch from the launcher, or carries an external link or a
        // forwarded intent.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, link).setup().get();
        Intent next = null;
        // Each round moves the main looper clock 100 ms forward so splash delays expire, then
        // sleeps 20 ms for background threads. 500 rounds give about 10 seconds of real waiting
        // and 50 seconds of looper time; null comes back if nothing was started.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = shadowOf(start).getNextStartedActivity();
        }
        return next;
    }

    /** 意图打开的界面：显式的按类名，隐式的按清单里的过滤器 */
    static Class<? extends Activity> screenOf(Intent intent) throws Exception {
        // An explicit intent names its component. Others are matched against the manifest's
        // filters through the package manager; a null match makes getClassName throw.
        ComponentName c = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        return Class.forName(c.getClassName()).asSubclass(Activity.class);
    }

    /**
     * Walks the view tree depth first, printing each shown TextView with non-empty text. Buttons
     * extend TextView, so their labels are printed too.
     */
    private static void printTexts(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
