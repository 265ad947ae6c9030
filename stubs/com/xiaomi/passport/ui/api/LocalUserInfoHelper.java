// Stand-in for the Xiaomi passport SDK's local profile helper: the signed-in account's profile as the
// sign-in stand-in (MiAccountManager) keeps it, its user id as user and nick name; no avatar.
package com.xiaomi.passport.ui.api;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.passport.accountmanager.MiAccountManager;

public final class LocalUserInfoHelper {
    private LocalUserInfoHelper() {
    }

    public static XiaomiUserCoreInfo queryUserCoreInfo(Context context) {
        Account account = MiAccountManager.get(context).getXiaomiAccount();
        if (account == null) {
            return null;
        }
        XiaomiUserCoreInfo info = new XiaomiUserCoreInfo();
        info.userId = account.name;
        info.userName = account.name;
        info.nickName = account.name;
        return info;
    }

    public static boolean saveUserAvatarAsFile(Context context, XiaomiUserCoreInfo info, String fileName, String dir) {
        return false;
    }
}
