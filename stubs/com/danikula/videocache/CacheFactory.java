// Small replacement for the danikula video cache fork (not served): hands out the process-wide
// ICacheManager, which caches through an HttpProxyCacheServer into the app's cache dir.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

/**
 * Makes one ProxyCacheManager lazily under the class lock; its server is built with the first
 * context it gets, and progress goes to the last listener set.
 */
public final class CacheFactory {
    private static ICacheManager sCacheManager;

    private CacheFactory() {
    }

    public static synchronized ICacheManager getCacheManager() {
        if (sCacheManager == null) {
            sCacheManager = new ProxyCacheManager();
        }
        return sCacheManager;
    }

    private static final class ProxyCacheManager implements ICacheManager, CacheListener {
        private HttpProxyCacheServer mServer;
        private volatile ICacheAvailableListener mListener;

        private synchronized HttpProxyCacheServer server(Context context) {
            if (mServer == null) {
                mServer = new HttpProxyCacheServer.Builder(context).build();
            }
            return mServer;
        }

        @Override
        public void setCacheAvailableListener(ICacheAvailableListener listener) {
            mListener = listener;
        }

        @Override
        public String doCacheLogic(Context context, String url) {
            HttpProxyCacheServer server = server(context);
            server.registerCacheListener(this, url);
            String playUrl = server.getProxyUrl(url);
            if (!server.isCached(url)) {
                server.preCache(url);
            }
            return playUrl;
        }

        @Override
        public void stopCache(Context context, String url) {
            server(context).stopCache(url);
        }

        @Override
        public void clearCache(Context context) {
            CacheUtils.deleteFiles(HttpProxyCacheServer.defaultCacheDir(context));
        }

        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            ICacheAvailableListener listener = mListener;
            if (listener != null) {
                listener.onCacheAvailable(url, percentsAvailable);
            }
        }
    }
}
