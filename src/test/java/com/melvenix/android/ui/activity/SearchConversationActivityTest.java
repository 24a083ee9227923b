/*
 * Checks the per-chat file and picture lists opened from the more menu of the chat input bar. Each
 * test posts to g1 as another user through the backend, opens the chat so its messages are
 * fetched, and waits until the final text message is shown. It then opens the list and polls its
 * adapter until the expected message is present and no item of the wrong kind is.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatActivityTest;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 一个会话里的文件（从聊天输入栏的“更多”打开）：只列出这个群里发过的文件消息。 */
@RunWith(RobolectricTestRunner.class)
public class SearchConversationActivityTest {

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
    public void listsOnlyTheFilesOfTheChat() throws Exception {
        String answer = Backend.sendFileAs("ot-p2", "g1", 8, "report-q4.pdf", "%PDF-1.4".getBytes("UTF-8"));
        // The send answer is JSON whose data.msgId identifies the file message to look for in the
        // list.
        final String fileMsgId = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("msgId").getAsString();
        // A text sent after the file lets the wait below use the last row as proof that the
        // earlier file has loaded too.
        Backend.sendAs("ot-p2", "g1", "报告发群里了");
        // 聊天界面把群里的消息拉到本地
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("groupId", "g1").putExtra("title", "研发部群")).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter list = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
                // Only the last adapter item is compared. An empty list, or an older message in
                // the last position, keeps the poll waiting.
                return list.getCount() > 0 && "报告发群里了".equals(((RecMessageItem) list.getItem(list.getCount() - 1)).content);
            }
        }));
        // 输入栏的“更多” -> 聊天文件
        ChatActivityTest.more(chat, "聊天文件");
        Intent intent = shadowOf(chat).getNextStartedActivity();
        final SearchConversationActivity files = Robolectric.buildActivity(SearchConversationActivity.class, intent).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter list = ((ListView) files.findViewById(R.id.listview)).getAdapter();
                boolean found = false;
                for (int i = 0; i < list.getCount(); i++) {
                    RecMessageItem m = (RecMessageItem) list.getItem(i);
                    // Any non-null item whose msgType is not 8, the type passed to sendFileAs,
                    // fails the check at once. Null items are skipped.
                    if (m != null && m.msgType != 8) {
                        return false;
                    }
                    // found is OR-accumulated, so the order of items does not matter, and the rest
                    // of the list is still scanned for wrong types.
                    found |= m != null && fileMsgId.equals(m.msgId);
                }
                return found;
            }
        }));
    }

    /** 聊天图片：群里发过的图片文件列出来，.pdf、.csv 这类文件不列 */
    @Test
    public void listsOnlyThePicturesOfTheChat() throws Exception {
        String pic = Backend.sendFileAs("ot-p2", "g1", 8, "whiteboard.jpg", new byte[]{1, 2, 3});
        final String picMsgId = JsonParser.parseString(pic).getAsJsonObject().getAsJsonObject("data").get("msgId").getAsString();
        // The CSV is sent with the same type 8 as the picture, so only the file name tells them
        // apart.
        Backend.sendFileAs("ot-p2", "g1", 8, "budget.csv", "a,b".getBytes("UTF-8"));
        Backend.sendAs("ot-p2", "g1", "白板拍下来了");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("groupId", "g1").putExtra("title", "研发部群")).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter list = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
                return list.getCount() > 0 && "白板拍下来了".equals(((RecMessageItem) list.getItem(list.getCount() - 1)).content);
            }
        }));
        // 输入栏的“更多” -> 聊天图片
        ChatActivityTest.more(chat, chat.getString(R.string.session_photos));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        final SearchConversationActivity pictures = Robolectric.buildActivity(SearchConversationActivity.class, intent).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter list = ((ListView) pictures.findViewById(R.id.listview)).getAdapter();
                boolean found = false;
                for (int i = 0; i < list.getCount(); i++) {
                    RecMessageItem m = (RecMessageItem) list.getItem(i);
                    // Only type-8 items are checked, by the name of their first param, so text
                    // rows are not rejected here. whiteboard.jpg passes and budget.csv would fail.
                    if (m != null && m.msgType == 8 && !m.param.get(0).name.endsWith(".jpg")) {
                        return false;
                    }
                    found |= m != null && picMsgId.equals(m.msgId);
                }
                return found;
            }
        }));
    }
}
