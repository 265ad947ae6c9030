/*
 * Receives a click together with its view, an action string, attached data and a position.
 */
package com.pritenor.video.core.feature.inlineplay.interfaces;

import android.view.View;

public interface UIFastClickEventListener {

    void onClickEvent(View v, String action, Object data, int position);

}
