// Stand-in for the Xiaomi account SDK's signed request. Signing needs a passport service token,
// which no account here has, so every request fails.
package com.xiaomi.accountsdk.request;

import java.io.IOException;
import java.util.Map;

public final class SecureRequest {
    private SecureRequest() {
    }

    public static SimpleRequest.StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, AuthenticationFailureException {
        throw new IOException("no passport service token for " + url);
    }
}
