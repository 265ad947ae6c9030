// Stand-in for the Xiaomi passport SDK's local profile helper: no account is signed in, so there is
// no profile and no avatar.
package com.xiaomi.passport.ui.api;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;

public final class LocalUserInfoHelper {
    private LocalUserInfoHelper() {
    }

    public static XiaomiUserCoreInfo queryUserCoreInfo(Context context) {
        return null;
    }

    public static boolean saveUserAvatarAsFile(Context context, XiaomiUserCoreInfo info, String fileName, String dir) {
        return false;
    }
}
