/*
 * Callback interface that receives a queried open id string.
 */
package com.pritenor.video.framework.bss.minterface;

public interface IQueryOpenIdCallback {
    public void onQueryOpenIdCallback(String openId);
}
