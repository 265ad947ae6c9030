/*
 * Adds MCC duration tracking to the history play screen, registering it as root on create and
 * releasing it on destroy.
 */
package com.pritenor.video.feature.mcc.activity;

import android.os.Bundle;

import com.pritenor.video.feature.mcc.DurationStatistics;
import com.pritenor.video.feature.mine.history.HistoryPlayActivity;

public class MCCHistoryPlayActivity extends HistoryPlayActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DurationStatistics.registerRootActivity(this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DurationStatistics.unregisterRootActivity(this.getClass().getName());
    }
}
