/*
 * Drives the colleague-invitation screens under Robolectric and judges each result by what the
 * Backend state holds afterwards. Most tests enter through openInvites and click one entry on
 * InvitesColleaguesActivity. They then build the next activity from the Intent that the previous
 * one recorded, because Robolectric records started activities instead of launching them. Requests
 * finish asynchronously, so outcomes are polled with Ui.waitFor rather than read right after a
 * click. invitationRules instead builds its activities from hand-made Intents and changes a
 * company setting, which it restores in a finally block.
 */
package com.dornemex.eas.eclite.ui.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.FakeProvider;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 链接邀请同事，手机号邀请同事并选部门、从手机通讯录选人邀请：从通讯录的“邀请同事”进入（管理员张三）；另有邀请的规则。 */
@RunWith(RobolectricTestRunner.class)
public class InvitesColleaguesActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once per class; the tests call Backend.start() again to reach its state(), and
        // their assertions only hold if that returns the same state.
        Backend.start();
    }

    @Before
    public void signedIn() {
        // Runs before every test: device reset first, then the signed-in user, so each test starts
        // from the same prefs and config.
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        UserPrefs.setBindPhone("13800000001");
    }

    /** 通讯录里点“邀请同事”（ColleaguesDialog）：先问是否管理员，再进邀请页 */
    private InvitesColleaguesActivity openInvites() throws Exception {
        // A bare host Activity is enough here, since checkIsAdmin only needs something to start
        // the next activity from.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The admin check answers asynchronously and only then starts the invites screen, so the
        // started Intent has to be polled for.
        ActivityIntentTools.checkIsAdmin(host, "通讯录");
        // One-element array so the lambda can hand back the Intent it found; a lambda cannot
        // assign a local.
        final Intent[] next = new Intent[1];
        assertTrue(Ui.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null));
        // The signed-in user must be reported as an admin, or every test using this helper fails
        // here.
        assertTrue(next[0].getBooleanExtra("IsAdmin", false));
        // Building from the recorded Intent passes the IsAdmin and source extras on to the invites
        // screen.
        return Robolectric.buildActivity(InvitesColleaguesActivity.class, next[0]).setup().get();
    }

    /** 手机通讯录（authority com.android.contacts）里的一个手机号 */
    public static class Contacts extends FakeProvider {
        /**
         * Answers every query with one row and uses the caller's projection as column names;
         * MatrixCursor.addRow throws if the projection does not have exactly four columns.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"韩梅梅", "13900000011", 31, "H"});
            return c;
        }
    }

    @Test
    public void inviteAPhoneContact() throws Exception {
        // Registered before the screens open, so the contact list's query reaches this provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        InvitesColleaguesActivity invites = openInvites();
        invites.findViewById(R.id.system_phone).performClick();
        Intent next = shadowOf(invites).getNextStartedActivity();
        final InvitesSystemNumberActivity contacts = Robolectric.buildActivity(InvitesSystemNumberActivity.class, next).setup().get();
        final View list = contacts.findViewById(R.id.listview);
        // The contact list fills in asynchronously; the name appears only after the query has run.
        assertTrue(Ui.waitFor(() -> Ui.text(list, "韩梅梅") != null));
        Ui.click(Ui.text(list, "韩梅梅"));
        // 选中的人排在下方
        LinearLayout chosen = (LinearLayout) contacts.findViewById(R.id.layout_grid);
        // One click on one contact must give exactly one chip in the chosen row.
        assertEquals(1, chosen.getChildCount());
        assertEquals("韩梅梅", ((TextView) chosen.getChildAt(0)).getText().toString());

        contacts.findViewById(R.id.finish).performClick();
        // Finishing sends the invitation; the test polls until the backend has a person whose
        // account is the contact's number and whose name came from the contact row.
        assertTrue(Ui.waitFor(() -> Backend.start().state().personByAccount("13900000011") != null));
        assertEquals("韩梅梅", Backend.start().state().personByAccount("13900000011").get("name").getAsString());
    }

    @Test
    public void inviteByLink() throws Exception {
        InvitesColleaguesActivity invites = openInvites();
        invites.findViewById(R.id.link_invite).performClick();
        Intent next = shadowOf(invites).getNextStartedActivity();
        // Checked before building, so a wrong target fails with a clear message rather than a cast
        // or setup error.
        assertEquals(InvitesLinkActivity.class.getName(), next.getComponent().getClassName());

        final InvitesLinkActivity link = Robolectric.buildActivity(InvitesLinkActivity.class, next).setup().get();
        // Empty text means the link has not been fetched yet.
        assertTrue(Ui.waitFor(() -> ((TextView) link.findViewById(R.id.tv_link)).getText().length() > 0));
        String url = ((TextView) link.findViewById(R.id.tv_link)).getText().toString();
        // The token is everything after the last slash: for a URL ending in "/abc",
        // substring(lastIndexOf('/') + 1) gives "abc".
        JsonObject invite = Backend.start().state().find("invites", "token", url.substring(url.lastIndexOf('/') + 1));
        // The stored invite must name the signed-in person p1.
        assertEquals("p1", invite.get("personId").getAsString());
    }

    /** 点“QQ邀请”：取到邀请链接后交给 QQ 分享 */
    @Test
    public void inviteByQQ() throws Exception {
        InvitesColleaguesActivity invites = openInvites();
        invites.findViewById(R.id.qq_invite).performClick();
        final Intent[] share = new Intent[1];
        // The share Intent is only started after the link comes back, hence the poll.
        assertTrue(Ui.waitFor(() -> (share[0] = shadowOf(invites).getNextStartedActivity()) != null));
        assertEquals(SharedUtil.PKG_QQ, share[0].getPackage());
        // The shared text must carry an invitation link path, not just a message.
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).contains("/invite/c/"));
    }

    @Test
    public void inviteByPhoneIntoADepartment() throws Exception {
        InvitesColleaguesActivity invites = openInvites();
        invites.findViewById(R.id.input_phone).performClick();
        Intent next = shadowOf(invites).getNextStartedActivity();
        final InvitesPhoneNumberActivity phone = Robolectric.buildActivity(InvitesPhoneNumberActivity.class, next).setup().get();

        // Opens the department picker for a result.
        phone.findViewById(R.id.rl_department_select).performClick();
        Intent pick = shadowOf(phone).getNextStartedActivity();
        final DepartmentSelectActivity departments = Robolectric.buildActivity(DepartmentSelectActivity.class, pick).setup().get();
        final View root = departments.getWindow().getDecorView();
        // The company root loads asynchronously; the department appears only after the company is
        // tapped and its children load.
        assertTrue(Ui.waitFor(() -> Ui.text(root, "测试科技有限公司") != null));
        Ui.click(Ui.text(root, "测试科技有限公司"));
        assertTrue(Ui.waitFor(() -> Ui.text(root, "市场部") != null));
        Ui.click(Ui.text(root, "市场部"));
        final View ok = departments.findViewById(R.id.department_determine_btn);
        // The confirm button stays disabled until a department is chosen.
        assertTrue(Ui.waitFor(() -> ok.isEnabled()));
        ok.performClick();
        // Robolectric does not deliver results between activities, so the picker's result is fed
        // back under the same Intent, which keeps the request code the phone screen expects.
        shadowOf(phone).receiveResult(pick, Activity.RESULT_OK, shadowOf(departments).getResultIntent());
        assertEquals("市场部", ((TextView) phone.findViewById(R.id.tv_department_name)).getText().toString());

        ((EditText) phone.findViewById(R.id.input_phone)).setText("13900000029");
        phone.findViewById(R.id.btn_invites).performClick();
        assertTrue(Ui.waitFor(() -> Backend.start().state().personByAccount("13900000029") != null));
        // The new person must be placed in the department with id d2, the one picked by name
        // above.
        assertEquals("d2", Backend.start().state().personByAccount("13900000029").get("departmentId").getAsString());
    }

    @Test
    public void inviteByPhoneWithAName() throws Exception {
        InvitesColleaguesActivity invites = openInvites();
        invites.findViewById(R.id.input_phone).performClick();
        Intent next = shadowOf(invites).getNextStartedActivity();
        final InvitesPhoneNumberActivity phone = Robolectric.buildActivity(InvitesPhoneNumberActivity.class, next).setup().get();
        ((EditText) phone.findViewById(R.id.input_name)).setText("李雷");
        ((EditText) phone.findViewById(R.id.input_phone)).setText("13900000031");
        phone.findViewById(R.id.btn_invites).performClick();
        assertTrue(Ui.waitFor(() -> Backend.start().state().personByAccount("13900000031") != null));
        // The name typed on the form must be stored on the new person.
        assertEquals("李雷", Backend.start().state().personByAccount("13900000031").get("name").getAsString());
    }

    /** 规则：公司关了邀请时只有管理员能邀请；手机号为空时不发邀请 */
    @Test
    public void invitationRules() throws Exception {
        // The company params object is changed in place; the finally block puts "1" back so later
        // tests are unaffected even if an assertion fails.
        JsonObject params = Backend.start().state().company().getAsJsonObject("params");
        params.addProperty("invitation", "0");
        try {
            // Built by hand as a non-admin, bypassing the admin check that openInvites goes
            // through.
            Intent notAdmin = new Intent().putExtra("IsAdmin", false).putExtra("fromwhere", "通讯录");
            final InvitesColleaguesActivity invites = Robolectric.buildActivity(InvitesColleaguesActivity.class, notAdmin).setup().get();
            // 等“请稍候”关掉：公司的邀请设置已取回
            assertTrue(Ui.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing()));
            // With invitations off and no admin rights, the click must open nothing and show the
            // only-manager message instead.
            invites.findViewById(R.id.link_invite).performClick();
            assertNull(shadowOf(invites).getNextStartedActivity());
            assertEquals(invites.getString(R.string.only_manager_can_invite),
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        } finally {
            params.addProperty("invitation", "1");
        }

        // Opens the phone form directly, with no number typed.
        Intent byPhone = new Intent().putExtra("type", 1).putExtra("key_isinvitation_approve", "0");
        InvitesPhoneNumberActivity phone = Robolectric.buildActivity(InvitesPhoneNumberActivity.class, byPhone).setup().get();
        // Person count before the click, compared after to prove no invitation was sent.
        int persons = Backend.start().state().persons().size();
        phone.findViewById(R.id.btn_invites).performClick();
        // The result of waiting is not asserted; the assertEquals below reports a missing toast.
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("还没有输入要邀请的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(persons, Backend.start().state().persons().size());
    }
}
