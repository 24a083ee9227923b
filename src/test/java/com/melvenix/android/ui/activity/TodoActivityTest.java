package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvenix.android.domain.TodoMessage;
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

/** T11 我的任务：待办里有替身里指派给张三的任务。 */
@RunWith(RobolectricTestRunner.class)
public class TodoActivityTest {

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
    public void undoTabListsMyTask() throws Exception {
        TodoActivity todo = Robolectric.buildActivity(TodoActivity.class).setup().get();
        final ListView list = (ListView) todo.findViewById(R.id.listView);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = list.getAdapter();
                for (int i = 0; i < a.getCount(); i++) {
                    if (a.getItem(i) instanceof TodoMessage && ((TodoMessage) a.getItem(i)).getContent().contains("整理发布说明")) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }
}
