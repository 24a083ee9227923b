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

import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatActivityTest;
import com.google.gson.JsonArray;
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

/** M18 自定义表情：会话的表情面板里点“添加”进表情编辑页，点“添加”，从相册选一张图，图传到服务器记成我的表情，列表多出一个。 */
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
    }

    @Test
    public void addsAPickedPictureAsASticker() throws Exception {
        File picture = Media.jpeg(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", "cat.jpg", 120, 90);
        final JsonArray emotions = Backend.start().state().array("emotions");
        final int before = emotions.size();
        // 会话里点“表情”，切到自定义表情页，点“添加”：MultExpressionView 打开编辑页
        final ChatActivity chat = ChatActivityTest.open("g1");
        chat.findViewById(R.id.chat_emoji).performClick();
        final View panel = chat.findViewById(R.id.epp_emotion);
        final RecyclerView tabs = (RecyclerView) panel.findViewById(R.id.rv_emotion_packet_indicator);
        final ViewPager pager = (ViewPager) panel.findViewById(R.id.vp_emotion_packet);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panel.isShown() && tabs.getChildCount() > 1;
            }
        }));
        tabs.getChildAt(1).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                EmotionRecyclerView custom = pageGrid(pager, 1);
                if (custom != null && custom.getChildCount() > 0) {
                    View add = custom.getChildAt(0);
                    MultExpressionViewTest.tap(custom, add.getLeft() + add.getWidth() / 2f, add.getTop() + add.getHeight() / 2f);
                }
                return shadowOf(chat).peekNextStartedActivity() != null;
            }
        }));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(EmotionEditActivity.class.getName(), intent.getComponent().getClassName());
        EmotionEditActivity activity = Robolectric.buildActivity(EmotionEditActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gallery_grid);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 1;
            }
        }));
        // 第一格是添加按钮：打开相册，选回一张图
        grid.getChildAt(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emotions.size() == before + 1 && grid.getAdapter().getItemCount() == 2;
            }
        }));
    }

    /** 表情包页 position 里的表情格子（页按位置横排在 ViewPager 里） */
    static EmotionRecyclerView pageGrid(ViewPager pager, int position) {
        for (int i = 0; pager.getCurrentItem() == position && i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == position * pager.getWidth()) {
                return MultExpressionViewTest.grid(page);
            }
        }
        return null;
    }
}
