/*
 * Drives the emotion panel inside the task discussion screen. The attachment button opens a
 * function pager, and its face entry shows an emotion grid. A synthetic touch on the first cell
 * must put a single bracketed emotion token into the input. Sending then has to make that exact
 * text the newest comment on the backend. grid and tap are public static helpers: grid finds the
 * visible grid in the view tree and tap sends the touch.
 */
package com.melvenix.android.ui.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.DiscussTaskFragment;
import com.melvenix.android.ui.fragment.DiscussTaskFragmentTest;
import com.melvenix.android.ui.view.emotion.EmotionRecyclerView;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 表情面板：在任务讨论里打开表情，点第一个表情插入输入框，发出去的评论带着它。 */
@RunWith(RobolectricTestRunner.class)
public class MultExpressionViewTest {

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
    public void insertsAnEmojiAndSendsIt() throws Exception {
        // The task_id extra selects which task's discussion is shown; the send is later checked
        // against the backend's comments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussTaskFragment.class).putExtra("task_id", "k1");
        final DiscussTaskFragment task = Robolectric.buildActivity(DiscussTaskFragment.class, intent).setup().get();
        // 附件按钮打开功能面板，再点其中的“表情”
        task.findViewById(R.id.discuss_task_attachment).performClick();
        final View functions = task.findViewById(R.id.session_function_item_vPager);
        final String face = task.getString(R.string.multexpression_item_face);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The face label is looked up inside the function pager only, so identical text
                // elsewhere on screen cannot match.
                return Ui.text(functions, face) != null;
            }
        }));
        Ui.click(Ui.text(functions, face));
        final EditText input = (EditText) task.findViewById(R.id.discuss_task_textContent);
        // 点表情格子里的第一个表情
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                EmotionRecyclerView grid = grid(task.findViewById(R.id.epp_emotion));
                // The grid may not be laid out yet, so each poll retries. The empty-input check
                // makes sure only one emotion is tapped even though the callable runs many times.
                if (grid != null && grid.getChildCount() > 0 && input.length() == 0) {
                    View first = grid.getChildAt(0);
                    // getLeft and getTop are relative to the grid, matching the coordinate space
                    // of the grid's own dispatchTouchEvent. Example: a cell at left 0 with width
                    // 120 is tapped at x = 60.
                    tap(grid, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
                }
                // The whole input must be one bracketed token with no whitespace, such as "[微笑]";
                // anything else keeps the poll going.
                return input.getText().toString().matches("\\[\\S+\\]");
            }
        }));
        // The inserted text is kept so it can be compared with the comment the backend receives.
        final String emoji = input.getText().toString();
        final JsonArray comments = Backend.start().state().array("comments");
        task.findViewById(R.id.discuss_task_send).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The newest entry in the backend's comments array must carry exactly the inserted
                // emotion text.
                return emoji.equals(comments.get(comments.size() - 1).getAsJsonObject().get("text").getAsString());
            }
        }));
        assertTrue(DiscussTaskFragmentTest.sent("s1"));
    }

    /** 显示着的第一个表情格子 */
    public static EmotionRecyclerView grid(View v) {
        // The search is depth-first and returns the first match. isShown is false when any
        // ancestor is hidden, so grids on pager pages that are not visible are skipped.
        if (v instanceof EmotionRecyclerView && v.isShown()) {
            return (EmotionRecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EmotionRecyclerView found = grid(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no visible grid exists yet; the caller treats that as "not ready" and
        // polls again.
        return null;
    }

    public static void tap(View v, float x, float y) {
        // DOWN and UP share the same down time so that together they form one gesture; UP comes 50
        // ms later at the same point, which makes it a plain tap rather than a move.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
