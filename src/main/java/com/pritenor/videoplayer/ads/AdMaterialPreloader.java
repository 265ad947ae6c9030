/*
 * Fetches a list of ad materials from the server's preload endpoint and fills local storage with
 * them before playback. On success each item is routed by its material type: types "1" and "2" are
 * downloaded only into Glide's own cache. Every other type is downloaded and moved to the file
 * path that LocalAdCache assigns to its URL. Media is skipped when no path is given or a file
 * already exists there.
 */
package com.pritenor.videoplayer.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.videoplayer.ads.entity.AdMaterialEntity;
import com.pritenor.videoplayer.framework.api.AdAPI;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AdMaterialPreloader {
    private static final String TAG = "AdMaterialPreloader";
    /**
     * Built when the class loads; getInstance() always returns this one object.
     */
    private static AdMaterialPreloader _this = new AdMaterialPreloader();

    public static AdMaterialPreloader getInstance() {
        return _this;
    }

    public void load(final Context context) {
        new Throwable().printStackTrace();
        // The application context is captured for the asynchronous callback so that it outlives
        // the caller.
        final Context appContext = context.getApplicationContext();

        HttpCallback<AdMaterialEntity> m = new HttpCallback<AdMaterialEntity>() {
            @Override
            protected void onSuccess(Call<AdMaterialEntity> call, Response<AdMaterialEntity> response) {
                AdMaterialEntity data = response.body();
                handlePreloadAds(appContext, data.getData());
            }

            @Override
            protected void onFail(Call<AdMaterialEntity> call, HttpException e) {
                LogUtils.e(TAG, "ERR");
            }
        };

        // The request is enqueued, so load() returns at once and the result arrives in the
        // callback.
        AdAPI.get().getPreloadMaterial(NetConfig.getServerUrl() + "preload").enqueue(m);
    }

    private void handlePreloadAds(Context context, List<AdMaterialEntity.Item> ads) {
        LogUtils.d(TAG, "handlePreloadAds()");
        // A null item list from the response is ignored.
        if (ads==null)
            return;

        for (AdMaterialEntity.Item item : ads) {
            if("1".equals(item.material_type) || "2".equals(item.material_type)) {
                cacheImageByGlide(context, item.url);
            }else {
                checkAndDownloadMediaFileByGlide(context, item.url);
            }
        }
    }

    private void cacheImageByGlide(Context context, String imageUrl) {
        // Nothing is kept from the result; the download only fills Glide's cache.
        Glide.with(context).downloadOnly().load(Uri.parse(imageUrl)).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                LogUtils.d(TAG, "handlePreloadAds() download image activityFinish.");
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    private void checkAndDownloadMediaFileByGlide(Context context, String mediaUrl) {
        LocalAdCache localAdCache = LocalAdCache.getInstance(context);
        String path = localAdCache.getCachePath(mediaUrl);
        // An empty path means LocalAdCache gave no location for this URL, so the file is not
        // fetched.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (file.exists()) {
            return;
        }
        Glide.with(context).downloadOnly().load(Uri.parse(mediaUrl)).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                LogUtils.d(TAG, "handlePreloadAds() download file activityFinish.");
                if (resource != null) {
                    // The downloaded file is moved to the LocalAdCache path, and then purge() is
                    // called on the cache.
                    FileUtils.moveFile(resource, file);
                    localAdCache.purge();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
