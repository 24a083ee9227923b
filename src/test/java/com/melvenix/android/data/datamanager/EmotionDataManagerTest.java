/*
 * Loads the bundled sticker pack from assets with GifExpressionUtil.initEmoji and checks how
 * EmotionDataManager exposes it: its type, icon, two items, and an image path that resolves to an
 * existing asset. Static state in both classes is cleared before each test.
 */
package com.melvenix.android.data.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvenix.android.data.dataitem.IEmotionDataItem;
import com.melvenix.android.data.dataset.IEmotionDataSet;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.Ui;
import com.melvenix.android.util.GifExpressionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** 表情数据：启动时的 initEmoji 读出 assets 里的表情包，EmotionDataManager 把它列在字符表情之后，表情图片在包里。 */
@RunWith(RobolectricTestRunner.class)
public class EmotionDataManagerTest {

    @Before
    public void prepare() {
        Device.prepare();
        // Clearing the static package list means the wait below can pass only after initEmoji
        // fills it during this test; reset clears what EmotionDataManager holds from earlier.
        GifExpressionUtil.mExpressionPackageList.clear();
        EmotionDataManager.getInstance().reset();
    }

    @Test
    public void listsTheStickerPackOfTheAssets() throws Exception {
        GifExpressionUtil.initEmoji(RuntimeEnvironment.getApplication());
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !GifExpressionUtil.mExpressionPackageList.isEmpty();
            }
        }));
        List<IEmotionDataSet> sets = EmotionDataManager.getInstance().getEmotionDataSet();
        // The asset pack is expected to be the last set, after the character emoji sets.
        IEmotionDataSet pack = sets.get(sets.size() - 1);
        assertEquals(IEmotionDataSet.TYPE_ASSETS, pack.getType());
        assertEquals("file:///android_asset/default_emoji/default/logo.png", pack.getIconUrl());
        assertEquals(2, pack.getDataItemList().size());
        IEmotionDataItem first = pack.getDataItemList().get(0);
        // 收到的表情按 fileId 找回包里的图片，图片能从 assets 打开
        String png = GifExpressionUtil.getPathWithFileId(first.getFileId());
        // Looking the item up by its fileId must give the pack's base URI followed by the item's
        // image URL.
        assertEquals(pack.getBaseUri() + first.getImageUrl(), png);
        RuntimeEnvironment.getApplication().getAssets().open(png.substring("file:///android_asset/".length())).close();
    }
}
