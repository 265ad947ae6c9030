/*
 * Clears the app's caches off the main thread and reports back on it. doInBackground wipes Glide's
 * disk cache, the network cache directory, the app path, the thumbnail directories and the stored
 * search history. onPostExecute then clears Glide's memory cache and shows a success toast, but
 * only if the activity still exists.
 */
package com.pritenor.video.feature.detail;

import android.app.Activity;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class AsyncClearCacheTask extends AsyncTask<Void, Void, Void> {
    private static final String EVENT = "FrameworkConfig";
    /**
     * Held weakly so a pending task does not keep a closed activity in memory.
     */
    private WeakReference<Activity> mActivityReference;

    public AsyncClearCacheTask(Activity activity) {
        mActivityReference = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Glide allows clearing the disk cache only off the main thread, which is why this runs in
        // doInBackground.
        Glide.get(VApplication.getAppContext()).clearDiskCache();
        FileUtils.delAllFiles(NetConfig.getCacheDir());
        // Logs the configured paths before the deletions below.
        LogUtils.d(this, EVENT, "getAppPath=" + FrameworkConfig.getInstance().getAppPath());
        LogUtils.d(this, EVENT, "getApkPath=" + FrameworkConfig.getInstance().getApkPath());
        LogUtils.d(this, EVENT, "getCachePath=" + FrameworkConfig.getInstance().getCachePath());
        LogUtils.d(this, EVENT, "getImagePath=" + FrameworkConfig.getInstance().getImagePath());
        LogUtils.d(this, EVENT, "DIR_DATA=" + CacheUtils.getAppPath("data"));
        LogUtils.d(this, EVENT, "DIR_TAB=" + CacheUtils.getAppPath("tab"));
        FileUtils.deleteDirOrFile(FrameworkConfig.getInstance().getAppPath());
        FileUtils.deleteDirOrFile(FrameworkConfig.PATH_THUMBNAIL_IMAGES);
        FileUtils.deleteDirOrFile(FrameworkConfig.PATH_THUMBNAIL_SMALL_IMAGES);
        FileUtils.deleteDirOrFile(FrameworkConfig.PATH_THUMBNAIL_VIDEO_TAG_IMAGES);

        VEntitys.clearEntity("com.pritenor.video.KEY_SEARCH_HISTORY");

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (mActivityReference == null) {
            return;
        }
        Activity activity = mActivityReference.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // Glide's memory cache must be cleared on the main thread, so it is cleared here rather
        // than in the background step.
        Glide.get(VApplication.getAppContext()).clearMemory();
        ToastUtils.getInstance()
                .showToast(R.string.clear_cache_success);
    }
}
