// Stand-in for the Xiaomi passport SDK: the service token of the signed-in account, as the sign-in
// stand-in (MiAccountManager) hands it out; build() finds none without an account.
package com.xiaomi.passport.data;

import android.content.Context;
import android.util.Base64;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.nio.charset.StandardCharsets;

/**
 * build gives null on any token error; the encrypted user id is only the URL-safe Base64 of the
 * user id, and refreshAuthToken does nothing.
 */
public class XMPassportInfo {
    private final String userId;
    private final String encryptedUserId;
    private final String serviceToken;
    private final String security;

    private XMPassportInfo(String userId, String encryptedUserId, String serviceToken, String security) {
        this.userId = userId;
        this.encryptedUserId = encryptedUserId;
        this.serviceToken = serviceToken;
        this.security = security;
    }

    public static XMPassportInfo build(Context context, String sid) {
        ServiceTokenResult result = MiAccountManager.get(context).getServiceToken(context, sid).get();
        if (result.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE) {
            return null;
        }
        String encrypted = Base64.encodeToString(result.userId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
        return new XMPassportInfo(result.userId, encrypted, result.serviceToken, result.security);
    }

    public String getUserId() {
        return userId;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSecurity() {
        return security;
    }

    public void refreshAuthToken(Context context) {
    }
}
