/*
 * Types feedback into the opinion screen, clicks send and waits for the screen to finish, then
 * checks that the last feedback stored in the Backend ends with the typed text.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 意见反馈：写下意见点发送，服务器收到，界面关闭。 */
@RunWith(RobolectricTestRunner.class)
public class OpinionFragmentTest {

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
    public void sendsTheFeedback() throws Exception {
        final OpinionFragment opinion = Robolectric.buildActivity(OpinionFragment.class).setup().get();
        ((EditText) opinion.findViewById(R.id.txtOpinion)).setText("通讯录搜索太慢");
        // The send control is located by its localized label, not by an id.
        Ui.click(Ui.text(opinion.getWindow().getDecorView(), opinion.getString(R.string.send)));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Finishing is the only completion signal waited for; the backend check below runs
                // right after it.
                return opinion.isFinishing();
            }
        }));
        JsonArray feedbacks = Backend.start().state().array("feedbacks");
        // The last entry is taken as this send. endsWith allows the stored content to carry extra
        // text before the typed words.
        String content = feedbacks.get(feedbacks.size() - 1).getAsJsonObject().get("content").getAsString();
        assertTrue(content, content.endsWith("通讯录搜索太慢"));
    }
}
