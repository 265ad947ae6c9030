// Stand-in for the Xiaomi passport SDK: the service token of the signed-in account. No account is
// signed in here, so build() finds none.
package com.xiaomi.passport.data;

import android.content.Context;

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
        return null;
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
