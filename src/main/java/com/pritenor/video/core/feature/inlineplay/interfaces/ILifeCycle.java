/*
 * Callbacks that mirror an activity's resume, pause and destroy stages.
 */
package com.pritenor.video.core.feature.inlineplay.interfaces;

public interface ILifeCycle {

    void onActivityResume();

    void onActivityPause();

    void onActivityDestory();

}
