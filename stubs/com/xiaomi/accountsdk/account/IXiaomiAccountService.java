// Stand-in for the Xiaomi account system service interface (AIDL). The service is not present, so
// the app never binds it; asInterface only returns a local implementation.
package com.xiaomi.accountsdk.account;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IXiaomiAccountService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.accountsdk.account.IXiaomiAccountService";

    String getEncryptedUserId(Account account) throws RemoteException;

    String getUserName(Account account) throws RemoteException;

    String getNickName(Account account) throws RemoteException;

    String getEmail(Account account) throws RemoteException;

    String getPhone(Account account) throws RemoteException;

    ParcelFileDescriptor getAvatarFd(Account account) throws RemoteException;

    abstract class Stub {
        public static IXiaomiAccountService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IXiaomiAccountService ? (IXiaomiAccountService) local : null;
        }
    }
}
