/*
 * Routes online video URLs through a single local HttpProxyCacheServer so that playback is cached
 * to disk while it streams. It also passes per-URL cache progress on to listeners kept in a map.
 * init must run first: until it does, every URL passes through unchanged and stop and delete calls
 * do nothing. Progress comes in through onCacheAvailable, which the proxy calls for each URL that
 * cache registered this object for.
 */
package com.pritenor.videoplayer.engine;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.CacheUtils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ICacheManager;
import com.pritenor.video.framework.task.AsyncTaskUtils;

import java.io.File;
import java.util.HashMap;

public class VideoCacheManager implements CacheListener {
    private static final String TAG = "videocache:" + VideoCacheManager.class.getSimpleName();
    private static final VideoCacheManager INSTANCE = new VideoCacheManager();
    private HttpProxyCacheServer mPrxoxyServer;
    /**
     * Keyed by the original, not the proxied, URL and holding at most one listener per URL;
     * setting a second listener for the same URL replaces the first.
     */
    private HashMap<String, ICacheManager.ICacheAvailableListener> mCacheListener = new HashMap<>();
    private Context mContext;

    public static synchronized VideoCacheManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mPrxoxyServer = newProxy(context.getApplicationContext());
        mContext = context.getApplicationContext();
        // 清理视频缓存
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                clearCache();
            }
        });
    }

    // 边下边存
    public String preCache(String originUrl) {
        if (mPrxoxyServer == null) {
            return originUrl;
        }
        String url = cache(originUrl);
        // Example: an .m3u8 or non-http URL comes back unchanged from cache, so no pre-cache
        // request is sent for it and the original URL is returned.
        if (!TextUtils.equals(originUrl, url)) {
            // 地址被代理时才进行预缓存
            mPrxoxyServer.preCache(originUrl);
        }
        return url;
    }

    // 边播边存
    public String cache(String originUrl) {
        String url = originUrl;
        if (mPrxoxyServer != null && originUrl.startsWith("http") &&
            !originUrl.contains("127.0.0.1") && !originUrl.contains(".m3u8")) {
            mPrxoxyServer.registerCacheListener(this, originUrl);
            url = mPrxoxyServer.getProxyUrl(originUrl);
            // For a file that is already fully cached, the listener is told 100 percent at once
            // instead of waiting for progress.
            if (mPrxoxyServer.isCached(originUrl) && mCacheListener.get(originUrl) != null) {
                Log.d(TAG, "Already full cached");
                mCacheListener.get(originUrl).onCacheAvailable(originUrl, 100);
            }
        }
        // When no usable URL results, the listener for that address is dropped.
        if (TextUtils.isEmpty(url)) {
            mCacheListener.remove(originUrl);
        }
        return url;
    }

    public void stopCache(String url) {
        if (mPrxoxyServer == null) {
            return;
        }

        // Uses the same filter as cache, so the proxy is only unregistered for URLs that cache
        // could have registered; the listener entry is removed in either case.
        if (url.startsWith("http") && !url.contains("127.0.0.1") && !url.contains(".m3u8")) {
            mPrxoxyServer.unregisterCacheListener(this, url);
            mPrxoxyServer.stopCache(url);
        }
        mCacheListener.remove(url);
    }

    public void deleteCache(String url) {
        if (mPrxoxyServer == null) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            mPrxoxyServer.deleteCache(url);
        }
    }

    // 设置视频url缓存进度监听
    public void setCacheAvailableListener(ICacheManager.ICacheAvailableListener listener, String url) {
        mCacheListener.put(url, listener);
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        if (mCacheListener.get(url) != null) {
            Log.d(TAG, "Cached percent " + percentsAvailable + ",file " + file + ",url " + url);
            mCacheListener.get(url).onCacheAvailable(url, percentsAvailable);
        }
    }

    @Nullable
    private HttpProxyCacheServer newProxy(Context context) {
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context.getApplicationContext());
        builder.cacheDirectory(getVideoCacheDir(context));
        // The proxy keeps at most 10 files in the cache directory.
        builder.maxCacheFilesCount(10);
        return builder.build();
    }

    public static File getVideoCacheDir(Context context) {
        // Built under the app's external cache dir; both the proxy and clearCache use this same
        // path.
        return new File(context.getExternalCacheDir(), "online-cache");
    }

    /*
     * 清理视频缓存
     */
    private void clearCache() {
        CacheUtils.deleteFiles(getVideoCacheDir(mContext));
    }
}
