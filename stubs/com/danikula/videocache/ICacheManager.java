// Small replacement for the danikula video cache fork (not served): the fork's cache manager API.
package com.danikula.videocache;

import android.content.Context;

public interface ICacheManager {
    interface ICacheAvailableListener {
        void onCacheAvailable(String url, int percentsAvailable);
    }

    void setCacheAvailableListener(ICacheAvailableListener listener);

    /**
     * Starts caching url and returns the url to play: a file uri once fully cached, else the
     * local proxy url.
     */
    String doCacheLogic(Context context, String url);

    void stopCache(Context context, String url);

    void clearCache(Context context);
}
