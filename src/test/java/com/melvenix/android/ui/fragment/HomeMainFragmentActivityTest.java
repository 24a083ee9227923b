package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.melvenix.android.domain.Status;
import com.melvenix.android.service.GetUnreadService;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.StatusNewActivityTest;
import com.melvenix.android.ui.activity.TimelineActivity;
import com.melvenix.android.ui.view.FooterMenuView;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * 主界面：登录后打开，底部页签切换各自的页面，学院页签载入它的轻应用；左上角进设置；消息页签上发布动态后进工作圈。
 * 消息页签是会话列表：新消息带未读数出现，点一行进会话；折叠的公众号与多人会话各一行；
 * 右上角进短邮，头部两行进提及和回复与我的小组。
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentActivityTest {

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
    public void tabsSwitch() throws Exception {
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        // getSelfAct returns the activity just built, so it is set during setup.
        assertEquals(home, HomeMainFragmentActivity.getSelfAct());
        FooterMenuView footer = (FooterMenuView) home.findViewById(R.id.home_main_footer);
        Class<?>[] tabs = {NewMsgFragment.class, XTApplicationFragment.class, ApplicationFragment.class,
                JobFragment.class, WorkFragment.class};
        for (final Class<?> tab : tabs) {
            // A tab's index in the array is the footer item position it clicks, so the array must
            // follow the footer order.
            footer.getItemMenuView(Arrays.asList(tabs).indexOf(tab)).performClick();
            assertTrue(tab.getSimpleName(), Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // getFragments can hold null entries. The check uses the exact class, not
                    // subclasses.
                    for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                        if (f != null && f.isVisible() && f.getClass() == tab) {
                            return true;
                        }
                    }
                    return false;
                }
            }));
        }
        // 学院页签打开后台给的轻应用地址
        final WebView web = (WebView) home.findViewById(R.id.job_webview);
        // Loading happens asynchronously, so poll for the address given by the backend.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "http://127.0.0.1:8090/lightapp/college".equals(shadowOf(web).getLastLoadedUrl());
            }
        }));
    }

    /** 工作页签列出替身里指派给张三的任务（列表在下拉刷新布局里，有高度） */
    @Test
    public void theWorkTabListsMyTasks() throws Exception {
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        ((FooterMenuView) home.findViewById(R.id.home_main_footer)).getItemMenuView(FooterMenuView.TYPE_WORK).performClick();
        assertTrue(Ui.waitFor(() -> Ui.text(home.findViewById(R.id.listView), "李四：整理发布说明") != null));
    }

    @Test
    public void settingsOpenFromTheTitleBar() {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        Ui.tap(Ui.text(home.getTitleBar(), home.getString(R.string.setting_title)));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingFragment.class.getName(), next.getComponent().getClassName());
        SettingFragment setting = Robolectric.buildActivity(SettingFragment.class, next).setup().get();
        assertEquals("张三", ((TextView) setting.findViewById(R.id.setting_name)).getText().toString());
    }

    @Test
    public void aStatusReleasedFromTheMessageTabLeadsToTheTimeline() throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        Ui.tap(Ui.text(home.getTitleBar(), home.getString(R.string.release_weibo)));
        StatusNewActivity write = Robolectric.buildActivity(StatusNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The count is taken before posting so waitForPosted can detect the new status.
        JsonArray statuses = Backend.start().state().array("statuses");
        int before = statuses.size();
        ((EditText) write.findViewById(R.id.status_new_act_content)).setText("周会纪要已发群里");
        write.findViewById(R.id.btn_right).performClick();
        StatusNewActivityTest.waitForPosted(statuses, before);
        Intent next = shadowOf(write).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, next).setup().get();
        final ListView list = (ListView) timeline.findViewById(R.id.timeline_lv);
        // Scans the whole adapter, because the new status need not be first and footer items are
        // not Status.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof Status && "周会纪要已发群里".equals(((Status) item).getText())) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    @Test
    public void aGroupMessageIsListedWithItsUnreadCountAndOpensTheChat() throws Exception {
        // 研发部群里已有的消息张三都读过了
        for (JsonElement m : Backend.start().state().find("groups", "groupId", "g1").getAsJsonArray("messages")) {
            JsonArray readBy = new JsonArray();
            readBy.add("p1");
            m.getAsJsonObject().add("readBy", readBy);
        }
        // 李四在群里发两条；打开主界面，应用回到前台时起的取新消息服务轮询到它们，这一行显示最后一条与未读数 2
        Backend.sendAs("ot-p2", "g1", "需求文档已更新");
        Backend.sendAs("ot-p2", "g1", "请大家今天看完");
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        // The service is started by hand with no flags and start id 1.
        Robolectric.buildService(GetUnreadService.class).create().startCommand(0, 1);
        final View list = home.findViewById(R.id.simple_list_lv);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // row climbs to the list row, so the last message and the count are checked in the
                // same row as the group name.
                View row = row(Ui.text(list, "研发部群"));
                return row != null && Ui.text(row, "请大家今天看完") != null && Ui.text(row, "2") != null;
            }
        }));
        Ui.tap(Ui.text(list, "研发部群"));
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the group id as the groupId extra.
        assertEquals("g1", chat.getStringExtra("groupId"));
    }

    @Test
    public void foldedRowsOpenTheMultiSessionsAndThePublicAccounts() throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        Robolectric.buildService(GetUnreadService.class).create().startCommand(0, 1);
        final View list = home.findViewById(R.id.simple_list_lv);
        Ui.tap(Ui.text(list, "多人会话"));
        final NewMsgActivity sessions = Robolectric.buildActivity(NewMsgActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The multi-session list holds the group chat but not the one-to-one conversation
                // with p3.
                return Ui.text(sessions.findViewById(R.id.simple_list_lv), "研发部群") != null
                        && Ui.text(sessions.findViewById(R.id.simple_list_lv), "王五") == null;
            }
        }));
        Ui.tap(Ui.text(list, "公众号"));
        NewMsgActivity accounts = Robolectric.buildActivity(NewMsgActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The subscribe entry in the public-accounts title bar opens the subscription screen.
        Ui.tap(Ui.text(accounts.getTitleBar(), "订阅"));
        assertEquals(PublicSubscriptionActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortEmailsHaveTheHeaderRowsAndTheFirstOpensTheInbox() throws Exception {
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        Ui.tap(Ui.text(home.getTitleBar(), "短邮"));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View list = home.findViewById(R.id.message_listview);
                return Ui.text(list, "提及和回复") != null && Ui.text(list, "我的小组") != null;
            }
        }));
        // 列表底部没有消息的一行点了什么也不打开
        ListView list = (ListView) home.findViewById(R.id.message_listview);
        // 前面的测试留下的短邮多时，底部一行不在屏上：取它本身的视图
        int last = list.getCount() - 1;
        // getView with a null convertView builds the last row's view even when it is scrolled off.
        // The click goes through the list with that view and position.
        list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
        // The empty bottom row starts nothing.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        Ui.tap(Ui.text(list, "提及和回复"));
        assertEquals(InboxFragmentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** 短邮不占底部页签：在短邮列表按返回键回到会话列表，不把应用退到后台 */
    @Test
    public void backFromTheShortEmailsReturnsToTheConversations() throws Exception {
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        Ui.tap(Ui.text(home.getTitleBar(), "短邮"));
        assertTrue(Ui.waitFor(() -> Ui.text(home.findViewById(R.id.message_listview), "提及和回复") != null));
        // Only ACTION_DOWN is sent.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Ui.waitFor(() -> Ui.text(home.findViewById(R.id.simple_list_lv), "多人会话") != null
                && Ui.text(home.findViewById(R.id.message_listview), "提及和回复") == null));
        // The title returns to messages, showing the conversations tab is active again.
        assertTrue(Ui.text(home.getTitleBar(), "消息") != null);
    }

    /** v 所在的列表行 */
    private static View row(View v) {
        // Climbs parents until one whose parent is a ListView. Returns null for a null view, or
        // when the climb reaches a parent that is not a View without finding a list.
        while (v != null && !(v.getParent() instanceof ListView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }
}
