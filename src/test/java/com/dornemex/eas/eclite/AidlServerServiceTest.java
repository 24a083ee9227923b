/*
 * Checks the caller-lookup service end to end. After the local directory is synced from the test
 * backend, the service is bound in-process through Robolectric and queried with raw Binder
 * transactions. A known number must return a full contact record and an unknown one must return
 * null.
 */
package com.dornemex.eas.eclite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.dornemex.eas.eclite.aidlservice.UserInfo;
import com.dornemex.eas.eclite.message.UpdatePersonInfoUtil;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 来电识别：别的应用绑定服务，按来电号码问到同步过的同事；不认识的号码没有结果。 */
@RunWith(RobolectricTestRunner.class)
public class AidlServerServiceTest {

    /**
     * The backend starts once for the class, while device state and the signed-in session are
     * rewritten before each test.
     */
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
    public void answersWhoIsCalling() throws Exception {
        // 本地通讯录已从后台同步
        assertTrue(UpdatePersonInfoUtil.update());
        Intent bind = new Intent().setComponent(new ComponentName("com.melvenix.client", AidlServerService.class.getName()));
        IBinder binder = Robolectric.buildService(AidlServerService.class, bind).create().get().onBind(bind);

        UserInfo li = call(binder, "13800000002");
        assertEquals("李四", li.name);
        assertEquals("研发部", li.orgName);
        assertEquals("产品经理", li.positionName);
        assertEquals(null, call(binder, "13999999999"));
    }

    /** 对方应用由 AIDL 生成的代理做的：按接口描述与第一个事务号传号码，读回 UserInfo（前面 1 表示有结果） */
    private static UserInfo call(IBinder binder, String number) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token must match the descriptor the generated stub checks. The call uses
        // the first transaction code, so it reaches only the interface's first method.
        data.writeInterfaceToken("com.dornemex.eas.eclite.aidlservice.IaidlServerService");
        data.writeString(number);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // readException rethrows any exception the service wrote back. After it, a non-zero int
        // means a UserInfo follows and zero means no match.
        reply.readException();
        UserInfo info = reply.readInt() != 0 ? UserInfo.CREATOR.createFromParcel(reply) : null;
        data.recycle();
        reply.recycle();
        return info;
    }
}
