/*
 * Lifecycle callbacks for a container, extended with configuration changes and multi-window mode
 * switches passed in from outside.
 */
package com.pritenor.video.core.feature.inlineplay.interfaces;

import android.content.res.Configuration;

public interface IContainerLifeCycle extends ILifeCycle {

    void onOutConfigurationChanged(Configuration newConfig);

    /**
     * 多窗口模式切换监听
     */
    void onOutMultiWindowModeChanged(boolean isInMultiWindowMode);

}
