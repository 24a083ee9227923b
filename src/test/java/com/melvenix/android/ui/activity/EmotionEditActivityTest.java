/*
 * Follows one custom sticker from adding it to sending it. The test opens chat g1 and the emotion
 * panel, switches to the custom tab, and taps its first cell to start the edit screen. There it
 * adds a generated JPEG through a faked gallery result, then finishes and sends the new sticker
 * from the chat. Each step is polled through Ui.waitFor because loading and uploading finish
 * asynchronously. The backend's "emotions" array is the shared record: its size proves the upload,
 * and its last fileId ties the sent message to that upload. customGrid finds the custom sticker
 * grid among the pager's children on each poll.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatActivityTest;
import com.google.gson.JsonArray;
import com.melvenix.android.data.datamanager.EmotionDataManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.Media;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.view.MultExpressionViewTest;
import com.melvenix.android.ui.view.emotion.EmotionRecyclerView;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

/** 自定义表情：会话的表情面板里点“添加”进表情编辑页，点“添加”，从相册选一张图，图传到服务器记成我的表情，列表多出一个；
 *  回到会话，自定义表情页里有它，点它发出，会话里显示成图片。 */
@RunWith(RobolectricTestRunner.class)
public class EmotionEditActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        // 表情数据源是静态单例，它监听的是先前测试的应用的内容解析器：像新进程一样重建
        EmotionDataManager.getInstance().reset();
    }

    @Test
    public void addsAPickedPictureAsASticker() throws Exception {
        // A 120x90 JPEG under the camera folder of external storage serves as the gallery pick.
        File picture = Media.jpeg(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", "cat.jpg", 120, 90);
        final JsonArray emotions = Backend.start().state().array("emotions");
        // Baseline count; the upload should add exactly one entry.
        final int before = emotions.size();
        // 会话里点“表情”，切到自定义表情页，点“添加”：MultExpressionView 打开编辑页
        final ChatActivity chat = ChatActivityTest.open("g1");
        chat.findViewById(R.id.chat_emoji).performClick();
        final View panel = chat.findViewById(R.id.epp_emotion);
        final RecyclerView tabs = (RecyclerView) panel.findViewById(R.id.rv_emotion_packet_indicator);
        final ViewPager pager = (ViewPager) panel.findViewById(R.id.vp_emotion_packet);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than one tab child is required because tab index 1 is tapped next.
                return panel.isShown() && tabs.getChildCount() > 1;
            }
        }));
        // Tab index 1 is the custom sticker page that customGrid checks for.
        tabs.getChildAt(1).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                EmotionRecyclerView custom = customGrid(pager);
                // The grid may not exist on early polls, so the tap is retried on each poll until
                // a started activity is recorded; cell 0 is the add cell.
                if (custom != null && custom.getChildCount() > 0) {
                    View add = custom.getChildAt(0);
                    // Taps the cell centre, for example a cell with left 0 and width 80 gives x =
                    // 0 + 80 / 2 = 40.
                    MultExpressionViewTest.tap(custom, add.getLeft() + add.getWidth() / 2f, add.getTop() + add.getHeight() / 2f);
                }
                return shadowOf(chat).peekNextStartedActivity() != null;
            }
        }));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(EmotionEditActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent so the edit screen receives the same extras the panel
        // sent.
        EmotionEditActivity activity = Robolectric.buildActivity(EmotionEditActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gallery_grid);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Before any sticker exists the grid holds only the add cell.
                return grid.getChildCount() == 1;
            }
        }));
        // 第一格是添加按钮：打开相册，选回一张图
        grid.getChildAt(0).performClick();
        // The add cell starts a pick for result; the assertion checks it asks for ACTION_PICK.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
        // Returns the picture's file URI as if the gallery had answered with RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two items means the add cell plus the new sticker, matched against one new
                // backend entry.
                return emotions.size() == before + 1 && grid.getAdapter().getItemCount() == 2;
            }
        }));
        // 回到会话：自定义表情页多了这个表情，点它发出，会话里显示成图片
        activity.finish();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                EmotionRecyclerView custom = customGrid(pager);
                // Two children means the add cell at index 0 and the new sticker at index 1.
                if (custom != null && custom.getChildCount() == 2) {
                    View sticker = custom.getChildAt(1);
                    MultExpressionViewTest.tap(custom, sticker.getLeft() + sticker.getWidth() / 2f, sticker.getTop() + sticker.getHeight() / 2f);
                    // Returning true right after tapping keeps the sticker from being sent more
                    // than once.
                    return true;
                }
                return false;
            }
        }));
        // The newest backend entry is the sticker just uploaded.
        final String fileId = emotions.get(emotions.size() - 1).getAsJsonObject().get("fileId").getAsString();
        final ListView messages = (ListView) chat.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View last = messages.getChildAt(messages.getChildCount() - 1);
                RecMessageItem m = (RecMessageItem) messages.getItemAtPosition(messages.getCount() - 1);
                // Checks the data and the view: the last item's first param carries the sticker's
                // fileId, and the last visible row shows the image.
                return m != null && m.param != null && !m.param.isEmpty() && fileId.equals(m.param.get(0).fileId) && last != null
                        && last.findViewById(R.id.tag_list_item_image).isShown();
            }
        }));
    }

    /** 切到了自定义表情页（第 1 页）时它的表情格子：格子类型 1 是自定义表情；表情包多时不是每页都在 ViewPager 里 */
    static EmotionRecyclerView customGrid(ViewPager pager) {
        // The loop condition also requires page 1 to be current, so on any other page the loop
        // does not run and null is returned.
        for (int i = 0; pager.getCurrentItem() == 1 && i < pager.getChildCount(); i++) {
            EmotionRecyclerView grid = MultExpressionViewTest.grid(pager.getChildAt(i));
            // Empty grids are skipped because item 0's view type cannot be read without items;
            // type 1 marks custom stickers.
            if (grid != null && grid.getAdapter().getItemCount() > 0 && grid.getAdapter().getItemViewType(0) == 1) {
                return grid;
            }
        }
        return null;
    }
}
