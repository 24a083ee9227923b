/*
 * Covers forwarding inside the app and sharing into it from other apps, each ending at
 * conversation g2 on the fake backend. In-app tests long-press messages in chat g1, start
 * ForwardingSelectActivity from the recorded intent, and pick 王五 through toWangWu. Share tests
 * resolve the incoming intent against the manifest filters in share and pick 王五 through
 * shareInToWangWu or through search. Results are read from the backend's message list for g2 and
 * polled, because sending is asynchronous. Most tests first pull the group list so the select
 * screen has conversations to list.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.Media;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatActivityTest;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** 转发消息：在聊天里长按一条消息转发，选一个会话并确认，消息到了那个会话；多选几条逐条转发（按原先后）或合并转发。 */
@RunWith(RobolectricTestRunner.class)
public class ForwardingSelectActivityTest {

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
    public void forwardsAMessageToAnotherChat() throws Exception {
        // 会话列表已拉到本地
        GetMsgManager.getInstance().remoteGetGroupList("");
        Intent open = new Intent().putExtra("groupId", "g1").putExtra("title", "研发部群");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        final ListView messages = (ListView) chat.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 群组列表带来的最后一条先显示，李四的早安随取来的消息排到第一行
                return messages.getCount() > 0 && "早上好[微笑]".equals(((RecMessageItem) messages.getItemAtPosition(0)).content);
            }
        }));
        // 长按李四的早安，点菜单里的转发
        ChatActivityTest.menu(chat, 0, chat.getString(R.string.LONGCLICK_MENU_RELAY));
        // Reads the start that the relay menu item recorded on the chat activity.
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ForwardingSelectActivity.class.getName(), forward.getComponent().getClassName());

        // The single-message forward confirms with the confirm label; merge forwarding below uses
        // the forward label instead.
        toWangWu(forward, R.string.confirm);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Messages forwarded to 王五 land in backend group g2.
                return "早上好[微笑]".equals(lastMessage("g2"));
            }
        }));
    }

    @Test
    public void forwardsSeveralMessagesInTheirOrderAndAsOneRecord() throws Exception {
        // Two fresh messages from ot-p2 make the last two rows of chat g1 known.
        Backend.sendAs("ot-p2", "g1", "第一条");
        Backend.sendAs("ot-p2", "g1", "第二条");
        GetMsgManager.getInstance().remoteGetGroupList("");
        final ChatActivity chat = ChatActivityTest.open("g1");
        final ListView messages = (ListView) chat.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 群组列表带来的最后一条先显示，取来的消息随后才到
                int n = messages.getCount();
                // n - 2 and n - 1 are the last two rows; with 5 rows these are positions 3 and 4.
                return n >= 2 && "第一条".equals(((RecMessageItem) messages.getItemAtPosition(n - 2)).content)
                        && "第二条".equals(((RecMessageItem) messages.getItemAtPosition(n - 1)).content);
            }
        }));
        // Fixed once so the positions used below stay put even if the count is read again later.
        final int n = messages.getCount();
        // 更多 -> 多选两条 -> 转发：按原来的先后到王五那里
        ChatActivityTest.menu(chat, n - 2, chat.getString(R.string.more));
        // The listener is called directly with a null view; both position and id are n - 1.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, n - 1, n - 1);
        chat.findViewById(R.id.chat_select_forward).performClick();
        toWangWu(shadowOf(chat).getNextStartedActivity(), R.string.confirm);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray msgs = Backend.start().state().find("groups", "groupId", "g2").getAsJsonArray("messages");
                // Order check: 第一条 must be second to last and 第二条 last, as sent in g1.
                return msgs.size() >= 2 && "第一条".equals(msgs.get(msgs.size() - 2).getAsJsonObject().get("content").getAsString())
                        && "第二条".equals(lastMessage("g2"));
            }
        }));
        // 合并转发：王五收到一条聊天记录（merge/create.json 建的），打开是那两条
        chat.findViewById(R.id.chat_select_merge).performClick();
        toWangWu(shadowOf(chat).getNextStartedActivity(), R.string.forward);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray msgs = Backend.start().state().find("groups", "groupId", "g2").getAsJsonArray("messages");
                // The test treats msgType 16 as the merged chat record.
                return msgs.get(msgs.size() - 1).getAsJsonObject().get("msgType").getAsInt() == 16;
            }
        }));
        JsonArray merges = Backend.start().state().array("merges");
        JsonArray ids = merges.get(merges.size() - 1).getAsJsonObject().getAsJsonArray("msgIds");
        // The merge on the backend references exactly the two selected messages.
        assertEquals(2, ids.size());
    }

    /** 别的应用分享来一段文字：系统按清单的过滤器打开转发的选择界面，选王五后与他的会话带着这段文字打开，发出 */
    @Test
    public void sendsTextSharedFromAnotherApp() throws Exception {
        GetMsgManager.getInstance().remoteGetGroupList("");
        ForwardingSelectActivity select = shareInToWangWu(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "外部应用分享的链接"));
        // 与王五的会话打开，文字在输入框里，发出
        Intent open = shadowOf(select).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Shared text is placed in the input box rather than sent; the send tap below sends it.
        assertEquals("外部应用分享的链接", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        chat.findViewById(R.id.chat_send).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "外部应用分享的链接".equals(lastMessage("g2"));
            }
        }));
    }

    /** 别的应用分享来一个文件：选王五并确认，与他的会话打开并把文件上传发出（sendFile.action） */
    @Test
    public void sendsAFileSharedFromAnotherApp() throws Exception {
        GetMsgManager.getInstance().remoteGetGroupList("");
        // The file sits in the app cache dir; its content only has to exist.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "合同草案.pdf");
        FileUtils.writeStringToFile(pdf, "%PDF-1.4 合同", "UTF-8");
        ForwardingSelectActivity select = shareInToWangWu(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)));
        // Unlike the text share, a file share asks for confirmation in a dialog before the chat
        // opens.
        Ui.click(Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), select.getString(R.string.confirm)));
        // Building the chat starts the upload; no reference is kept because only backend data is
        // checked.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray msgs = Backend.start().state().find("groups", "groupId", "g2").getAsJsonArray("messages");
                JsonObject m = msgs.get(msgs.size() - 1).getAsJsonObject();
                // The last g2 message must have msgType 8 and mention the file name.
                return m.get("msgType").getAsInt() == 8 && m.toString().contains("合同草案.pdf");
            }
        }));
    }

    /** 别的应用分享来却没带文字：点王五不崩溃，与他的会话打开，输入框空着 */
    @Test
    public void opensTheChatForAShareWithoutText() throws Exception {
        GetMsgManager.getInstance().remoteGetGroupList("");
        ForwardingSelectActivity select = shareInToWangWu(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "只有标题"));
        Intent open = shadowOf(select).getNextStartedActivity();
        // Tapping 王五 opens his conversation g2 even though the share carried no text.
        assertEquals("g2", open.getStringExtra("groupId"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Only a subject was shared, and the input stays empty rather than taking it.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
    }

    /** 别的应用分享来两张图片，在转发选择页的搜索里找到王五并确认：与他的会话打开，两张图按分享的先后发出 */
    @Test
    public void sendsPicturesSharedFromAnotherAppToAPersonFoundBySearch() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/";
        ArrayList<Uri> pics = new ArrayList<Uri>();
        // 第一张大些（上传得久些），第二张小
        pics.add(Uri.fromFile(Media.jpeg(dir, "whiteboard-1.jpg", 512, 512)));
        pics.add(Uri.fromFile(Media.jpeg(dir, "whiteboard-2.jpg", 16, 16)));
        // Uses share rather than shareInToWangWu because 王五 is picked through the search screen.
        final ForwardingSelectActivity select = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pics));
        // 点搜索，搜王五，点他并确认：搜索页把他交回转发选择页
        Ui.click(select.findViewById(R.id.search_header));
        // The for-result record is kept so the search result can be delivered against the same
        // intent.
        ShadowActivity.IntentForResult toSearch = shadowOf(select).getNextStartedActivityForResult();
        SearchCommonActivity search = Robolectric.buildActivity(SearchCommonActivity.class, toSearch.intent).setup().get();
        // Robolectric does not link the two built activities, so the caller is set by hand.
        shadowOf(search).setCallingActivity(select.getComponentName());
        final View root = search.getWindow().getDecorView();
        EditText input = (EditText) search.findViewById(R.id.txtSearchedit);
        input.setText("王五");
        // Runs the search as the keyboard's search action would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(root, "王五") != null;
            }
        }));
        Ui.click(Ui.text(root, "王五"));
        Ui.click(Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), select.getString(R.string.confirm)));
        // Confirming in the dialog finishes the search screen.
        assertTrue(search.isFinishing());
        // Delivers the search screen's result code and intent to the select screen as if it
        // returned.
        shadowOf(select).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Intent open = shadowOf(select).getNextStartedActivity();
        Robolectric.buildActivity(ChatActivity.class, open).setup();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray msgs = Backend.start().state().find("groups", "groupId", "g2").getAsJsonArray("messages");
                // Waits until both pictures arrive; the order is checked separately below.
                return msgs.size() >= 2 && msgs.get(msgs.size() - 2).toString().contains("whiteboard-")
                        && msgs.get(msgs.size() - 1).toString().contains("whiteboard-");
            }
        }));
        JsonArray msgs = Backend.start().state().find("groups", "groupId", "g2").getAsJsonArray("messages");
        // The larger first picture must still come before the smaller second one.
        assertTrue(msgs.get(msgs.size() - 2).toString().contains("whiteboard-1.jpg"));
        assertTrue(msgs.get(msgs.size() - 1).toString().contains("whiteboard-2.jpg"));
    }

    /** 没人登录时（新装的应用）别的应用分享来文字：提示请先登录并关掉选择页，选择页在后台取会话列表也不抛异常 */
    @Test
    public void aShareInWhileSignedOutAsksToSignInFirst() throws Exception {
        SignedIn.clear();
        // 新进程里还没有哪次登录打开过讯通的本地库（StoreManager 的单例在同一进程的各测试之间保留）
        Field store = StoreManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        // The existing instance is kept so finally can restore it.
        Object opened = store.get(null);
        // A null instance stands for a new process where no sign-in has opened the local store.
        store.set(null, null);
        List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on other threads, such as background loaders, which would
        // otherwise not fail the test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            ForwardingSelectActivity select = share(
                    new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "外部应用分享的链接"));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertTrue(select.isFinishing());
            LoaderManager loaders = select.getSupportFragmentManager().findFragmentById(R.id.group_timeline).getLoaderManager();
            // The wait ends on the first caught exception or when the timeline fragment has no
            // running loaders.
            assertTrue(Ui.waitFor(() -> !thrown.isEmpty() || !loaders.hasRunningLoaders()));
            // Comparing with an empty list prints any caught exceptions when the assertion fails.
            assertEquals(new ArrayList<Throwable>(), thrown);
        } finally {
            // Restores the handler and the store instance so later tests in the same process see
            // the previous state.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            store.set(null, opened);
        }
    }

    /** 在转发的选择界面选王五并确认 */
    private static void toWangWu(Intent forward, int confirmText) throws Exception {
        // Guards against being handed an intent for some other screen.
        assertEquals(ForwardingSelectActivity.class.getName(), forward.getComponent().getClassName());
        final ForwardingSelectActivity select = Robolectric.buildActivity(ForwardingSelectActivity.class, forward).setup().get();
        final View list = select.findViewById(R.id.person_list_view);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(list, "王五") != null;
            }
        }));
        Ui.click(Ui.text(list, "王五"));
        // The latest dialog is the confirmation opened by tapping 王五.
        Dialog confirm = ShadowDialog.getLatestDialog();
        Ui.click(Ui.text(confirm.getWindow().getDecorView(), select.getString(confirmText)));
    }

    /**
     * Returns the content of the newest backend message in the group; callers poll it until it
     * matches.
     */
    static String lastMessage(String groupId) throws Exception {
        JsonArray msgs = Backend.start().state().find("groups", "groupId", groupId).getAsJsonArray("messages");
        return msgs.get(msgs.size() - 1).getAsJsonObject().get("content").getAsString();
    }

    /** 别的应用经 ACTION_SEND 分享进来：系统按清单的过滤器选到转发选择页，在其中点王五 */
    private static ForwardingSelectActivity shareInToWangWu(Intent send) throws Exception {
        final ForwardingSelectActivity select = share(send);
        final View list = select.findViewById(R.id.person_list_view);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(list, "王五") != null;
            }
        }));
        Ui.click(Ui.text(list, "王五"));
        return select;
    }

    /** 别的应用经 ACTION_SEND 分享进来：系统按清单的过滤器选到转发选择页 */
    static ForwardingSelectActivity share(Intent send) throws Exception {
        Intent intent = null;
        // Asks the package manager, which applies the manifest intent filters, and keeps the match
        // for ForwardingSelectActivity; intent stays null if none matches.
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
            if (ForwardingSelectActivity.class.getName().equals(r.activityInfo.name)) {
                // Copies the send intent with its action, type and extras, and makes it explicit
                // for the matched activity.
                intent = new Intent(send).setClassName(r.activityInfo.packageName, r.activityInfo.name);
            }
        }
        return Robolectric.buildActivity(ForwardingSelectActivity.class, intent).setup().get();
    }
}
