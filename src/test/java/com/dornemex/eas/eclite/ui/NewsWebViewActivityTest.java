/*
 * Exercises the article web view screen. It covers the light-app bridge (getPersonInfo and a
 * cancelled selectFile), the long-press menus on links and images, and the read receipt recorded
 * when a public-account message is opened. Each test builds the screen from a Bundle of extras and
 * pulls the platform WebView out of the X5 wrapper. It then either feeds a bridge URL to the
 * shadow's WebViewClient or sets a hit-test result and dispatches a touch. Bridge answers are
 * observed as the last javascript: URL loaded into that WebView, matched on handleMessageFromXT
 * and the callback id.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** 打开公共号推送的文章：后台记下张三读了这条消息，长按链接可复制，长按文章里的图片，菜单里“保存图片”存进相册；轻应用页面经 xuntong: 桥取当前人的信息。 */
@RunWith(RobolectricTestRunner.class)
public class NewsWebViewActivityTest {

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
    public void lightAppAsksForThePersonInfo() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", "http://127.0.0.1:8090/lightapp/daily");
        bundle.putString("titleName", "日报");
        NewsWebViewActivity page = Robolectric.buildActivity(NewsWebViewActivity.class, new Intent().putExtras(bundle)).setup().get();
        // 默认开着X5：布局里是X5的WebView，未装X5内核时它里面是系统WebView
        final WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.webview.getWebView()).getView();
        // 页面里的 XuntongJSBridge.call('getPersonInfo', {}, 回调 7)
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xuntong:getPersonInfo::7"));
        // The answer is pushed back by loading a javascript: URL, so the wait reads the shadow's
        // last loaded URL and matches callback id 7 plus the eid field of the signed-in person.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String js = shadowOf(web).getLastLoadedUrl();
                // The last loaded URL is null until something loads, so it is checked before
                // startsWith.
                return js != null && js.startsWith("javascript:XuntongJSBridge.handleMessageFromXT(7,") && js.contains("\"eid\":\"10086\"");
            }
        }));
    }

    @Test
    public void cancellingTheFilePickerAnswersTheLightApp() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", "http://127.0.0.1:8090/lightapp/daily");
        bundle.putString("titleName", "日报");
        final NewsWebViewActivity page = Robolectric.buildActivity(NewsWebViewActivity.class, new Intent().putExtras(bundle)).setup().get();
        final WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.webview.getWebView()).getView();
        // 页面里的 XuntongJSBridge.call('selectFile', {}, 回调 8)，用户在选文件界面按返回
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xuntong:selectFile::8"));
        // A one-element array lets the lambda store the intent it finds, because locals used
        // inside a lambda must be effectively final.
        final Intent[] picker = new Intent[1];
        // The picker may be launched after the bridge call returns, so the started intent is
        // polled rather than read once.
        assertTrue(Ui.waitFor(() -> (picker[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(com.melvenix.android.ui.activity.MyFileActivity.class.getName(), picker[0].getComponent().getClassName());
        // A cancelled result with null data stands for the user backing out of the picker.
        shadowOf(page).receiveResult(picker[0], Activity.RESULT_CANCELED, null);
        assertTrue(Ui.waitFor(() -> {
            String js = shadowOf(web).getLastLoadedUrl();
            // Callback id 8 ties this answer to the selectFile call, and the cancellation text
            // travels in the reply.
            return js != null && js.startsWith("javascript:XuntongJSBridge.handleMessageFromXT(8,") && js.contains("用户取消操作");
        }));
    }

    @Test
    public void longPressOnALinkCopiesIt() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", "http://127.0.0.1:8090/news/1");
        bundle.putString("titleName", "年终盘点");
        NewsWebViewActivity page = Robolectric.buildActivity(NewsWebViewActivity.class, new Intent().putExtras(bundle)).setup().get();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.webview.getWebView()).getView();
        // The shadow's hit-test result tells the screen what lies under the finger, here an anchor
        // to another article.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:8090/news/2"));
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the press is still held when the clock
        // is advanced.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper 2 seconds lets the long-press timeout elapse so that the menu
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Copy link must be the first entry, because the click below picks position 0.
        assertEquals("复制链接", menu.getListView().getAdapter().getItem(0));
        menu.getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the anchor's URL from the hit-test, not the page's own URL.
        assertEquals("http://127.0.0.1:8090/news/2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openingAPublicArticleMarksItRead() throws Exception {
        Group group = new Group();
        group.groupId = "pg1";
        group.groupType = 3;
        group.publicId = "XT-10001";
        RecMessageItem msg = new RecMessageItem();
        msg.msgId = "pm1";
        // LightAppJump.gotoNewsWebViewActivity 给的附加信息
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", "http://127.0.0.1:8090/news/1");
        bundle.putString("backName", "返回");
        bundle.putString("titleName", "年终盘点");
        // The message and group ride along as Serializable extras; the receipt is matched below on
        // the group's publicId and the message id.
        bundle.putSerializable("RecMessageItem", msg);
        bundle.putSerializable("Group", group);
        // No activity reference is kept, because the test only watches backend state.
        Robolectric.buildActivity(NewsWebViewActivity.class, new Intent().putExtras(bundle)).setup();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Every recorded read is scanned, and a match needs public id, message id and
                // signed-in user p1 to agree together.
                for (JsonElement e : Backend.start().state().array("pubMsgReads")) {
                    JsonObject r = e.getAsJsonObject();
                    if ("XT-10001".equals(r.get("pubId").getAsString()) && "pm1".equals(r.get("msgId").getAsString())
                            && "p1".equals(r.get("userId").getAsString())) {
                        return true;
                    }
                }
                // With no match yet it returns false, so the wait polls again.
                return false;
            }
        }));
    }

    @Test
    public void longPressOnAPictureSavesIt() throws Exception {
        // External storage is reported as mounted so the save has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", "http://127.0.0.1:8090/news/1");
        bundle.putString("titleName", "年终盘点");
        NewsWebViewActivity page = Robolectric.buildActivity(NewsWebViewActivity.class, new Intent().putExtras(bundle)).setup().get();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.webview.getWebView()).getView();
        // 手指按住文章里的一张图（替身里李四微博 s1 带的图片文件 f1）
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://127.0.0.1:8090/microblog/filesvr/f1"));
        // Real uptime is used as the down time here, while the link test passes 0.
        long down = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One second of looper time is enough for the long press to open this menu.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu != null && menu.isShowing());
        Ui.click(Ui.text(menu.getWindow().getDecorView(), "保存图片"));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The null check covers the case where no toast has been shown yet. Only the
                // prefix is matched because the rest of the text is the saved location.
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片已保存到 ");
            }
        }));
        // After saving, the menu must have been dismissed.
        assertFalse(menu.isShowing());
    }
}
