/*
 * Defines a caller-lookup Binder interface with both of its sides. Stub is extended by the serving
 * code: its onTransact unpacks each call and invokes getCallerInfo. Proxy is what asInterface
 * returns for a binder in another process: it packs the phone number into a Parcel and reads a
 * UserInfo back. Both sides must keep the same sequence. The request carries the interface token,
 * then the number. The reply carries an exception header, a 0/1 presence flag, then the UserInfo
 * fields.
 */
package com.dornemex.eas.eclite.aidlservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 来电识别服务接口（按 AIDL 生成代码的结构手写）
 */
public interface IaidlServerService extends IInterface {

    /** 按电话号码查找人员 */
    UserInfo getCallerInfo(String phoneNumber) throws RemoteException;

    abstract class Stub extends Binder implements IaidlServerService {
        private static final String DESCRIPTOR = "com.dornemex.eas.eclite.aidlservice.IaidlServerService";
        static final int TRANSACTION_getCallerInfo = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in this process that carries DESCRIPTOR is returned as the object itself, so
         * nothing is marshalled. Any other binder is wrapped in a Proxy, and null stays null.
         */
        public static IaidlServerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IaidlServerService) {
                return (IaidlServerService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getCallerInfo:
                // Throws a SecurityException when the caller's interface token is not DESCRIPTOR,
                // so a transaction meant for another interface is never run as a lookup.
                data.enforceInterface(DESCRIPTOR);
                UserInfo result = getCallerInfo(data.readString());
                reply.writeNoException();
                // The int flag tells the reader whether UserInfo fields follow; a null result
                // writes only 0.
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Codes other than the two handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IaidlServerService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public UserInfo getCallerInfo(String phoneNumber) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(phoneNumber);
                    mRemote.transact(TRANSACTION_getCallerInfo, data, reply, 0);
                    reply.readException();
                    // Reads in the order onTransact wrote: readException rethrows a failure raised
                    // on the serving side, then a nonzero flag means a UserInfo follows.
                    return reply.readInt() != 0 ? UserInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
