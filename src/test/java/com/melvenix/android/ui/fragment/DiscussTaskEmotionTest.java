package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** S13 表情数据：任务讨论里打开表情面板，第一格是“微笑”，点它把 [微笑] 写进输入框。 */
@RunWith(RobolectricTestRunner.class)
public class DiscussTaskEmotionTest {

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
    public void emojiPanelWritesTheEmojiText() {
        Intent intent = new Intent(RuntimeEnvironment.application, DiscussTaskFragment.class);
        intent.putExtra("task_id", "k1");
        DiscussTaskFragment discuss = Robolectric.buildActivity(DiscussTaskFragment.class, intent).setup().get();
        View root = discuss.getWindow().getDecorView();

        discuss.findViewById(R.id.discuss_task_attachment).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Ui.click(Ui.text(root, discuss.getString(R.string.multexpression_item_face)));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        View smile = firstShown(root, R.id.emotion_char_grid_item_iv);
        assertNotNull(smile);
        // 表情格子靠触摸点选：在第一格上轻点一下
        View cell = (View) smile.getParent();
        View grid = (View) cell.getParent();
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[微笑]", ((EditText) discuss.findViewById(R.id.discuss_task_textContent)).getText().toString());
    }

    private static View firstShown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstShown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
