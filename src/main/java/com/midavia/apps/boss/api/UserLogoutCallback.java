/*
 * Reports logout success, or failure with an integer error code.
 */
package com.midavia.apps.boss.api;

public interface UserLogoutCallback {

    void onSuccess();

    void onError(int errorCode);

}
