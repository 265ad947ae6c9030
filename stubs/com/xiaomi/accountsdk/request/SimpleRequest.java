// Stand-in for the Xiaomi account SDK's request helper: a response body and its headers.
package com.xiaomi.accountsdk.request;

import java.util.Map;

public class SimpleRequest {
    public static class StringContent {
        private final String body;
        private final Map<String, String> headers;

        public StringContent(String body, Map<String, String> headers) {
            this.body = body;
            this.headers = headers;
        }

        public String getBody() {
            return body;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }
}
