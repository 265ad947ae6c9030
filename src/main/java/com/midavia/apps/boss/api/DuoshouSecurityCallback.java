/*
 * Callback receiving two strings on success or an integer error.
 */
package com.midavia.apps.boss.api;

public interface DuoshouSecurityCallback {

    void onSuccess(String hello,String serverMsg);


    void onError(int error);


}
