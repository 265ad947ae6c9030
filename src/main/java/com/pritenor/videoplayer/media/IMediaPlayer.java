/*
 * Declares a media player contract: register listeners, set a data source from a path or a Context
 * and Uri with optional headers, attach a SurfaceHolder or Surface, prepare, then start, pause,
 * stop, seek, reset and release. Events arrive through nested listener interfaces, each handing
 * back the IMediaPlayer that raised it. Besides playback it exposes video size, position,
 * duration, a play ratio, volume and looping.
 */
package com.pritenor.videoplayer.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public interface IMediaPlayer {
    int MEDIA_ERROR_UNKNOWN = 1;
    
    void setOnCompletionListener(OnCompletionListener l);
    void setOnPreparedListener(OnPreparedListener l);
    void setOnErrorListener(OnErrorListener l);
    
    void setOnBufferingUpdateListener(OnBufferingUpdateListener l);
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
    void setOnInfoListener(OnInfoListener l);
    
    /**
     * Four overloads take either a path string or a Context and Uri, each optionally with a header
     * map; all declare the same four exceptions.
     */
    void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(String path, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri) 
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) 
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
    
    void setDisplay(SurfaceHolder h);
    
    void setSurface(Surface surface);
    
    /**
     * prepare also declares IOException, while prepareAsync declares only IllegalStateException.
     */
    void prepare() throws IOException, IllegalStateException;
    void prepareAsync() throws IllegalStateException;
    
    void start() throws IllegalStateException;
    void stop() throws IllegalStateException;
    void pause() throws IllegalStateException;
    
    void setScreenOnWhilePlaying(boolean screenOn);
    
    int getVideoWidth();
    int getVideoHeight();
    
    boolean isPlaying();
    int getCurrentPosition();
    int getDuration();
    float getCurrentRatio();
    /**
     * Unlike the other setters, setting the ratio returns a boolean.
     */
    boolean setPlayRatio(float ratio);
    
    void seekTo(int msec) throws IllegalStateException;
    
    void reset();
    void release();
    
    void setVolume(float leftVolume, float rightVolume);
    void setLooping(boolean looping);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
    
    /**
     * This and OnInfoListener return a boolean; the other listener callbacks return void.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
    
    interface OnCompletionListener { 
        void onCompletion(IMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
    
    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }
    
    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
    
    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }
    
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
    
    /**
     * Unlike the setDataSource overloads, changeDataSource declares no checked exceptions and
     * takes a URL string with headers.
     */
    void changeDataSource(String url, Map<String, String> headers);

    public int getVideoSarNum();
    public int getVideoSarDen();
}
