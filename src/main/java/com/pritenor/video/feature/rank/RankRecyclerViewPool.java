/*
 * Process-wide singleton holding one RecyclerView.RecycledViewPool per activity, so every rank
 * page in an activity draws rows from the same pool. A pool is created on the first request for an
 * activity and capped at MAX_RECYCLED_VIEW for each of the two row view types. Because the map
 * holds the activity as its key, each owner must call clear(activity) when it is destroyed.
 */
package com.pritenor.video.feature.rank;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.pritenor.video.core.utils.IRecyclerPoolProvider;

import java.util.HashMap;

public class RankRecyclerViewPool implements IRecyclerPoolProvider {

    /**
     * The cap applies separately to each view type, so a pool holds at most 10 rows of each.
     */
    private static final int MAX_RECYCLED_VIEW = 10;
    private HashMap<Activity, RecyclerView.RecycledViewPool> mRecycledViewPools = new HashMap<>();

    private RankRecyclerViewPool() {
    }

    private static class Holder {
        /**
         * The holder class creates the instance only when getInstance first loads it, and the
         * JVM's class initialisation makes that creation thread-safe.
         */
        static RankRecyclerViewPool INSTANCE = new RankRecyclerViewPool();
    }

    public static RankRecyclerViewPool getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Empties the activity's pool and then removes its entry, so the next request for that
     * activity starts with a fresh pool.
     */
    public void clear(Activity activity) {
        if (mRecycledViewPools != null) {
            RecyclerView.RecycledViewPool pool = mRecycledViewPools.get(activity);
            if (pool != null) {
                pool.clear();
            }
            mRecycledViewPools.remove(activity);
        }
    }

    @Override
    public void clear() {
        if (mRecycledViewPools != null) {
            mRecycledViewPools.clear();
        }
    }

    @Override
    public RecyclerView.RecycledViewPool getRecycledViewPool(Activity activity, String key) {
        // The key is ignored. A null activity gets a new pool with default limits that is neither
        // stored nor shared.
        RecyclerView.RecycledViewPool pool = null;
        if (activity == null) {
            return new RecyclerView.RecycledViewPool();
        }

       pool = mRecycledViewPools.get(activity);
        if (pool == null) {
            pool = new RecyclerView.RecycledViewPool();
            pool.setMaxRecycledViews(160, MAX_RECYCLED_VIEW);
            pool.setMaxRecycledViews(161, MAX_RECYCLED_VIEW);
            mRecycledViewPools.put(activity, pool);
        }

        return pool;
    }
}
