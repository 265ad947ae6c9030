/*
 * Callback interface that receives a queried access token string.
 */
package com.pritenor.video.framework.bss.minterface;

public interface IQueryAccessTokenCallback {
    public void onQueryAccessTokenCallback(String accessToken);
}
