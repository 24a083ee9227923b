/*
 * Drives the direct-message thread detail screen in Robolectric against the fake backend; each
 * test seeds its own thread JSON into the backend's "dmThreads" array. The tests then act through
 * the session and detail screens and poll with Ui.waitFor, because the screen's requests finish
 * asynchronously. Afterwards they read fields of the seeded JsonObject itself. That relies on the
 * backend writing renames, pins and quits into the same object that was added to its state. The
 * expected results show the signed-in user acts as participant p1.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 私信会话详情：从会话打开详情，看到成员，改会话标题、置顶，后台记下了；退出会话之后再也打不开它。 */
@RunWith(RobolectricTestRunner.class)
public class SessionDetailFragmentTest {

    /**
     * Starts the backend once for the class. Later Backend.start() calls in the tests are used
     * only to reach its state().
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Runs before every test, so each test starts from a prepared device with a signed-in session
     * written.
     */
    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void renamesAndPinsAMultiThread() throws Exception {
        // 我发起的三人会话
        final JsonObject t = JsonParser.parseString("{\"id\":\"dt9\",\"subject\":\"周会\",\"creatorId\":\"p1\","
                + "\"participantIds\":[\"p1\",\"p2\",\"p3\"],\"tops\":[],\"hidden\":[],\"time\":1796824800000,\"messages\":[]}").getAsJsonObject();
        // Thread dt9 is created by p1, the signed-in user, with three participants and no pins or
        // messages.
        Backend.start().state().array("dmThreads").add(t);
        // "tid" and "tne" carry the thread id and title. The other tests reuse the same two extras
        // to open the detail screen directly.
        Intent open = new Intent().putExtra("tid", "dt9").putExtra("tne", "周会");
        SessionFragmentActivity session = Robolectric.buildActivity(SessionFragmentActivity.class, open).setup().get();
        // The right title-bar button must start the detail screen. The next line checks the
        // started intent's class to confirm it.
        session.findViewById(R.id.btn_right).performClick();
        Intent detailIntent = shadowOf(session).getNextStartedActivity();
        assertEquals(SessionDetailFragment.class.getName(), detailIntent.getComponent().getClassName());

        // The detail screen is built from the exact intent the session screen started, so it gets
        // the same extras. Five grid cells are expected here, where p1 created the thread, but
        // four in the third test, where p2 did. One cell therefore depends on being the creator.
        final SessionDetailFragment detail = Robolectric.buildActivity(SessionDetailFragment.class, detailIntent).setup().get();
        // 三个成员，加人与删人两格
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) detail.findViewById(R.id.gridview);
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 5;
            }
        }));
        // The title row opens a dialog whose custom view is an EditText. Confirming it with the
        // positive button submits the new subject.
        detail.findViewById(R.id.title_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("发布周会");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pin toggle is clicked without waiting for the rename. The single poll below covers
        // both requests.
        detail.findViewById(R.id.rl_thread_top).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three conditions must all hold: the backend subject changed, "tops" gained p1,
                // and the title row shows the new text.
                return "发布周会".equals(t.get("subject").getAsString()) && t.getAsJsonArray("tops").toString().contains("\"p1\"")
                        && Ui.text(detail.findViewById(R.id.title_layout), "发布周会") != null;
            }
        }));
    }

    @Test
    public void quittingAThreadLeavesItForGood() throws Exception {
        // 李四发起的三人会话：我退出后后台不再有我，再打开它只得到错误提示
        final JsonObject t = JsonParser.parseString("{\"id\":\"dt8\",\"subject\":\"预算\",\"creatorId\":\"p2\","
                + "\"participantIds\":[\"p1\",\"p2\",\"p3\"],\"tops\":[],\"hidden\":[],\"time\":1796824800000,"
                + "\"messages\":[{\"id\":\"dm8\",\"senderId\":\"p2\",\"text\":\"预算表已更新\",\"time\":1796824800000}]}").getAsJsonObject();
        // Thread dt8 belongs to p2, not the signed-in user, and already holds one message from p2.
        Backend.start().state().array("dmThreads").add(t);
        Intent open = new Intent().putExtra("tid", "dt8").putExtra("tne", "预算");
        // Opens the detail screen directly with the thread extras, skipping the session screen.
        final SessionDetailFragment detail = Robolectric.buildActivity(SessionDetailFragment.class, open).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The quit entry only becomes visible once the detail has loaded, so the click
                // waits for it.
                return detail.findViewById(R.id.logout_thread).isShown();
            }
        }));
        detail.findViewById(R.id.logout_thread).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the detail activity is finishing, and p1 is gone from the
                // backend's participant list.
                return detail.isFinishing() && !t.getAsJsonArray("participantIds").toString().contains("\"p1\"");
            }
        }));
        // The detail returns "is_quit" = true in its result intent for the screen that opened it.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("is_quit", false));

        // Reopens the session with the original intent. After the quit the screen is expected to
        // show a toast and list no messages, even though the thread still has one.
        final SessionFragmentActivity again = Robolectric.buildActivity(SessionFragmentActivity.class, open).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        }));
        assertEquals(0, ((ListView) again.findViewById(R.id.session_list)).getCount());
    }

    @Test
    public void renamingAfterCancellingTheQuitAsksForTheTitle() throws Exception {
        // 打开退出会话的确认框又取消，再点标题一行：出来的是改标题的输入框，不是退出确认
        JsonObject t = JsonParser.parseString("{\"id\":\"dt7\",\"subject\":\"周报\",\"creatorId\":\"p2\","
                + "\"participantIds\":[\"p1\",\"p2\",\"p3\"],\"tops\":[],\"hidden\":[],\"time\":1796824800000,\"messages\":[]}").getAsJsonObject();
        Backend.start().state().array("dmThreads").add(t);
        Intent open = new Intent().putExtra("tid", "dt7").putExtra("tne", "周报");
        final SessionDetailFragment detail = Robolectric.buildActivity(SessionDetailFragment.class, open).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) detail.findViewById(R.id.gridview);
                // Waits for the fully loaded state (four cells plus the quit entry) before
                // clicking, so the dialogs below come from a loaded screen.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4
                        && detail.findViewById(R.id.logout_thread).isShown();
            }
        }));
        detail.findViewById(R.id.logout_thread).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        detail.findViewById(R.id.title_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // getLatestDialog returns the most recent dialog. This checks that the title row raised a
        // new dialog with an EditText view.
        assertTrue(shadowOf(dialog).getView() instanceof EditText);
    }
}
