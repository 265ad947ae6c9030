/*
 * Keeps listeners in per-tag lists, and the overloads without a tag use one default tag. The
 * copy-on-write lists let notifyListener walk a snapshot, so listeners may add or remove entries
 * while being notified.
 */
package com.pritenor.video.common.internal;

import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerHolder<T> {

    private static final String DEFAULT_TAG = "l_tag";

    private Hashtable<String, CopyOnWriteArrayList<T>> mListeners = new Hashtable<>();

    public ListenerHolder() {

    }

    public void addListener(T listener) {
        addListener(DEFAULT_TAG, listener);
    }

    /**
     * Duplicates are found by identity, not equals. A null listener never matches, so it is added
     * again each time.
     */
    public void addListener(String tag, T listener) {
        if (!mListeners.containsKey(tag)) {
            mListeners.put(tag, new CopyOnWriteArrayList<>());
        }
        boolean sameListener = false;
        for (T l : mListeners.get(tag)) {
            if (l != null && l == listener) {
                sameListener = true;
                break;
            }
        }
        if (!sameListener) {
            mListeners.get(tag).add(listener);
        }
    }

    public void cancelListener(T listener) {
        cancelListener(DEFAULT_TAG, listener);
    }

    /**
     * Removes the first identical entry; an unknown tag or listener is ignored.
     */
    public void cancelListener(String tag, T listener) {
        if (mListeners.containsKey(tag)) {
            T target = null;
            CopyOnWriteArrayList<T> listeners = mListeners.get(tag);
            for (T l : listeners) {
                if (l != null && l == listener) {
                    target = l;
                    break;
                }
            }
            if (target != null) {
                listeners.remove(target);
            }
        }
    }

    public void cancelAllListener() {
        cancelAllListener(DEFAULT_TAG);
    }

    /**
     * Empties the list but keeps the tag key.
     */
    public void cancelAllListener(String tag) {
        if (mListeners.containsKey(tag)) {
            mListeners.get(tag).clear();
        }
    }

    public void notifyListener(Function<T> function) {
        notifyListener(DEFAULT_TAG, function);
    }

    /**
     * Skips null entries and calls each listener on the caller's thread in insertion order.
     */
    public void notifyListener(String tag, Function<T> function) {
        if (mListeners.containsKey(tag)) {
            for (T l : mListeners.get(tag)) {
                if (l != null) {
                    function.call(l);
                }
            }
        }
    }
}
