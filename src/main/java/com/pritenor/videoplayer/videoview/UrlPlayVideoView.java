/*
 * Plays video from a source string that is either a plain url or path, or a JSON object carrying a
 * url and optionally a list of urls per resolution. setDataSource resolves the string to mRealUrl,
 * asks the host's prepare_cache action for a cache url, and gives the parent view the cache url,
 * or the real url when there is none. A resolution change takes mRealUrl from the parsed table,
 * restarts the cache and, while playing, switches the source. An inner error listener retries once
 * with the real url before passing errors on to the caller's listener.
 */
package com.pritenor.videoplayer.videoview;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.videoplayer.media.IMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlPlayVideoView extends DuoKanVideoView {
    private static final int CODE_NULL_URI_EXCEPTION = 4444;
    private static final int CODE_NULL_URL_EXCEPTION = 4445;
    private static final int CODE_HOST_RUN_ACTION_EXCEPTION = 4446;
    private static final int PLUGIN_PREPARE_URL_SUCCESS = 10099;
    private static final String VER = "5_20200106";

    /**
     * The url resolved from the last source string; mCacheUrl is what prepare_cache returned for
     * it, is null until known, and is reset whenever mRealUrl changes.
     */
    private String mRealUrl;
    private String mCacheUrl;

    private CacheTask mCacheTask;

    /**
     * The requested resolution; convertResolution moves it to a parsed one, and mResolutions keeps
     * the parsed values in JSON array order, which that method relies on.
     */
    private int mCurrentResolution;
    private Map<Integer, UrlInfo> mUrls = new HashMap<>();
    private ArrayList<Integer> mResolutions = new ArrayList<>();

    /**
     * The caller's listener; it is reached only after the inner listener's single retry is used
     * up.
     */
    private IMediaPlayer.OnErrorListener mExOnErrorListener;

    private static final String TAG = "UrlPlayer";

    private IMediaPlayer.OnErrorListener mInnerOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // When the failing source differs from the real url (a cache url, or none yet), retry
            // once at the same offset with the real url and report the error as handled. The next
            // error finds both urls equal and falls through to the caller.
            if (!TextUtils.equals(mCacheUrl, mRealUrl)) {
                Log.w(TAG, "retry with real url ");
                mCacheUrl = mRealUrl;
                UrlPlayVideoView.super.setDataSource(mCacheUrl, getPlayOffset(), null);
                return true;
            }
            if (mExOnErrorListener != null) {
                mExOnErrorListener.onError(mp, what, extra);
            }
            return false;
        }
    };

    public UrlPlayVideoView(PluginContext context) {
        super(context.getAppContext());
        // The parent only ever holds the inner listener; the override below just stores the
        // caller's listener.
        super.setOnErrorListener(mInnerOnErrorListener);
        Log.d(TAG, "UrlPlayer: " + VER);
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mExOnErrorListener = listener;
    }

    @Override
    public void setDataSource(String uri) {
        // These overloads give the parent the "url" field of a JSON string, or the string itself
        // when it is not JSON.
        super.setDataSource(parseUrl(uri));
    }

    @Override
    public void setDataSource(String uri, Map<String, String> headers) {
        super.setDataSource(parseUrl(uri), headers);
    }

    /**
     * Acts only when a table was parsed and the requested value is absent: above the last listed
     * resolution it becomes the last, otherwise the first. With resolutions [1, 3], a request for
     * 5 gives 3 and a request for 2 gives 1.
     */
    private void convertResolution() {
        if (!mResolutions.isEmpty() && !mUrls.containsKey(mCurrentResolution)) {
            if (mCurrentResolution > mResolutions.get(mResolutions.size() - 1)) {
                mCurrentResolution = mResolutions.get(mResolutions.size() - 1);
            } else {
                mCurrentResolution = mResolutions.get(0);
            }
        }
    }

    @Override
    public int getCurrentResolution() {
        // With no parsed table, 1 is reported whatever mCurrentResolution holds.
        if (mResolutions.isEmpty()) {
            return 1;
        } else {
            return mCurrentResolution;
        }
    }

    @Override
    public void setDataSource(String uri, int offset, Map<String, String> headers) {
        // Errors go through setError with what 3000 and one of the codes above as extra, and the
        // method returns without touching the player.
        if (TextUtils.isEmpty(uri)) {
            Log.e(TAG, "isEmpty(uri)");
            setError(3000, CODE_NULL_URI_EXCEPTION);
            return;
        }
        Log.d(TAG, "uri : " + uri);
        boolean isPrepare = false;
        String previousRealUrl = mRealUrl;
        if (!uri.startsWith("{")) {
            // A plain url or file path (an offline episode's file) is played as it is.
            mRealUrl = uri;
        }
        try {
            // A non-JSON uri throws here, after it was taken as the url above.
            JSONObject jsonObject = new JSONObject(uri);
            isPrepare = jsonObject.has("is_prepare") && jsonObject.getBoolean("is_prepare");
            // The table is parsed only on a prepare call or while it is still empty, so a later
            // non-prepare call with mUrls filled keeps the url chosen earlier. Without a "urls"
            // array, or with no entry for the chosen resolution, the top-level "url" is used; if
            // it is missing, this throws into the catch below.
            if (isPrepare || mUrls.isEmpty()) {
                parseUrls(jsonObject);
                convertResolution();
                UrlInfo urlInfo = mUrls.get(mCurrentResolution);
                mRealUrl = !mUrls.isEmpty() && urlInfo != null ? urlInfo.url : jsonObject.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON string that yielded no url leaves mRealUrl null, which the empty check below
            // reports as CODE_NULL_URL_EXCEPTION.
            if (uri.startsWith("{")) {
                mRealUrl = null;
            }
        }
        // A cache url belongs to one real url, so a changed url drops it and forces a new
        // prepare_cache.
        if (!TextUtils.equals(previousRealUrl, mRealUrl)) {
            mCacheUrl = null;
        }
        if (TextUtils.isEmpty(mRealUrl)) {
            setError(3000, CODE_NULL_URL_EXCEPTION);
            return;
        }
        Log.d(TAG, "OFFSET " + offset);
        setPlayOffset(offset);
        try {
            // A prepare call only starts caching in the background and announces
            // PLUGIN_PREPARE_URL_SUCCESS; nothing reaches the player until a later call. Otherwise
            // a missing cache url, for example while the background task is unfinished, is fetched
            // synchronously, and if that yields nothing the real url is played.
            if (isPrepare) {
                startCacheAsync();
                setInfo(PLUGIN_PREPARE_URL_SUCCESS, 0);
            } else {
                if (TextUtils.isEmpty(mCacheUrl)) {
                    Log.d(TAG, "Start cache .");
                    startCache();
                    Log.d(TAG, "end cache .");
                }
                if (TextUtils.isEmpty(mCacheUrl)) {
                    mCacheUrl = mRealUrl;
                }
                super.setDataSource(mCacheUrl, offset, headers);
            }
        } catch (Throwable throwable) {
            // Any failure here, including one from the host action, is reported as
            // CODE_HOST_RUN_ACTION_EXCEPTION instead of propagating.
            setError(3000, CODE_HOST_RUN_ACTION_EXCEPTION);
        }
    }

    /**
     * Clears both collections first, so a source without "urls" leaves them empty. Each entry
     * needs url, resolution and size, and one missing field aborts the parse with JSONException. A
     * repeated resolution keeps the last url in mUrls but appears twice in mResolutions.
     */
    private void parseUrls(JSONObject jsonObject) throws JSONException {
        mUrls.clear();
        mResolutions.clear();
        if (jsonObject.has("urls")) {
            JSONArray jsonArray = jsonObject.getJSONArray("urls");
            for (int i = 0; i < jsonArray.length(); i++) {
                UrlInfo urlInfo = new UrlInfo();
                JSONObject object = jsonArray.getJSONObject(i);
                urlInfo.url = object.getString("url");
                urlInfo.resolution = object.getInt("resolution");
                urlInfo.size = object.getLong("size");
                mUrls.put(urlInfo.resolution, urlInfo);
                mResolutions.add(urlInfo.resolution);
            }
        }
        Log.d(TAG, "parseUrls : " + mUrls.size());
    }

    @Override
    public List<Integer> getSupportedResolutions() {
        // Returns the field itself, so callers see later re-parses.
        return mResolutions;
    }

    private void setError(int what, int extra) {
        if (mOnErrorListener != null) {
            Log.e(TAG, "setError what:  " + what + "  extra:  " + extra);
            mOnErrorListener.onError(mMediaPlayer, what, extra);
        }
    }

    private void setInfo(int what, int extra) {
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(mMediaPlayer, what, extra);
        }
    }

    /**
     * Any parse failure, whether the string is not JSON or lacks "url", returns the string
     * unchanged.
     */
    private String parseUrl(String uri) {
        String url = uri;
        try {
            JSONObject jsonObject = new JSONObject(uri);
            url = jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void setResolution(int resolution) {
        Log.d(TAG, "setResolution : " + resolution);
        if (mCurrentResolution == resolution) {
            return;
        }
        mCurrentResolution = resolution;
        convertResolution();
        Log.d(TAG, "isPlaying() " + isPlaying());
        // With a table, the old cache is released, mRealUrl moves to the url of the adjusted
        // resolution, and caching restarts synchronously. The lookup finds an entry because
        // convertResolution just ran and mUrls and mResolutions are filled together.
        if (!mUrls.isEmpty()) {
            stopCache();
            mRealUrl = mUrls.get(mCurrentResolution).url;
            mCacheUrl = null;
            startCache();
        }
        if (isPlayingState()) {
            String url = TextUtils.isEmpty(mCacheUrl) ? mRealUrl : mCacheUrl;
            if (url.startsWith("file://")) {
                url = url.replace("file://", "");
            }
            changeDataSource(url, null);
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Releases the cache for mRealUrl while paused.
        stopCache();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Re-runs prepare_cache and replaces mCacheUrl with its result without restarting
        // playback.
        startCache();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Drops both listener references held by this object.
        mExOnErrorListener = null;
        mInnerOnErrorListener = null;
        Log.d(TAG, "onActivityDestroy");
    }

    @Override
    public Uri getUri() {
        // Reports the real url, not the cache url being played.
        return Uri.parse(mRealUrl);
    }

    private void startCache() {
        if (!TextUtils.isEmpty(mRealUrl)) {
            try {
                // a pending async prepare must not overwrite the cache url later
                if (mCacheTask != null && !mCacheTask.isCancelled()) {
                    mCacheTask.cancel(true);
                    mCacheTask = null;
                }
                // Runs the host action on the calling thread; if it throws, mCacheUrl keeps its
                // earlier value.
                mCacheUrl = (String) runVideoAction(
                        "prepare_cache", 0, Uri.parse(mRealUrl));
                Log.d(TAG, "cache url : " + mCacheUrl);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The background variant used by prepare calls; its result reaches mCacheUrl later through
     * CacheTask.
     */
    private void startCacheAsync() {
        if (!TextUtils.isEmpty(mRealUrl)) {
            mCacheTask = new CacheTask(this);
            mCacheTask.execute(mRealUrl);
        }
    }

    private void stopCache() {
        if (!TextUtils.isEmpty(mCacheUrl) && !TextUtils.isEmpty(mRealUrl)) {
            try {
                // Calls the same action with 1 and the url as a string, where startCache passes 0
                // and a Uri; it is skipped unless a cache url was obtained.
                runVideoAction("prepare_cache", 1, mRealUrl);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean supportPrepare() {
        return true;
    }

    /**
     * Holds the view weakly so a pending task does not keep it alive. The action runs off the main
     * thread, and onPostExecute stores the result on the main thread, unless the view is gone or
     * startCache cancelled the task.
     */
    static class CacheTask extends AsyncTask<String, Integer, String> {
        private WeakReference<UrlPlayVideoView> mPlayer;

        CacheTask(UrlPlayVideoView player) {
            mPlayer = new WeakReference<>(player);
        }

        @Override
        protected String doInBackground(String... params) {
            return mPlayer.get() != null ? (String) mPlayer.get().runVideoAction("prepare_cache", 0, Uri.parse(params[0])) : null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mPlayer.get() != null) {
                mPlayer.get().mCacheUrl = result;
            }
        }
    }

    /**
     * One entry of the "urls" array, keyed in mUrls by its resolution.
     */
    class UrlInfo {
        int resolution;
        long size;
        String url;
    }
}
