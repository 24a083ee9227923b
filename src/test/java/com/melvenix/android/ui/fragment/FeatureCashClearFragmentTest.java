/*
 * Writes a 2048-byte file into the image cache directory and opens the cache-clearing screen. It
 * taps the clear entry, waits for a toast, and then checks that the toast is the success message
 * and that the file no longer exists.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.util.FileUtils;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** 本地设置里清理缓存：缓存的图片被删掉，提示清理成功。 */
@RunWith(RobolectricTestRunner.class)
public class FeatureCashClearFragmentTest {

    /**
     * Toasts are reset before each test, so the wait below only sees a toast that this test
     * produced.
     */
    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        ShadowToast.reset();
    }

    @Test
    public void clearsTheCachedImages() throws Exception {
        final File cached = new File(FileUtils.IMAGE_PATH, "a.jpg");
        // Creates the cache directory when it does not exist yet; without it, opening the output
        // stream would fail.
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        final FeatureCashClearFragment clear = Robolectric.buildActivity(FeatureCashClearFragment.class).setup().get();
        Ui.tap(Ui.text(clear.getWindow().getDecorView(), clear.getString(R.string.setting_clear_cache)));
        // Polls until any toast appears instead of checking at once, so the text comparison runs
        // only after the screen has reported a result.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        assertEquals(clear.getString(R.string.cash_clear_success), ShadowToast.getTextOfLatestToast());
        // The existence check comes after the wait, so it runs once the screen has shown its
        // result.
        assertFalse(cached.exists());
    }
}
