/*
 * Cycles are kept in a list and called in the order they were added.
 */
package com.pritenor.videoplayer.ui.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the host page's start, stop and destroy on to every added LifeCycle.
 */
public class LifeCycleManager {
    private final List<LifeCycle> mCycles = new ArrayList<>();

    public void add(LifeCycle cycle) {
        mCycles.add(cycle);
        // onCreate runs as soon as a cycle is added, so a cycle added late is still created before
        // its first start.
        cycle.onCreate();
    }

    public void onStart() {
        for (LifeCycle c : mCycles) {
            c.onStart();
        }
    }

    public void onStop() {
        for (LifeCycle c : mCycles) {
            c.onStop();
        }
    }

    public void onDestroy() {
        for (LifeCycle c : mCycles) {
            c.onDestroy();
        }
        // The list is emptied after destroy, so later onStart or onStop calls reach no cycle.
        mCycles.clear();
    }
}
