package com.pritenor.video.framework.ext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last items added, at most maxSize: adding past it drops the oldest first.
 */
public class FIFOCache<T> implements Serializable {

    private final int mMaxSize;
    private final LinkedList<T> mCache = new LinkedList<>();

    public FIFOCache(int maxSize) {
        mMaxSize = maxSize;
    }

    /** False when there was nothing to add. */
    public synchronized boolean addCache(List<T> items) {
        if (items == null || items.isEmpty()) return false;
        mCache.addAll(items);
        while (mCache.size() > mMaxSize) {
            mCache.removeFirst();
        }
        return true;
    }

    /** The items, oldest first, in a new list. */
    public synchronized List<T> getAllCache() {
        return new ArrayList<>(mCache);
    }

    public synchronized void removeAllCache() {
        mCache.clear();
    }
}
