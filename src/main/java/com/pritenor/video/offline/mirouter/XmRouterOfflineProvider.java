/*
 * Reads and launches offline video downloads through a router app's content provider and
 * activities. The two query methods read its videos table for one source, keeping only rows whose
 * status is below DOWNLOADED. The two intent builders hand work to the router app: one asks it to
 * download a list of videos, and the other opens its main screen for a router id. Every member is
 * static and no state is kept between calls.
 */
package com.pritenor.video.offline.mirouter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载相关
 */

public class XmRouterOfflineProvider {
    private static final String AUTHORITY = "com.xiaomi.router.provider";
    public static final String PERMISSION_READ_VIDEO = "com.xiaomi.router.provider.READ_VIDEO";
    /**
     * The authority plus the "/videos" path; both query methods read this table.
     */
    public static final Uri VIDEOS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/videos");

    private interface BaseColumns {
        public static final String _ID = "_id";
    }

    public interface Extras {
        public static final String VIDEOS = "videos";
        public static final String BACK_DIR = "back_dir";
        public static final String NEED_BACK = "need_back";
        public static final String SOURCE = "source";
    }

    /**
     * The queries rely on this numeric order: status below DOWNLOADED (2) means NEW_ADD or
     * DOWNLOADING, which counts as an unfinished task.
     */
    public interface VideoStatus {
        public static final int NEW_ADD = 0;
        public static final int DOWNLOADING = 1;
        public static final int DOWNLOADED = 2;
        public static final int BACKING = 3;
        public static final int BACKED = 4;
    }

    public interface VideoColumns extends BaseColumns {
        public static final String NAME = "name";
        public static final String PATH = "path";

        /**
         * The constant keeps its spelling as it stands; the column it names is "router_path".
         */
        public static final String ROUTRE_PATH = "router_path";
        public static final String ROUTER_ID = "router_id";
        public static final String SOURCE = "source";
        public static final String STATUS = "status";
        public static final String BACK_DOWNLOAD_ID = "back_id";
        public static final String BACK_TO_MOBILE = "back_to_mobile";
        public static final String BACK_PATH = "back_path";
    }

    /**
     * Counts rows where source equals the argument and status < 2. Example: rows for that source
     * with statuses 0, 1, 2 and 4 give a count of 2. A null cursor from the resolver gives 0.
     */
    public static int getOfflineTaskCount(Context context, String source){
        int taskCount = 0;
        String[] selectionArgs = new String[]{source, String.valueOf(VideoStatus.DOWNLOADED)};
        Cursor cursor = context.getContentResolver().query(VIDEOS_CONTENT_URI, null, VideoColumns.SOURCE + "=? AND " + VideoColumns.STATUS + "<?", selectionArgs, null);
        if (cursor != null){
            taskCount = cursor.getCount();
            cursor.close();
        }
        return taskCount;
    }

    /**
     * Uses the same selection as getOfflineTaskCount and maps each matching row to an OfflineVideo
     * built from its name, path and router_id columns. A null cursor gives an empty list, never
     * null.
     */
    public static List<OfflineVideo> getOfflineVideos(Context context, String source){
        List<OfflineVideo> retVideos = new ArrayList<>();
        String[] selectionArgs = new String[]{source, String.valueOf(VideoStatus.DOWNLOADED)};
        Cursor cursor = context.getContentResolver().query(VIDEOS_CONTENT_URI, null, VideoColumns.SOURCE + "=?" + " AND " + VideoColumns.STATUS + "<?", selectionArgs, null);
        if (cursor != null){
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(VideoColumns.NAME));
                String path = cursor.getString(cursor.getColumnIndex(VideoColumns.PATH));
                String routerId = cursor.getString(cursor.getColumnIndex(VideoColumns.ROUTER_ID));
                retVideos.add(new OfflineVideo(name, path, routerId));
            }
            cursor.close();
        }
        return retVideos;
    }

    /**
     * putParcelableArrayListExtra needs the list's elements to be Parcelable, which is how
     * OfflineVideo travels to the other app. The intent has only an action and no component, so
     * the caller picks how to send it.
     */
    public static Intent createOfflineDownloadIntent(ArrayList<OfflineVideo> videos, boolean needBack, String backDir, String source){
        Intent intent = new Intent("com.xiaomi.router.ACTION_DOWNLOAD_TO_ROUTER");
        intent.putParcelableArrayListExtra(XmRouterOfflineProvider.Extras.VIDEOS, videos);
        intent.putExtra(XmRouterOfflineProvider.Extras.NEED_BACK, needBack);
        intent.putExtra(XmRouterOfflineProvider.Extras.BACK_DIR, backDir);
        intent.putExtra(XmRouterOfflineProvider.Extras.SOURCE, source);
        return intent;
    }

    /**
     * Explicit component in the router package, with the action code 8 under "key_intent_action"
     * and the router id under "routerId".
     */
    public static Intent createOfflineListBrowseIntent(String routerId) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.xiaomi.router", "com.xiaomi.router.main.MainActivity");
        intent.setComponent(componentName);
        intent.putExtra("key_intent_action", 8);
        intent.putExtra("routerId", routerId);
        return intent;
    }
}
