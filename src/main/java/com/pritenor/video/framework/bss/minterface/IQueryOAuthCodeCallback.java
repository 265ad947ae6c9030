/*
 * Callback interface that receives a queried OAuth code string.
 */
package com.pritenor.video.framework.bss.minterface;

public interface IQueryOAuthCodeCallback {
    public void onQueryOAuthCodeCallback(String code);
}
