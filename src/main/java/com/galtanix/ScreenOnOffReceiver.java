package com.galtanix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registered by MiFGService while the charger is plugged in; a screen-off tells the service to
 * fetch wallpapers and show the charging cover.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    public void registerListener(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(this, filter);
    }

    public void unregisterListener(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MiFGService service = MiFGService.get();
        if (service != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.onScreenOffEvent();
        }
    }
}
