/*
 * Keeps named RecyclerView view pools in a singleton so lists can share recycled item views. Only
 * a pool under "Hot" is created. Pools are handed out only to an activity whose class name
 * contains MainTabActivity; every other activity, or an unknown show type, gets null.
 */
package com.pritenor.video.core.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;

/**
 * 共享RecycledPool管理
 */
public class RecycledPoolProvider implements IRecyclerPoolProvider {

    private static volatile RecycledPoolProvider mInstance;

    private HashMap<String, RecyclerView.RecycledViewPool> mPools = new HashMap<>();

    public static RecycledPoolProvider getInstance() {
        if (mInstance == null) {
            synchronized (RecycledPoolProvider.class) {
                if (mInstance == null) {
                    mInstance = new RecycledPoolProvider();
                }
            }
        }
        return mInstance;
    }

    private RecycledPoolProvider() {
        init();
    }

    private void init() {
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        mPools.put("Hot", recycledViewPool);
    }


    @Override
    public RecyclerView.RecycledViewPool getRecycledViewPool(Activity activity, String showType) {
        if (activity != null && activity.getClass().getName().contains("MainTabActivity")) {
            return mPools.get(showType);
        }
        return null;
    }

    @Override
    public void clear() {
        // An empty map returns early and leaves the singleton in place.
        if (mPools == null || mPools.size() == 0) {
            return;
        }
        for (RecyclerView.RecycledViewPool recycledViewPool : mPools.values()) {
            recycledViewPool.clear();
        }
        mPools.clear();
        // Dropping the singleton makes the next getInstance build a fresh provider with a new Hot
        // pool; callers still holding the old instance see an empty map.
        mInstance = null;
    }
}
