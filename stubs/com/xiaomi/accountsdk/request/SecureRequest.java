// Stand-in for the Xiaomi account SDK's signed request. The requests it signs go to the account
// service's own hosts (single sign-on), which are not here, so every request fails.
package com.xiaomi.accountsdk.request;

import java.io.IOException;
import java.util.Map;

public final class SecureRequest {
    private SecureRequest() {
    }

    public static SimpleRequest.StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, AuthenticationFailureException {
        throw new IOException("no single sign-on service here: " + url);
    }
}
