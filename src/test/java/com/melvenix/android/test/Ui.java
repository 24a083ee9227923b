/*
 * Helps tests wait for asynchronous work and drive views. waitFor repeatedly advances the
 * Robolectric main looper while real time passes for background threads. The finder and click
 * helpers walk view trees to locate a view by its text and activate it. tap checks on-screen
 * visibility before passing to click, and pick uses waitFor to see a dialog before choosing from
 * its list.
 */
package com.melvenix.android.test;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.client.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** 测试用：等后台请求回到主线程，在界面里按文字找控件。 */
public final class Ui {

    /** 推主线程直到 done 成立（主线程最多约 40 秒、后台线程最多约 20 秒：忙的机器上后台请求慢些也等得到），返回最后一次的结果 */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        // Each of the 400 rounds advances the main looper by 100 ms and sleeps 50 ms of real time:
        // 400 × 100 ms = 40 s on the main thread and 400 × 50 ms = 20 s for background threads. An
        // exception thrown by done ends the wait at once.
        for (int i = 0; i < 400; i++) {
            if (done.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // One final check after the last round, so a result that arrived during the last sleep
        // still counts.
        return done.call();
    }

    /** root 下第一个显示 text 的可见 TextView，没有时为 null */
    public static TextView text(View root, String text) {
        // EditText is a TextView too but is skipped, so typed text does not count as a label;
        // isShown also drops hidden or detached views.
        if (root instanceof TextView && !(root instanceof EditText) && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            // Depth-first in child order, so the first match is the one that comes earliest in the
            // tree.
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = text(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 点 v 或它最近的一个能点的上级；在列表里时点它所在的那一行 */
    public static void click(View v) {
        // Climbs until a view has a click listener or its parent is not a View, such as the view
        // root; if none has a listener, performClick runs on the topmost view.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            // Inside an AdapterView the row's own position and id go to performItemClick, so the
            // list's item listener fires rather than the row's.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** 像用户那样点 v：先滑到它（在可滚动的界面里），它须在屏幕上露出一块（0 高或挤出屏幕的点不到），再按 click 点它 */
    public static void tap(View v) {
        // immediate true makes scrolling containers jump without animation, so the position is
        // final before it is measured.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Rect seen = new Rect();
        // getGlobalVisibleRect is false when no part is visible, and the empty check rejects
        // zero-size views.
        if (!v.isShown() || !v.getGlobalVisibleRect(seen) || seen.isEmpty()) {
            throw new AssertionError("屏幕上点不到 " + v + "（" + v.getWidth() + "x" + v.getHeight() + "）");
        }
        click(v);
    }

    /** 等对话框弹出，在它的列表（dialog_lv）里选 label 那一行；没有这一行时失败 */
    public static void pick(String label) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog must contain the dialog_lv list; items are compared with equals, so the
        // adapter's items must be the label strings themselves.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i))) {
                // A null view is passed and the item listener gets position and id both equal to
                // i.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("对话框的列表里没有 " + label);
    }

    private Ui() {
    }
}
