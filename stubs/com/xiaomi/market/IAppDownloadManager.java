// Stand-in for the app store's download service interface (AIDL). The app binds it only when the
// store's service exists; here the stub forwards the call over the binder it is given.
package com.xiaomi.market;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppDownloadManager extends IInterface {
    String DESCRIPTOR = "com.xiaomi.market.IAppDownloadManager";

    void download(Bundle params) throws RemoteException;

    /**
     * This Stub has no constructor that calls attachInterface and no onTransact, unlike an
     * AIDL-generated one, so asInterface on a local Stub returns the binder proxy rather than the
     * Stub itself.
     */
    abstract class Stub extends Binder implements IAppDownloadManager {
        public static IAppDownloadManager asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAppDownloadManager) {
                return (IAppDownloadManager) local;
            }
            return new IAppDownloadManager() {
                @Override
                public void download(Bundle params) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeBundle(params);
                        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
