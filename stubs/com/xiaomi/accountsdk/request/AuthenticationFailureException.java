// Stand-in for the Xiaomi account SDK: the server refused the request's credentials.
package com.xiaomi.accountsdk.request;

public class AuthenticationFailureException extends Exception {
    public AuthenticationFailureException(String message) {
        super(message);
    }
}
