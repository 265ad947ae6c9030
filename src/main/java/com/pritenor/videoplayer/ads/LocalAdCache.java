/*
 * Keeps downloaded ad videos as files in the app's external cache directory, each named by the MD5
 * of its URL plus ".mixx". getCachePath supplies the target path for a new download,
 * findCachedAdVideo returns an existing file and touches its modified time, and purge deletes
 * ".tmp" files and evicts the oldest finished files beyond ten. Because lookups refresh the
 * modified time, purge evicts the files least recently looked up or written. A single lazily
 * created instance holds the application context.
 */
package com.pritenor.videoplayer.ads;

import android.content.Context;
import android.text.TextUtils;

import com.pritenor.video.common.net.NetParaUtils;
import com.pritenor.video.framework.utils.CacheUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalAdCache {

    private static final String TAG = "LocalAdCache";

    /**
     * Purge keeps at most this many finished video files.
     */
    private static final int CACHED_MAX_COUNT = 10;
    private static final String AD_VIDEO_EXTEMSION = ".mixx";
    /**
     * Purge deletes every file with this suffix whatever its age.
     */
    private static final String AD_VIDEO_EXTEMSION_DOWNLOADING = ".tmp";

    private static LocalAdCache instance;

    private Context mContext;

    private LocalAdCache(Context context) {
        // Keeps the application context rather than the context passed in, for the singleton's
        // lifetime.
        mContext = context.getApplicationContext();
    }

    /**
     * Created on the first call; contexts passed on later calls are ignored.
     */
    public static LocalAdCache getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAdCache(context);
        }
        return instance;
    }

    /**
     * Returns null for an empty URL, no external storage, an empty hash, or a missing or
     * non-directory cache folder; otherwise it returns the absolute path of the matching file.
     */
    public String findCachedAdVideo(String url) {
        if (TextUtils.isEmpty(url) || !CacheUtils.isExistsSdcard()) {
            return null;
        }

        String fileName = buildCacheFileId(url);

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        final String target_file = fileName + AD_VIDEO_EXTEMSION;
        File albumCacheDir = getCacheFolderAbsolutePath();
        if (albumCacheDir == null || !albumCacheDir.isDirectory()) {
            return null;
        }

        // The filter accepts only the exact expected name, so the result has zero or one entry.
        String[] files = albumCacheDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return target_file.equals(s);
            }
        });

        if (files == null || files.length <= 0) {
            return null;
        }

        File target_file_ref = new File(albumCacheDir, files[0]);
        // Refreshing the modified time marks the file as recently used, so purge keeps it over
        // older files.
        target_file_ref.setLastModified(System.currentTimeMillis());
        return target_file_ref.getAbsolutePath();
    }

    /**
     * Example: 13 finished files and 2 ".tmp" files leave 13 after the ".tmp" files are deleted;
     * sorted oldest first, indices 0 to 2 are deleted and 10 remain. Any exception ends the purge
     * silently after a stack trace.
     */
    public void purge() {
        try {
            File albumCacheDir = getCacheFolderAbsolutePath();
            if (albumCacheDir == null) {
                return;
            }

            String[] files = albumCacheDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(AD_VIDEO_EXTEMSION) || s.endsWith(AD_VIDEO_EXTEMSION_DOWNLOADING);
                }
            });

            if (files == null) {
                return;
            }

            List<File> tracks = new ArrayList<File>();
            for (int i = 0; i < files.length; i++) {
                String trackName = files[i];
                File track = new File(albumCacheDir, trackName);
                if (trackName.endsWith(AD_VIDEO_EXTEMSION_DOWNLOADING)) {
                    track.delete();
                } else {
                    tracks.add(track);
                }
            }

            boolean tooManyFilesCached = tracks.size() > CACHED_MAX_COUNT;
            if (!tooManyFilesCached) {
                return;
            }

            // oldest first, so the least recently used files are deleted
            Collections.sort(tracks, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.compare(lhs.lastModified(), rhs.lastModified());
                }
            });

            // The loop bound stays fixed because deletion does not remove entries from the list.
            for (int i = 0; i < tracks.size() - CACHED_MAX_COUNT; i++) {
                File track = tracks.get(i);
                track.delete();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private String buildCacheFileId(String url) {
        return NetParaUtils.getMD5(url);
    }

    /**
     * Null without external storage; getExternalCacheDir itself can also return null, which
     * callers check.
     */
    private File getCacheFolderAbsolutePath() {
        if (CacheUtils.isExistsSdcard()) {
            return mContext.getExternalCacheDir();
        }

        return null;
    }

    /**
     * Gives a download target only for an http(s), non-m3u8 URL with external storage present and
     * at least 100 MB (104,857,600 bytes) free; the name matches what findCachedAdVideo later
     * looks for.
     */
    public String getCachePath(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (!CacheUtils.isExistsSdcard()) {
            return null;
        }
        if (!canDownload(uri)) {
            return null;
        }
        if (CacheUtils.getSDCardAvailableSpace() < 100 * 1024 * 1024L) {
            return null;
        }
        return mContext.getExternalCacheDir() + File.separator + NetParaUtils.getMD5(uri) + AD_VIDEO_EXTEMSION;
    }

    private boolean canDownload(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        uri = uri.toLowerCase();
        if ((uri.startsWith("http://") || uri.startsWith("https://")) && !uri.contains(".m3u8")) {
            return true;
        }
        return false;
    }
}
