/*
 * Wraps a cache manager from the videocache library to prefetch short videos and to track a small
 * number of downloads still in progress. cacheVideo asks the cache manager for a playable address
 * and returns the original url when caching is off or fails. Otherwise it records the download in
 * a first-in-first-out queue and stops the oldest one once the queue grows past its limit. A
 * progress listener updates the matching entry and drops it at 100 percent, while pause, restart
 * and stopCache stop or resume the tracked downloads. The queue is a concurrent deque because
 * callers, the progress listener and IO tasks run by AsyncTaskUtils all touch it.
 */
package com.pritenor.video.feature.smallvideo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.CacheFactory;
import com.danikula.videocache.ICacheManager;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class SmallVideoCacheManager {

    private static final String TAG = "SmallVideoCacheManager";
    /**
     * Limit on tracked downloads; adding a fourth stops the oldest.
     */
    private static final int MAX_CACHING_COUNT = 3;
    /**
     * Created eagerly at class load, so the cache manager and its listener exist before any caller
     * asks for them.
     */
    private static SmallVideoCacheManager INSTANCE = new SmallVideoCacheManager();
    private ICacheManager mCacheManager;
    private Queue<CacheInfo> mCachingQueue = new ConcurrentLinkedDeque<>();

    public static SmallVideoCacheManager getInstance() {
        return INSTANCE;
    }

    private SmallVideoCacheManager() {
        mCacheManager = CacheFactory.getCacheManager();
        mCacheManager.setCacheAvailableListener(new ICacheManager.ICacheAvailableListener() {

            @Override
            public void onCacheAvailable(String url, int progress) {
                Iterator<CacheInfo> iterator = mCachingQueue.iterator();
                while (iterator.hasNext()) {
                    CacheInfo cacheInfo = iterator.next();
                    // Entries are matched on their original url, not their cache url.
                    if (TextUtils.equals(url, cacheInfo.url)) {
                        cacheInfo.setProgress(progress);
                        if (progress == 100) {
                            // Removing inside the loop is allowed because the deque's iterator is
                            // weakly consistent, and the break ends the scan right after.
                            mCachingQueue.remove(cacheInfo);
                            LogUtils.d(TAG, "cache finish " + cacheInfo.videoID + " : "
                                    + (cacheInfo.endTime - cacheInfo.startTime));
                        }

                        break;
                    }
                }
            }
        });
    }

    public String cacheVideo(final String videoID, String url, Context ctx) {
        if (!SmallVideoConfig.isUseCache()) {
            return url;
        }

        LogUtils.d(TAG, "cache video : " + videoID);
        String cacheUrl = mCacheManager.doCacheLogic(ctx, url);
        if (TextUtils.isEmpty(cacheUrl)) {
            LogUtils.w(TAG, "cache video failed " + url);
            return url;
        }

        Uri cacheUri = Uri.parse(cacheUrl);
        // A file address means the video is already stored, so it is returned without being
        // tracked.
        if (TextUtils.equals("file", cacheUri.getScheme())) {
            LogUtils.d(TAG, "already cached .");
            return cacheUrl;
        }

        if (!TextUtils.isEmpty(cacheUrl)) {
            CacheInfo curCacheInfo = null;
            Iterator<CacheInfo> iterator = mCachingQueue.iterator();
            while (iterator.hasNext()) {
                CacheInfo cacheInfo = iterator.next();
                // Entries are looked up by video id, so the same id with a new url reuses its
                // entry.
                if (TextUtils.equals(cacheInfo.videoID, videoID)) {
                    curCacheInfo = cacheInfo;
                    break;
                }
            }

            if (curCacheInfo == null) {
                curCacheInfo = new CacheInfo(videoID, cacheUrl, url);
                LogUtils.d(TAG, "mCachingQueue add : " + curCacheInfo.videoID);
                mCachingQueue.offer(curCacheInfo);
            } else {
                // 已经缓存过的视频更新缓存url
                curCacheInfo.cacheUrl = cacheUrl;
                LogUtils.d(TAG, curCacheInfo.videoID + "  is caching .");
            }

            // Only a new entry can raise the size. E.g. with A, B and C tracked, caching D gives
            // four entries, so A is polled and its download stopped, leaving B, C, D.
            if (mCachingQueue.size() > MAX_CACHING_COUNT) {
                // stop first cache
                CacheInfo stopCache = mCachingQueue.poll();
                mCacheManager.stopCache(ctx, stopCache.url);
                LogUtils.d(TAG, "stopCache : " + stopCache.videoID);
            }

            LogUtils.d(TAG, "current caching queue size : " + mCachingQueue.size());
            return cacheUrl;
        }

        return url;
    }

    public void clearCache(Context context) {
        try {
            mCacheManager.clearCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each unfinished download is stopped and given a fresh cache address, which replaces the
     * stored one; finished entries are left alone.
     */
    public void restart(final Context ctx) {
        AsyncTaskUtils.exeIOTask(new Runnable() {

            @Override
            public void run() {
                Iterator<CacheInfo> iterator = mCachingQueue.iterator();
                while (iterator.hasNext()) {
                    CacheInfo cacheInfo = iterator.next();
                    if (cacheInfo.progress < 100) {
                        LogUtils.d(TAG, "restart : " + cacheInfo.videoID);
                        mCacheManager.stopCache(ctx, cacheInfo.url);
                        cacheInfo.cacheUrl = mCacheManager.doCacheLogic(ctx, cacheInfo.url);
                    }
                }
            }
        });
    }

    /**
     * Stops unfinished downloads but keeps their entries, so restart can pick them up later.
     */
    public void pause(final Context ctx) {
        AsyncTaskUtils.exeIOTask(new Runnable() {

            @Override
            public void run() {
                Iterator<CacheInfo> iterator = mCachingQueue.iterator();
                while (iterator.hasNext()) {
                    CacheInfo cacheInfo = iterator.next();
                    if (cacheInfo.progress < 100) {
                        LogUtils.d(TAG, "pause : " + cacheInfo.videoID);
                        mCacheManager.stopCache(ctx, cacheInfo.url);
                    }
                }
            }
        });
    }

    public boolean isCacheUrl(Uri uri) {
        // Treats an address on the loopback host, or a file address, as coming from the cache.
        return uri.toString().contains("127.0.0.1") || TextUtils.equals("file", uri.getScheme());
    }

    public void stopCache(String videoID, String url, final Context ctx) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Stopping runs on an IO task, while the entry is removed at once on the calling thread.
        AsyncTaskUtils.exeIOTask(() -> {
            mCacheManager.stopCache(ctx, url);
        });

        Iterator<CacheInfo> iterator = mCachingQueue.iterator();
        while (iterator.hasNext()) {
            CacheInfo cacheInfo = iterator.next();
            // The entry is found by video id, while the download was stopped by url.
            if (TextUtils.equals(cacheInfo.videoID, videoID)) {
                mCachingQueue.remove(cacheInfo);
                break;
            }
        }

        LogUtils.d(TAG, "stopCache : " + url);
    }

    /**
     * Tracks one download: url is the source address used to stop it, and cacheUrl is the address
     * cacheVideo returns to callers.
     */
    public class CacheInfo {

        private String videoID;
        private String cacheUrl;
        private String url;
        private long startTime;
        private long endTime;
        /**
         * Percent as reported by the listener; entries below 100 count as unfinished for pause and
         * restart.
         */
        private int progress;
        @SuppressWarnings("unused")
        private long updateTime;

        public CacheInfo(String id, String cacheUrl, String url) {
            this.videoID = id;
            this.cacheUrl = cacheUrl;
            this.url = url;
            this.startTime = System.currentTimeMillis();
        }

        public void setProgress(int percent) {
            this.progress = percent;
            this.updateTime = System.currentTimeMillis();
            // endTime stays 0 until 100 is reported.
            if (percent ==  100) {
                this.endTime = this.updateTime;
            }
        }
    }
}
