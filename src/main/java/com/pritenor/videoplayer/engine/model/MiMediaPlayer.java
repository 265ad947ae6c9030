/*
 * Adapts a VLC-backed player, held through the ijk IMediaPlayer interface, to the app's own
 * IMediaPlayer. The constructor creates the inner player, and most methods pass straight through
 * to it. Each listener setter saves the app listener in a field and registers a fixed inner
 * adapter on the inner player. When an event fires, the adapter reads that field and reports this
 * wrapper, not the inner player, as the source. The inner player is assigned only in the
 * constructor, so every call goes to that one instance.
 */
package com.pritenor.videoplayer.engine.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pritenor.videoplayer.media.IMediaPlayer;

import java.io.IOException;
import java.util.Map;

import org.videolan.libvlc.VlcMediaPlayer;

public class MiMediaPlayer implements IMediaPlayer {
    /**
     * Assigned once in the constructor; all playback and listener calls are delegated to it.
     */
    private tv.danmaku.ijk.media.player.IMediaPlayer mediaPlayer;
    private static final String TAG = "MiMediaPlayer";

    /**
     * App-side listeners, one per event. Each stays null until its setter runs, and the matching
     * inner adapter skips the callback while it is null.
     */
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnPreparedListener onPreparedListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public MiMediaPlayer(Context context) {
        // A creation failure is logged and rethrown, so no adapter is returned without an inner
        // player.
        try {

            mediaPlayer = new VlcMediaPlayer(context);

            Log.d(TAG, "MiMediaPlayer: create success");
        }catch (Exception e){
            e.printStackTrace();

            Log.e(TAG, "MiMediaPlayer: create failed", e);
            // Wraps the failure in an unchecked IllegalStateException that carries the original
            // cause, so callers need no checked-exception handling.
            throw new IllegalStateException("MiMediaPlayer: create failed", e);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void changeDataSource(String dataSource, Map<String, String> params) {
        // Switches the inner player's source with the given parameters; the map is handed over as
        // is.
        mediaPlayer.changeDataSource(dataSource,params);
    }

    @Override
    public int getCurrentPosition() {
        // The inner player's long millisecond value is narrowed to int, which represents values up
        // to 2147483647 ms, about 24.8 days.
        return (int) mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) mediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoSarNum() {
        // If the inner player throws, 1 is returned, so a numerator of 1 over a denominator of 1
        // gives a square 1:1 pixel aspect.
        try {
            return mediaPlayer.getVideoSarNum();
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public int getVideoSarDen() {
        // Falls back to 1 on any exception, matching the fallback in getVideoSarNum.
        try {
            return mediaPlayer.getVideoSarDen();
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() throws IllegalStateException {
        mediaPlayer.pause();
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        mediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(path,headers);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        // The app listener is stored before the adapter is registered. Passing null keeps the
        // adapter installed, and the adapter then drops the updates.
        this.onBufferingUpdateListener = listener;
        mediaPlayer.setOnBufferingUpdateListener(
                innerOnBufferingUpdateListener);
    }

    /**
     * Initialized with the other instance fields before the constructor body runs, so it is
     * non-null by the time any setter registers it, even though it is declared below.
     */
    private  tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener innerOnBufferingUpdateListener=
            new tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(tv.danmaku.ijk.media.player.IMediaPlayer mp, int percent) {
                    if (onBufferingUpdateListener!=null){
                        // Forwards the percentage unchanged and replaces the inner player argument
                        // with this wrapper.
                        onBufferingUpdateListener.onBufferingUpdate(MiMediaPlayer.this,percent);
                    }
                }
            };



    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener=listener;
        // Every call re-registers the same inner adapter object, so repeated calls only change
        // which app listener it reports to.
        mediaPlayer.setOnCompletionListener(innerOnCompletionListener);
    }

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener innerOnCompletionListener=
            new tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                    if (onCompletionListener!=null){
                        onCompletionListener.onCompletion(MiMediaPlayer.this);
                    }
                }
            };


    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener=listener;
        mediaPlayer.setOnErrorListener(innerOnErrorListener);
    }

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener innerOnErrorListener=
            new tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
                    // Returns false when no app listener is set; otherwise the app listener's own
                    // result is passed back to the inner player.
                    return onErrorListener!=null && onErrorListener.onError(MiMediaPlayer.this, what, extra);
                }
            };

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener=listener;
        mediaPlayer.setOnInfoListener(innerOnInfoListener);
    }
    private tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener innerOnInfoListener=
            new tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
                    // Follows the same rule as the error adapter: false without an app listener,
                    // otherwise the listener's own result.
                    return onInfoListener!=null && onInfoListener.onInfo(MiMediaPlayer.this, what, extra);
                }
            };
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener=listener;
        mediaPlayer.setOnPreparedListener(innerOnPreparedListener);
    }

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener innerOnPreparedListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
            if (onPreparedListener!=null){
                // Reports readiness with this wrapper as the player, so app code can call back
                // into the wrapper's methods.
                onPreparedListener.onPrepared(MiMediaPlayer.this);
            }
        }
    };

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekCompleteListener=listener;
        mediaPlayer.setOnSeekCompleteListener(innerOnSeekCompleteListener);
    }

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener innerOnSeekCompleteListener=
            new tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                    if (onSeekCompleteListener!=null){
                        onSeekCompleteListener.onSeekComplete(MiMediaPlayer.this);
                    }
                }
            };


    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener=listener;
        mediaPlayer.setOnVideoSizeChangedListener(innerOnVideoSizeChangedListener);
    }

    private tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener innerOnVideoSizeChangedListener=
            new tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(tv.danmaku.ijk.media.player.IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    if (onVideoSizeChangedListener!=null){
                        // The sample aspect ratio values from the inner callback are dropped. App
                        // listeners receive only width and height and can query getVideoSarNum and
                        // getVideoSarDen instead.
                        onVideoSizeChangedListener.onVideoSizeChanged(MiMediaPlayer.this, width, height);
                    }
                }
            };

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void start() throws IllegalStateException {
        mediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        mediaPlayer.stop();
    }

    @Override
    public boolean setPlayRatio(float ratio) {
        // Passes the ratio to the inner player's setSpeed; the method returns true on every call
        // that does not throw.
        mediaPlayer.setSpeed(ratio);
        return true;
    }

    @Override
    public float getCurrentRatio() {
        // Reads the speed back from the inner player, so it reflects the last setPlayRatio value
        // as the inner player holds it.
        return mediaPlayer.getSpeed();
    }
}
