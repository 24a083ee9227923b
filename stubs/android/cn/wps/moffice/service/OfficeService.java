// 替身（stand-in）：代替 WPS 移动版 SDK 的 AIDL 接口 cn.wps.moffice.service.OfficeService，只含 Stub.asInterface。
// WPS 是设备上的另一个程序，这里只做 AIDL 的绑定转换，不提供任何文档功能。
package cn.wps.moffice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * WPS 办公服务（AIDL）
 */
public interface OfficeService extends IInterface {

    abstract class Stub extends Binder implements OfficeService {

        private static final String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OfficeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OfficeService) {
                return (OfficeService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * This proxy only wraps the binder and declares no calls, so unlike a real AIDL proxy it
         * forwards nothing to the remote service.
         */
        private static class Proxy implements OfficeService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
