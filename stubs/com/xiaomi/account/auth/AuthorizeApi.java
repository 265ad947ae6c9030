// Stand-in for the Xiaomi open-auth API client. No access token is ever granted here, so the
// account server cannot be asked: every call fails.
package com.xiaomi.account.auth;

import java.io.IOException;

public final class AuthorizeApi {
    private AuthorizeApi() {
    }

    public static String doHttpGet(String path, long clientId, String accessToken) throws IOException {
        throw new IOException("no Xiaomi account service: " + path);
    }
}
