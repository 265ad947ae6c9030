/*
 * Callback interface with one method that receives an OAuth URL string.
 */
package com.pritenor.video.framework.bss.minterface;

public interface IOAuthCallback {

    @SuppressWarnings("unused")
    public void onCallback(String oauthUrl);
}
