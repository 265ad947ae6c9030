/*
 * Declares create, start, stop and destroy callbacks for implementing components.
 */
package com.pritenor.videoplayer.ui.controller;

public interface LifeCycle {
    void onCreate();
    void onStart();
    void onStop();
    void onDestroy();
}
