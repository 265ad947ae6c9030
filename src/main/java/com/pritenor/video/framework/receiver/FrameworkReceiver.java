package com.pritenor.video.framework.receiver;

import android.content.BroadcastReceiver;

/**
 * Base of the app's broadcast receivers.
 */
public abstract class FrameworkReceiver extends BroadcastReceiver {
}
