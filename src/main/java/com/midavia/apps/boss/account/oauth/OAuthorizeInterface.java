/*
 * Callback pair for one authorization attempt: a code, or an exception.
 */
package com.midavia.apps.boss.account.oauth;

public interface OAuthorizeInterface {
    public void onSuccess(String result);
    public void onError(Exception e);
}
