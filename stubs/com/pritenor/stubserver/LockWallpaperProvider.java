/*
 * Stand-in for the lock-screen magazine app's wallpaper provider: an outside app, not rebuilt here. The
 * charging cover (com.galtanix.MiFGService) calls it as getNextLockWallpaperUri under
 * MiFGEnvironment.CONTENT_AUTHORITY. It answers the wallpapers of stubs/data/lock_wallpapers.json in turn,
 * starting after the key of the request's current wallpaper; with needLast the current one comes last.
 * Each wallpaperUri (a path on the stand-in server, e.g. img/lw1.png, a solid placeholder picture) is
 * answered as a link to that server, which it starts if it is not running. It holds no rows for queries.
 * Register it under that authority as a device with the outside app has it.
 */
package com.pritenor.stubserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

public class LockWallpaperProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getNextLockWallpaperUri".equals(method)) {
            return null;
        }
        JsonArray all;
        try {
            all = JsonParser.parseString(StubServer.read(new File(StubServer.dataDir(), "lock_wallpapers.json")))
                    .getAsJsonObject().getAsJsonArray("wallpaperInfos");
        } catch (IOException e) {
            return null;
        }
        JsonObject request = JsonParser.parseString(extras.getString("request_json")).getAsJsonObject();
        String key = StubServer.str(request.getAsJsonObject("currentWallpaperInfo"), "key");
        int at = -1;
        for (int i = 0; i < all.size(); i++) {
            if (key.equals(StubServer.str(all.get(i).getAsJsonObject(), "key"))) {
                at = i;
            }
        }
        boolean needLast = request.has("needLast") && request.get("needLast").getAsBoolean();
        String base;
        try {
            base = "http://" + StubServer.start() + "/";
        } catch (IOException e) {
            return null;
        }
        JsonArray next = new JsonArray();
        for (int i = 1; i <= all.size(); i++) {
            if (at < 0 || i < all.size() || needLast) {
                JsonObject info = all.get((at + i) % all.size()).getAsJsonObject();
                info.addProperty("wallpaperUri", base + StubServer.str(info, "wallpaperUri"));
                next.add(info);
            }
        }
        JsonObject result = new JsonObject();
        result.add("wallpaperInfos", next);
        Bundle answer = new Bundle();
        answer.putString("result_json", result.toString());
        return answer;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
