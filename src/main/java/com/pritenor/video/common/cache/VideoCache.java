/*
 * Keeps video durations in a process-wide LRU map keyed by an id or URL. getDuration returns -1
 * for an empty key, 0 when there is no usable entry, and the stored duration otherwise.
 */
package com.pritenor.video.common.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.market.sdk.utils.Log;

public class VideoCache {
    public static final String TAG = "VideoCache";

    private static volatile VideoCache mInstance;

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock once the
     * instance is published.
     */
    public static VideoCache getInstance() {
        if (mInstance == null) {
            synchronized (VideoCache.class) {
                if (mInstance == null) {
                    mInstance = new VideoCache();
                }
            }
        }
        return mInstance;
    }

    private LruCache<String, Long> mDurationList;

    public VideoCache() {
        // sizeOf is not overridden, so capacity counts entries: adding the 1001st distinct key
        // evicts the least recently used one.
        mDurationList = new LruCache<String, Long>(1000);
    }

    public void addVideoDuration(String id, long duration) {

        // LruCache.put throws on a null key, so null ids are dropped here instead.
        if (id == null) return;

        mDurationList.put(id, duration);
    }

    public void clearVideoDurationCache()
    {
        mDurationList.evictAll();
    }
    public long getDuration(String url) {

        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        Long duration = mDurationList.get(url);
        // A stored value of zero or below is treated like a miss and also yields 0.
        if (duration != null && duration.longValue() > 0) {
            Log.d(TAG, "getDuration: cachelist");

            return duration.longValue();
        }

        return 0;
    }
}
