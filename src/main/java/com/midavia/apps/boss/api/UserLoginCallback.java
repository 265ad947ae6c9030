/*
 * Reports login success, or failure with an integer error code.
 */
package com.midavia.apps.boss.api;

public interface UserLoginCallback {

    void onSuccess();

    void onError(int errorCode);

}
