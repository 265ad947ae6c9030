/*
 * Adds nothing of its own; it only passes the context, activity listener and launching intent to
 * the CBaseData constructor.
 */
package com.pritenor.video.feature.detail.data;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.core.CBaseData;
import com.pritenor.video.framework.impl.IActivityListener;

public class PlayerData extends CBaseData {

    public PlayerData(Context context, IActivityListener activityListener, Intent intent) {
        super(context, activityListener, intent);
    }

}
