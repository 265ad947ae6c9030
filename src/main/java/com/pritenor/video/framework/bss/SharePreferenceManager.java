/*
 * Static helpers that read and write Android SharedPreferences files in private mode, doing
 * nothing on write and returning a default on read when the context is null. save and load pick
 * the file by joining fileName, "_" and openid, so each openid gets its own file. saveReflect and
 * readReflect always use the cp_clientid file, and the typed saveX/readX pairs use the fileName as
 * given. Every write ends with apply(), so a read right after a write sees the new value in
 * memory, while the write to disk happens asynchronously and reports no failure.
 */
package com.pritenor.video.framework.bss;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceManager {

    /**
     * File name that saveReflect and readReflect use for their long values, with no openid suffix.
     */
    public static final String FILENAME_CP_CLIENTID = "cp_clientid";

    public static final String FILENAME_OPENID = "openid";
    public static final String FILENAME_ACCESSTOKEN = "accesstoken";

    public static final String FILENAME_USERID_AND_TOKEN = "userid_and_token";
    public static final String KEYNAME_USERID = "uid";
    public static final String KEYNAME_TOKEN = "token";
    public static final String KEYNAME_TIME = "time";

    public static final String FILENAME_LIVE_HISTORY_POSITION = "live_history_position";

    public static final String FILENAME_LONG_VIDEO_DETAIL_GUIDE = "short_video_detail_guide";
    public static final String KEYNAME_LONG_VIDEO_DETAIL_GUIDE_SHOW = "guide_show";
    public static final String KEYNAME_LONG_VIDEO_DETAIL_GUIDE_SHOW_VERSION = "guide_show_version";

    public static final String FILENAME_GALLERY_VIDEO = "gallery_video";

    /**
     * Stores keyValue in the file fileName + "_" + openid; for example fileName "accesstoken" and
     * openid "abc" give the file "accesstoken_abc", and a null openid gives "accesstoken_null"
     * through string concatenation.
     */
    public static void save(Context context, String fileName,String openid, String keyName, String keyValue) {
        if(context==null){
            return;
        }
        SharedPreferences.Editor sharedataEditor = context.getSharedPreferences(
                fileName+"_"+openid,
                Context.MODE_PRIVATE).edit();
        sharedataEditor.putString(keyName, keyValue);
        sharedataEditor.apply();
    }

    /**
     * Must be given the same fileName and openid pair as save to find the value; returns null both
     * when the context is null and when the key is absent.
     */
    public static String load(Context context, String fileName,String openid, String keyName) {
        if(context==null){
            return null;
        }
        SharedPreferences sharedata = context.getSharedPreferences(
                fileName+"_"+openid,
                Context.MODE_PRIVATE);
        return sharedata.getString(keyName, null);
    }

    /**
     * Longs written here can only be read back through readReflect, because both are tied to the
     * cp_clientid file.
     */
    public static void saveReflect(Context context, String keyName, long keyValue) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sharedataEditor = context.getSharedPreferences(
                FILENAME_CP_CLIENTID,
                Context.MODE_PRIVATE).edit();
        sharedataEditor.putLong(keyName, keyValue);
        sharedataEditor.apply();
    }

    /**
     * Returns 0 for a null context or a missing key, so a stored 0 cannot be told apart from no
     * value.
     */
    public static long readReflect(Context context, String keyName) {
        if (context == null) {
            return 0L;
        }
        SharedPreferences sharedata = context.getSharedPreferences(
                FILENAME_CP_CLIENTID,
                Context.MODE_PRIVATE);
        return sharedata.getLong(keyName, 0L);
    }

    /**
     * The file name is used as given, with no openid suffix, unlike save.
     */
    public static void saveInt(Context context, String fileName, String keyName, int keyValue) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(
                fileName,
                Context.MODE_PRIVATE).edit();
        editor.putInt(keyName, keyValue);
        editor.apply();
    }

    /**
     * A missing key and a null context both return 0.
     */
    public static int readInt(Context context, String fileName, String keyName) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedata = context.getSharedPreferences(
                fileName,
                Context.MODE_PRIVATE);
        return sharedata.getInt(keyName, 0);
    }

    public static void saveString(Context context, String fileName, String keyName, String keyValue) {
        if(context==null){
            return;
        }
        SharedPreferences.Editor sharedataEditor = context.getSharedPreferences(
                fileName,
                Context.MODE_PRIVATE).edit();
        sharedataEditor.putString(keyName, keyValue);
        sharedataEditor.apply();
    }

    /**
     * keyValue is unboxed for putLong, so a null Long throws NullPointerException and callers must
     * pass a non-null value.
     */
    public static void saveLong(Context context, String fileName, String keyName, Long keyValue){
        if(context==null){
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(
                fileName,
                Context.MODE_PRIVATE).edit();
        editor.putLong(keyName, keyValue);
        editor.apply();
    }

    /**
     * Returns an empty string, not null, when the key is missing or the context is null, unlike
     * load.
     */
    public static String readString(Context context, String fileName, String keyName) {
        if(context==null){
            return "";
        }
        SharedPreferences sharedata = context.getSharedPreferences(
                fileName,
                Context.MODE_PRIVATE);
        return sharedata.getString(keyName, "");
    }

    /**
     * The default 0 is boxed on return, so callers always receive a non-null Long.
     */
    public static Long readLong(Context context, String fileName, String keyName){
        if(context==null){
            return 0L;
        }
        SharedPreferences sharedata = context.getSharedPreferences(
                fileName,
                Context.MODE_PRIVATE);
        return sharedata.getLong(keyName, 0);
    }

}
