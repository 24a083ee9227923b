/*
 * Tests the colleague card UserInfoFragmentActivity, opened with the same extras the search
 * results use. The tests cover fetched contact details, toggling the favourite in the backend's
 * "addressbookFavs" array along with the button icon, and the SMS intent. They also cover the
 * save-to-phone dialog, which queries an in-memory contacts provider, and the timeline, following
 * and followers tabs. The card is opened for user id u2, while the favourite is recorded under
 * personId p2.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.FakeProvider;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.util.Properties;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 同事名片：从服务端取联系方式，收藏与取消收藏（按钮图标随之变），发短信，保存到手机；同事的动态、关注与粉丝页签。 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
    }

    /** 搜人结果（SearchFragment）打开资料页的方式 */
    static UserInfoFragmentActivity open(String userId, String name) {
        // Carries the user id under Properties.userID and the display name under "userName".
        Intent intent = new Intent(RuntimeEnvironment.application, UserInfoFragmentActivity.class);
        intent.putExtra(Properties.userID, userId);
        intent.putExtra("userName", name);
        return Robolectric.buildActivity(UserInfoFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void contactCardFavouriteAndSms() throws Exception {
        final UserInfoFragmentActivity card = open("u2", "李四");
        final View root = card.getWindow().getDecorView();
        // The phone number only appears once the card's contact details have been fetched, so
        // every later check waits on it.
        assertTrue(Ui.waitFor(() -> Ui.text(root, "13800000002") != null));
        assertNotNull(Ui.text(root, "lisi@example.com"));

        TextView fav = (TextView) card.findViewById(R.id.fav_operation);
        assertFalse(favouredIcon(fav));
        fav.performClick();
        // Waits until the backend holds the favourite for p2 and the button shows the favoured
        // icon. The second click must reverse both.
        assertTrue(Ui.waitFor(() -> favourites().contains("\"personId\":\"p2\"") && favouredIcon(fav)));
        // 再点取消收藏，按钮回到未收藏
        fav.performClick();
        assertTrue(Ui.waitFor(() -> !favourites().contains("\"personId\":\"p2\"") && !favouredIcon(fav)));

        // The mobile row is clicked before its message entry. The expected intent is ACTION_SENDTO
        // with an "smsto:" URI of the card's number.
        card.findViewById(R.id.mobilephone_layout1).performClick();
        card.findViewById(R.id.message_text1).performClick();
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());
    }

    /** 手机通讯录（com.android.contacts）：按查询条件从 contacts（_id、display_name）与 phones（contact_id、data1）表里答 */
    public static class PhoneContacts extends FakeProvider {
        /**
         * Static, so a test can insert rows after Robolectric has created the provider and the
         * next query sees them.
         */
        static SQLiteDatabase db;

        public boolean onCreate() {
            // A null path creates a database held only in memory.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table contacts (_id integer, display_name text)");
            db.execSQL("create table phones (contact_id integer, data1 text)");
            db.execSQL("insert into contacts values (31, '王小明')");
            db.execSQL("insert into phones values (31, '13911112222')");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // URIs whose path ends in "/phones" read the phones table; any other URI reads
            // contacts. No grouping or having clause is applied.
            return db.query(uri.getPath().endsWith("/phones") ? "phones" : "contacts", projection, selection, args, null, null, order);
        }
    }

    /** 保存到手机：手机里没有这个人时只能新建联系人；有同名的联系人时提示本地已有并可添加到现有联系人 */
    @Test
    public void saveToPhoneLooksForTheSameContact() throws Exception {
        // Registering under the "com.android.contacts" authority routes the card's contact queries
        // to this provider.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        final UserInfoFragmentActivity card = open("u2", "李四");
        assertTrue(Ui.waitFor(() -> Ui.text(card.getWindow().getDecorView(), "13800000002") != null));
        card.findViewById(R.id.save_operation).performClick();
        assertTrue(Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("李四", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // With no contact of the same name, the dialog is titled with the colleague's name and
        // offers two items.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // Adds a contact with the card's name. The dialog state is reset so the next lookup cannot
        // return the first dialog.
        PhoneContacts.db.execSQL("insert into contacts values (32, '李四')");
        ShadowAlertDialog.reset();
        card.findViewById(R.id.save_operation).performClick();
        assertTrue(Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // With a contact of the same name present, the title says a local contact exists and the
        // second item adds to that contact.
        assertEquals("本地已有联系人：李四", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("添加到现有联系人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
    }

    @Test
    public void postsAndFollowingTabs() throws Exception {
        final UserInfoFragmentActivity card = open("u2", "李四");
        final View root = card.getWindow().getDecorView();
        ((RadioButton) card.findViewById(R.id.userinfo_tab_timeline)).setChecked(true);
        assertTrue(Ui.waitFor(() -> Ui.text(root, "新版本今天发布，大家辛苦了 #版本发布#") != null));
        ((RadioButton) card.findViewById(R.id.userinfo_tab_focus)).setChecked(true);
        assertTrue(Ui.waitFor(() -> Ui.text(root, "张三") != null));

        // 粉丝页签：王五关注了张三，张三没有关注王五
        final UserInfoFragmentActivity zhang = open("u1", "张三");
        ((RadioButton) zhang.findViewById(R.id.userinfo_tab_followers)).setChecked(true);
        assertTrue(Ui.waitFor(() -> Ui.text(zhang.getWindow().getDecorView(), "王五") != null));
    }

    /** 收藏按钮左边看得见的图标是否为已收藏（实心） */
    static boolean favouredIcon(TextView fav) {
        // Index 0 of the compound drawables is the left icon. Its bounds must be non-empty, so an
        // icon that is set but not drawn fails the check.
        Drawable icon = fav.getCompoundDrawables()[0];
        assertTrue(icon.getBounds().width() > 0);
        // A non-null colour on the GradientDrawable is taken to mean the solid, favoured state.
        return ((GradientDrawable) icon).getColor() != null;
    }

    static String favourites() throws Exception {
        // Returns the favourites array as JSON text, which the tests search for a quoted personId.
        return Backend.start().state().array("addressbookFavs").toString();
    }
}
