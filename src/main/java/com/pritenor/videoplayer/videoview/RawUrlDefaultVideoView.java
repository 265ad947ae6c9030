/*
 * Video view that accepts either a plain URL or a JSON object string carrying a url key, and hands
 * only the URL to its parent.
 */
package com.pritenor.videoplayer.videoview;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class RawUrlDefaultVideoView extends DuoKanVideoView {

    public RawUrlDefaultVideoView(Context context) {
        super(context);
    }

    @Override
    public void setDataSource(String path, int type, Map<String, String> headers) {
        // The given type is dropped and -1 is passed in its place.
        super.setDataSource(parseUrl(path), -1, headers);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        super.setDataSource(parseUrl(path), headers);
    }

    @Override
    public void setDataSource(String path) {
        super.setDataSource(parseUrl(path));
    }

    private String parseUrl(String url) {
        String parsedUrl = url;
        // Input that is not JSON or has no url key prints its exception and passes through
        // unchanged, e.g. {"url":"a.mp4"} gives a.mp4, while a.mp4 stays a.mp4.
        try {
            JSONObject obj = new JSONObject(url);
            parsedUrl = obj.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedUrl;
    }
}
