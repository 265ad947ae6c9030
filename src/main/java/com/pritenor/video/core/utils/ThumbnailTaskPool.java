package com.pritenor.video.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes poster frames of local videos one at a time off the UI thread and shows each in its
 * ImageView, unless the view has meanwhile been given another path.
 */
public class ThumbnailTaskPool {
    private static ThumbnailTaskPool sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThumbnailTaskPool getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThumbnailTaskPool();
        }
        return sInstance;
    }

    public void pushBackTask(final String path, final ImageView imageView) {
        imageView.setTag(path);
        mExecutor.execute(() -> {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                // not a readable video: no poster
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            final Bitmap poster = bitmap;
            mHandler.post(() -> {
                if (poster != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(poster);
                }
            });
        });
    }
}
