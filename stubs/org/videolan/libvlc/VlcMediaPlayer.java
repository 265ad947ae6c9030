// Stand-in for the libVLC-based player engine (a renderer, not rebuilt). It draws nothing, but it
// walks the states the app's players expect from the source it is given: prepare (an error for a
// missing local file), prepared with the duration and video size read from an MP4 file's header,
// the first-frame info on start, a position that advances with the clock and the speed while
// started, pause, seek, and completion at the end (or a restart when looping). A network source
// is not opened here, so its length is unknown (0) and it plays on until stopped.
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VlcMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_INFO_FIRST_PIC_DISPLAY = 100001;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, END }

    private final Context mContext;
    private final Handler mHandler;
    private State mState = State.IDLE;
    private Uri mUri;
    private long mDuration;
    private int mWidth;
    private int mHeight;
    private long mBasePosition;
    private long mStartClock;
    private float mSpeed = 1f;
    private boolean mLooping;
    private boolean mFirstFrameShown;
    private boolean mLocalSource;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    private final Runnable mReachedEnd = new Runnable() {
        @Override
        public void run() {
            if (mLooping) {
                mBasePosition = 0;
                mStartClock = SystemClock.uptimeMillis();
                scheduleCompletion();
            } else {
                mBasePosition = mDuration;
                mState = State.COMPLETED;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(VlcMediaPlayer.this);
                }
            }
        }
    };

    public VlcMediaPlayer(Context context) {
        mContext = context;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void setDataSource(String path) throws IOException {
        setDataSource(mContext, Uri.parse(path));
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        setDataSource(mContext, Uri.parse(path));
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (mState != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + mState);
        }
        mUri = uri;
        mState = State.INITIALIZED;
    }

    @Override
    public void changeDataSource(String path, Map<String, String> headers) {
        mUri = Uri.parse(path);
        int oldWidth = mWidth;
        int oldHeight = mHeight;
        if (probe() && (mWidth != oldWidth || mHeight != oldHeight)) {
            postVideoSize();
        }
        scheduleCompletion();
    }

    @Override
    public void prepare() throws IOException {
        if (mState != State.INITIALIZED && mState != State.STOPPED) {
            throw new IllegalStateException("prepare in state " + mState);
        }
        if (!probe()) {
            mState = State.ERROR;
            throw new IOException("cannot open " + mUri);
        }
        prepared();
    }

    @Override
    public void prepareAsync() {
        if (mState != State.INITIALIZED && mState != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + mState);
        }
        mState = State.PREPARING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != State.PREPARING) {
                    return;
                }
                if (probe()) {
                    prepared();
                } else {
                    error(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
            }
        });
    }

    private void prepared() {
        mState = State.PREPARED;
        mBasePosition = 0;
        postVideoSize();
        final boolean local = mLocalSource;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // a local file is all there at once
                if (local && mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(VlcMediaPlayer.this, 100);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(VlcMediaPlayer.this);
                }
            }
        });
    }

    private void postVideoSize() {
        final int width = mWidth;
        final int height = mHeight;
        if (width <= 0 || height <= 0) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(VlcMediaPlayer.this, width, height, 1, 1);
                }
            }
        });
    }

    private void error(int what, int extra) {
        mState = State.ERROR;
        mHandler.removeCallbacks(mReachedEnd);
        boolean handled = mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
        if (!handled && mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    /** Opens the source's metadata; false when a local source cannot be found. */
    private boolean probe() {
        mDuration = 0;
        mWidth = 0;
        mHeight = 0;
        mLocalSource = false;
        if (mUri == null) {
            return false;
        }
        String scheme = mUri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(mUri.getPath());
            if (!file.isFile()) {
                return false;
            }
            mLocalSource = true;
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                readBoxes(in, 0, in.length());
            } catch (IOException e) {
                // not an MP4 file: its length and size stay unknown
            }
            return true;
        }
        // A content source is only checked to be openable here. Its duration and video size are
        // never read, so they stay 0, whereas a real player reads them from the stream's metadata.
        if ("content".equals(scheme)) {
            try (ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(mUri, "r")) {
                return fd != null;
            } catch (IOException | SecurityException e) {
                return false;
            }
        }
        return true;
    }

    /** Reads the movie duration (mvhd) and the first track size (tkhd) of an MP4 file. */
    private void readBoxes(RandomAccessFile in, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, StandardCharsets.US_ASCII);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return;
            }
            if ("moov".equals(name) || "trak".equals(name)) {
                readBoxes(in, pos + header, pos + size);
            } else if ("mvhd".equals(name)) {
                boolean version1 = in.readUnsignedByte() == 1;
                in.skipBytes(3 + (version1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (timescale > 0) {
                    mDuration = duration * 1000 / timescale;
                }
            } else if ("tkhd".equals(name) && mWidth == 0) {
                boolean version1 = in.readUnsignedByte() == 1;
                in.skipBytes(3 + (version1 ? 32 : 20) + 52);
                mWidth = in.readInt() >>> 16;
                mHeight = in.readInt() >>> 16;
            }
            pos += size;
        }
    }

    @Override
    public void start() {
        if (mState == State.COMPLETED) {
            mBasePosition = 0;
        } else if (mState != State.PREPARED && mState != State.PAUSED && mState != State.STARTED) {
            throw new IllegalStateException("start in state " + mState);
        }
        if (mState != State.STARTED) {
            mStartClock = SystemClock.uptimeMillis();
            mState = State.STARTED;
        }
        if (!mFirstFrameShown) {
            mFirstFrameShown = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(VlcMediaPlayer.this, MEDIA_INFO_FIRST_PIC_DISPLAY, 0);
                    }
                }
            });
        }
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mReachedEnd);
        if (mState == State.STARTED && mDuration > 0) {
            mHandler.postDelayed(mReachedEnd, (long) ((mDuration - getCurrentPosition()) / mSpeed));
        }
    }

    @Override
    public void pause() {
        if (mState == State.STARTED) {
            mBasePosition = getCurrentPosition();
            mState = State.PAUSED;
            mHandler.removeCallbacks(mReachedEnd);
        }
    }

    @Override
    public void stop() {
        mBasePosition = getCurrentPosition();
        mState = State.STOPPED;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mState = State.IDLE;
        mUri = null;
        mDuration = 0;
        mWidth = 0;
        mHeight = 0;
        mBasePosition = 0;
        mFirstFrameShown = false;
    }

    @Override
    public void release() {
        reset();
        mState = State.END;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public void seekTo(long msec) {
        long position = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mBasePosition = position;
        mStartClock = SystemClock.uptimeMillis();
        if (mState == State.COMPLETED) {
            mState = State.PAUSED;
        }
        scheduleCompletion();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(VlcMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return mState == State.STARTED;
    }

    @Override
    public long getCurrentPosition() {
        if (mState != State.STARTED) {
            return mBasePosition;
        }
        long position = mBasePosition + (long) ((SystemClock.uptimeMillis() - mStartClock) * mSpeed);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public int getVideoWidth() {
        return mWidth;
    }

    @Override
    public int getVideoHeight() {
        return mHeight;
    }

    /**
     * Always 1 in this stub, unlike a real player, which reports the stream's sample aspect ratio.
     * Video with non-square pixels is therefore treated as square.
     */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        mBasePosition = getCurrentPosition();
        mStartClock = SystemClock.uptimeMillis();
        mSpeed = speed;
        scheduleCompletion();
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Ignored in this stub: no audio is played, so the volume has no effect, whereas a real player
     * applies it to its audio output.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /**
     * Ignored in this stub, so the screen is not kept on during playback, unlike Android's
     * MediaPlayer, which keeps it on while playing when it has a display.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * Ignored in this stub: nothing is rendered into the holder's surface, whereas a real player
     * draws its video frames there.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * Ignored in this stub, like setDisplay: no frame ever reaches this surface, whereas a real
     * player renders its video into it.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
