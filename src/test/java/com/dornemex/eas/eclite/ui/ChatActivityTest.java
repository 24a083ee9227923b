/*
 * Drives the chat screen through Robolectric against a test backend whose JSON state the tests
 * read and edit directly. Robolectric records activities the app starts but does not launch them.
 * Each flow therefore takes the next started intent, builds that activity itself, and hands
 * results back with receiveResult in stack order. Most checks poll with Ui.waitFor until both the
 * backend state and the visible list reflect the action. Tests that add a group or member to the
 * shared state remove it in finally blocks, and open is also used by VoicePlayerTest.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.Media;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.activity.MultiImageChooseActivityTest;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.StatusNewActivityTest;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * 在聊天界面发一条文字消息：到了后台的群里，也回到聊天界面的列表里；从“更多”里选我的文件、相册里的图片发到群里。
 * 输入“@”选人，长按消息标记，长按菜单按消息类型（语音只能多选，文件分享到工作圈带着文件），草稿。
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The backend starts once per class, while device and session state are reset before each
     * test.
     */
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
    public void sendsATextIntoTheGroup() throws Exception {
        Intent intent = new Intent().putExtra("groupId", "g1").putExtra("title", "研发部群");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("下午开会");
        chat.findViewById(R.id.chat_send).performClick();
        // 后台的群里有了它，回拉之后聊天界面的列表里也有了它
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ListAdapter list = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
                // Waits until the backend's last message in g1 has the text and the list, which
                // must hold more than one item, ends with it.
                return "下午开会".equals(lastMessage("g1")) && list.getCount() > 1
                        && "下午开会".equals(((RecMessageItem) list.getItem(list.getCount() - 1)).content);
            }
        }));
    }

    @Test
    public void sendsAFileFromMyFiles() throws Exception {
        // Seeds a PDF owned by p1 directly into backend state and keeps the fileId the backend
        // assigned, to look for in the sent message.
        final String fileId = Backend.start().state().addFile("p1", "%PDF-1.4".getBytes("UTF-8"), "季度报告.pdf", "", "")
                .get("fileId").getAsString();
        final ChatActivity chat = open("g1");
        // 更多 -> 文件 -> 我的文件 -> 我上传的：勾上季度报告，发送
        more(chat, "文件");
        // The file screen is built here from the intent the chat started; the upload list is built
        // the same way from the file screen's intent.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, pick).setup().get();
        files.findViewById(R.id.myfile_upload).performClick();
        Intent uploadsIntent = shadowOf(files).getNextStartedActivity();
        final FileShareActivity uploads = Robolectric.buildActivity(FileShareActivity.class, uploadsIntent).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(uploads.findViewById(R.id.fileListView), "季度报告.pdf") != null;
            }
        }));
        Ui.tap(Ui.text(uploads.findViewById(R.id.fileListView), "季度报告.pdf"));
        uploads.findViewById(R.id.sendFileBtn).performClick();
        // Results flow back innermost first: the upload list's result goes to the file screen, and
        // then the file screen's result goes to the chat.
        shadowOf(files).receiveResult(uploadsIntent, shadowOf(uploads).getResultCode(), shadowOf(uploads).getResultIntent());
        shadowOf(chat).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        // 群里多了一条文件消息，指向那个文件
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonObject m = last("g1");
                // The newest group message must have type 8 and a param, and its JSON must contain
                // the seeded fileId somewhere.
                return m.get("msgType").getAsInt() == 8 && m.has("param") && m.toString().contains(fileId);
            }
        }));
    }

    @Test
    public void sendsAPictureFromThePhotos() throws Exception {
        String dcim = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        // Writes two 64 by 48 JPEGs into the camera folder and registers the test photo provider
        // under the media authority so the picker's image query reads them.
        Media.jpeg(dcim, "new.jpg", 64, 48);
        Media.jpeg(dcim, "old.jpg", 64, 48);
        Robolectric.setupContentProvider(MultiImageChooseActivityTest.Photos.class, "media");
        final ChatActivity chat = fromTheList("研发部群");
        // 更多 -> 图片：相册里勾上两张，发送
        more(chat, "图片");
        Intent pick = shadowOf(chat).getNextStartedActivity();
        MultiImageChooseActivity chooser = Robolectric.buildActivity(MultiImageChooseActivity.class, pick).setup().get();
        final GridView grid = (GridView) chooser.findViewById(R.id.gallery_grid);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid must show three cells; cells 1 and 2 are checked and cell 0 is left
                // alone.
                return grid.getChildCount() == 3;
            }
        }));
        Ui.tap(grid.getChildAt(1).findViewById(R.id.item_check));
        Ui.tap(grid.getChildAt(2).findViewById(R.id.item_check));
        chooser.findViewById(R.id.btn_right).performClick();
        final JsonArray msgs = Backend.start().state().find("groups", "groupId", "g1").getAsJsonArray("messages");
        // The message count is read before the chooser result reaches the chat, so the wait below
        // measures exactly the two uploads.
        final int before = msgs.size();
        shadowOf(chat).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // 群里多了两条图片消息，带着上传的图片；聊天界面里两张都显示出来，有高度
        final ListView list = (ListView) chat.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int n = list.getCount();
                // Both new backend entries must be pictures. The list must also be scrolled to its
                // end, with the last visible index equal to the count minus one, and the bottom
                // two rows must show images with real height.
                return msgs.size() == before + 2 && picture(msgs.get(before)) && picture(msgs.get(before + 1))
                        && n == list.getLastVisiblePosition() + 1 && shownPicture(list, n - 1) && shownPicture(list, n - 2);
            }
        }));
    }

    @Test
    public void mentionsThePersonPickedAfterTypingAt() throws Exception {
        // 王五也在研发部群里
        JsonArray members = Backend.start().state().find("groups", "groupId", "g1").getAsJsonArray("participantIds");
        // The extra participant is added to shared state and removed in finally, so a failure in
        // mention does not leave it for later tests; the removal takes the last element, which is
        // the one added here.
        members.add("p3");
        try {
            mention();
        } finally {
            members.remove(members.size() - 1);
        }
    }

    private void mention() throws Exception {
        // Refreshes the client's group list from the backend before opening the chat.
        GetMsgManager.getInstance().remoteGetGroupList("");
        final ChatActivity chat = open("g1");
        EditText input = (EditText) chat.findViewById(R.id.chat_input);
        input.setText("请看一下");
        input.setSelection(4);
        // Inserting @ at position 4, the end of the text where the caret sits, must open the
        // contact picker as the next started activity.
        input.getText().insert(4, "@");
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectReplyContactActivity.class.getName(), pick.getComponent().getClassName());
        final SelectReplyContactActivity select = Robolectric.buildActivity(SelectReplyContactActivity.class, pick).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(select.getWindow().getDecorView(), "李四") != null;
            }
        }));
        Ui.tap(Ui.text(select.getWindow().getDecorView(), "李四"));
        select.findViewById(R.id.finish).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The picked name is inserted after the @ with a trailing space, and the sent message's
        // param must reference p2.
        assertEquals("请看一下@李四 ", input.getText().toString());
        chat.findViewById(R.id.chat_send).performClick();
        // 发出去的消息提醒了李四
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonObject m = last("g1");
                return "请看一下@李四 ".equals(m.get("content").getAsString()) && m.has("param")
                        && m.getAsJsonObject("param").toString().contains("p2");
            }
        }));
    }

    @Test
    public void bookmarksAMessageFromItsMenu() throws Exception {
        GetMsgManager.getInstance().remoteGetGroupList("");
        final ChatActivity chat = open("g1");
        // Counts saved marks before the long press, so the wait can see exactly one new mark along
        // with the tag bar becoming visible.
        final int before = Backend.start().state().array("marks").size();
        menu(chat, 0, chat.getString(R.string.title_tag));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return chat.mTagBottom.getVisibility() == View.VISIBLE
                        && Backend.start().state().array("marks").size() == before + 1;
            }
        }));
    }

    @Test
    public void aVoiceMessageCanOnlyBeMultiSelected() throws Exception {
        // A clip sent by another member with the same type number and file name as the voice
        // tests. Of the entries checked, its long-press menu must offer only the more entry.
        Backend.sendFileAs("ot-p2", "g1", 3, "voice.amr", new byte[]{1, 2, 3});
        ChatActivity chat = open("g1");
        View menu = longPressLast(chat, 3);
        assertTrue(Ui.text(menu, chat.getString(R.string.more)) != null);
        assertNull(Ui.text(menu, chat.getString(R.string.LONGCLICK_MENU_RELAY)));
        assertNull(Ui.text(menu, chat.getString(R.string.title_tag)));
        assertNull(Ui.text(menu, chat.getString(R.string.LONGCLICK_MENU_SHARETOSTATUS)));
    }

    @Test
    public void sharesAFileMessageToTheTimelineWithTheFile() throws Exception {
        // 李四在群里上传的文件（sendFile.action），替身记下的消息参数带着文件 id
        String answer = Backend.sendFileAs("ot-p2", "g1", 8, "季度报告.pdf", "%PDF-1.4".getBytes("UTF-8"));
        // The answer from sendFileAs carries the fileId under data, and that id must reach the
        // timeline editor as its attachments extra.
        String fileId = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("fileId").getAsString();
        ChatActivity chat = fromTheList("研发部群");
        View menu = longPressLast(chat, 8);
        // 文件只能分享到工作圈，不能分享到其他应用
        assertNull(Ui.text(menu, chat.getString(R.string.LONGCLICK_MENU_SHARETOOTHER)));
        Ui.click(Ui.text(menu, chat.getString(R.string.LONGCLICK_MENU_SHARETOSTATUS)));
        Intent status = shadowOf(chat).getNextStartedActivity();
        assertEquals(StatusNewActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(fileId, status.getStringExtra("attachments"));
        assertEquals("季度报告.pdf", status.getStringExtra("attachmentsNames"));
        // 发布：工作圈里的这条动态带着这个文件
        StatusNewActivity editor = Robolectric.buildActivity(StatusNewActivity.class, status).setup().get();
        JsonArray statuses = Backend.start().state().array("statuses");
        int before = statuses.size();
        Ui.tap(editor.findViewById(R.id.btn_right));
        StatusNewActivityTest.waitForPosted(statuses, before);
        // The newest posted status must list exactly that one file id.
        assertEquals("[\"" + fileId + "\"]", statuses.get(statuses.size() - 1).getAsJsonObject().get("fileIds").toString());
    }

    @Test
    public void anArticleOfAPublicAccountOpenedFromItsChatIsMarkedRead() throws Exception {
        // 公司公告（XT-10001）推给张三的一篇文章
        JsonObject pub = JsonParser.parseString("{\"groupId\":\"pg41\",\"groupName\":\"公司公告\",\"type\":3,\"publicId\":\"XT-10001\","
                + "\"managerIds\":[],\"participantIds\":[\"p1\"],\"messages\":[{\"msgId\":\"pm41\",\"fromUserId\":\"XT-10001\","
                + "\"sendTime\":\"2026-12-10 10:00:00\",\"msgType\":6,\"content\":\"年会通知\",\"param\":{\"list\":[{\"title\":\"年会通知\","
                + "\"text\":\"年会安排在周五\",\"url\":\"http://127.0.0.1:8090/news/1\",\"date\":\"2026-12-10 10:00:00\"}]}}]}").getAsJsonObject();
        // Adds a public-account group holding one type 6 message with a single article, and
        // removes it in finally so other tests see the original group list.
        Backend.start().state().groups().add(pub);
        try {
            ChatActivity chat = fromTheList("公司公告");
            Ui.tap(Ui.text(chat.findViewById(R.id.listview), "年会通知"));
            Intent article = shadowOf(chat).getNextStartedActivity();
            Robolectric.buildActivity(NewsWebViewActivity.class, article).setup();
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Opening the article screen must record a read for this account, message and
                    // user in the backend's pubMsgReads list.
                    return Backend.start().state().array("pubMsgReads").toString()
                            .contains("{\"pubId\":\"XT-10001\",\"msgId\":\"pm41\",\"userId\":\"p1\"}");
                }
            }));
        } finally {
            Backend.start().state().groups().remove(pub);
        }
    }

    /** 主界面会话列表里点开名为 name 的会话，等它列出消息 */
    private static ChatActivity fromTheList(final String name) throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        GetMsgManager.getInstance().remoteGetGroupList("");
        final ListView chats = (ListView) home.findViewById(R.id.simple_list_lv);
        // ListView creates views only for rows on screen, so each poll scrolls to the matching
        // group before searching the visible views for its name.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 列表只排出屏幕上的行：滑到名为 name 的会话
                for (int i = 0; i < chats.getCount(); i++) {
                    Object item = chats.getItemAtPosition(i);
                    if (item instanceof Group && name.equals(((Group) item).groupName)) {
                        chats.setSelection(i);
                    }
                }
                return Ui.text(chats, name) != null;
            }
        }));
        Ui.tap(Ui.text(chats, name));
        // The chat is built from the intent the tap started and is returned once its message list
        // is non-empty.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) chat.findViewById(R.id.listview)).getCount() > 0;
            }
        }));
        return chat;
    }

    /** 替身里的消息 m 是带着上传图片的图片消息 */
    private static boolean picture(JsonElement m) {
        return m.getAsJsonObject().get("msgType").getAsInt() == 4 && m.getAsJsonObject().has("fileId");
    }

    /** 列表第 position 条是图片消息，它的图片在屏上有高度 */
    private static boolean shownPicture(ListView list, int position) {
        // Converts an adapter position to a child index: with the first visible row at 5, position
        // 7 is child 2. A row off screen gives null and fails the check.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((RecMessageItem) list.getItemAtPosition(position)).msgType == 4 && row != null
                && row.findViewById(R.id.tag_list_item_image).getHeight() > 1;
    }

    /** 等最后一条消息（类型 msgType）出现，长按它，返回弹出的菜单 */
    private static View longPressLast(ChatActivity chat, final int msgType) throws Exception {
        final ListView messages = (ListView) chat.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecMessageItem) messages.getAdapter().getItem(messages.getCount() - 1)).msgType == msgType;
            }
        }));
        int last = messages.getCount() - 1;
        // Calls the long-click listener directly with a null view and the last position, then
        // returns the popup's content for the caller to search.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, last, last);
        return chat.popupWindowGrid.getContentView();
    }

    @Test
    public void keepsTheDraftOfAChatLeft() throws Exception {
        GetMsgManager.getInstance().remoteGetGroupList("");
        ChatActivity chat = open("g1");
        ((EditText) chat.findViewById(R.id.chat_input)).setText("明天再说");
        final ChatActivity left = chat;
        // Finishing the chat must save the typed text as the draft for g1, and reopening the group
        // must restore it into the input.
        left.finish();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "明天再说".equals(com.melvenix.android.util.ActivityIntentTools.getDraft(left, "g1", ""));
            }
        }));
        ChatActivity again = open("g1");
        assertEquals("明天再说", ((EditText) again.findViewById(R.id.chat_input)).getText().toString());
    }

    /** 打开群聊，等它列出群里的消息 */
    public static ChatActivity open(String groupId) throws Exception {
        // The title extra stays the same whatever groupId is passed.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("groupId", groupId).putExtra("title", "研发部群")).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) chat.findViewById(R.id.listview)).getCount() > 0;
            }
        }));
        return chat;
    }

    /** 长按第 position 条消息，点菜单里的 item */
    public static void menu(ChatActivity chat, int position, String item) {
        ListView messages = (ListView) chat.findViewById(R.id.listview);
        // Uses the same direct long press as longPressLast, then clicks the menu entry whose text
        // matches item.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, position, position);
        Ui.click(Ui.text(chat.popupWindowGrid.getContentView(), item));
    }

    /** 输入栏的“更多”，点其中名为 item 的一项 */
    public static void more(ChatActivity chat, String item) {
        chat.findViewById(R.id.chat_more).performClick();
        ShadowAlertDialog more = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        // Finds the item by its label in the latest alert dialog's list and clicks that index.
        more.clickOnItem(Arrays.asList(more.getItems()).indexOf(item));
    }

    static JsonObject last(String groupId) throws Exception {
        // Reads the newest message of the group from backend state; the group must exist and hold
        // at least one message.
        JsonArray msgs = Backend.start().state().find("groups", "groupId", groupId).getAsJsonArray("messages");
        return msgs.get(msgs.size() - 1).getAsJsonObject();
    }

    static String lastMessage(String groupId) throws Exception {
        // Scans every group for a matching groupId and returns its newest message's content, or
        // null when no group matches.
        for (JsonElement g : Backend.start().state().groups()) {
            JsonObject o = g.getAsJsonObject();
            if (o.get("groupId").getAsString().equals(groupId)) {
                JsonArray msgs = o.getAsJsonArray("messages");
                return msgs.get(msgs.size() - 1).getAsJsonObject().get("content").getAsString();
            }
        }
        return null;
    }
}
