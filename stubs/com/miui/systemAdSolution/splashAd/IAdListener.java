// Stand-in for the MIUI system ad splash callback (an AIDL interface of the system ad service).
package com.miui.systemAdSolution.splashAd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAdListener extends IInterface {
    void onAdError() throws RemoteException;

    void onAdLoaded() throws RemoteException;

    void onTransitionAdLoaded(String key) throws RemoteException;

    void onAdClick() throws RemoteException;

    void onAdSkip() throws RemoteException;

    void onAdDismissed() throws RemoteException;

    void onAdShowError(int code) throws RemoteException;

    abstract class Stub extends Binder implements IAdListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
