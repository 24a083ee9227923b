/*
 * Checks that the unread-message polling service brings a message that another member posted to a
 * group into the locally cached group record. The message is posted to the backend first, then the
 * messaging layer is initialised, an activity is marked as resumed and the service is started. The
 * test then polls the cache until the group's last message content matches the posted text.
 */
package com.melvenix.android.service;

import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 轮询新消息：别人在群里发了消息，轮询把它带进会话列表的缓存（群组的最后一条）。 */
@RunWith(RobolectricTestRunner.class)
public class GetUnreadServiceTest {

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
    public void pollingBringsANewMessageIntoTheChatList() throws Exception {
        // The returned HTTP status is not checked, so a failed post only shows up as the wait
        // below timing out.
        Backend.sendAs("ot-p2", "g1", "周五聚餐");
        EcLite.init();
        // 应用有界面在前台（轮询在后台超过 10 秒时暂停）
        EContactApplication.activityResumed();
        // create() runs onCreate before startCommand(0, 1), which delivers no flags and start id 1
        // to onStartCommand; Robolectric does not run the service on its own.
        Robolectric.buildService(GetUnreadService.class).create().startCommand(0, 1);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // loadGroup can return null until the poll has stored the group, so the null check
                // comes before lastMsgContent is read.
                Group g = Cache.loadGroup("g1");
                return g != null && "周五聚餐".equals(g.lastMsgContent);
            }
        }));
    }
}
