/*
 * Plays online URIs on the shared video view and keeps their play history. onPlay sends an
 * OnlineUri either to a plugin SDK, when playNeedPlugin accepts it, or to its direct URL, and then
 * clears the cached clip entry. Saving hands a SavePlayHistoryTask to AsyncTaskUtils.exeIOTask.
 * For clips and trailers that task writes the position back into mPlayHistoryEntry instead of the
 * history manager. onLoadPlayHistoryOffset reads that cached entry first when its vid matches the
 * current media id, and otherwise asks the manager. Episode switching loads a new URI through the
 * video info loader and makes it current before the proxy plays it.
 */
package com.pritenor.videoplayer.engine;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.videoplayer.common.PlayerHelper;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.videoview.IVideoView;
import com.pritenor.videoplayer.videoview.VideoViewContainer;
import com.pritenor.videoplayer.videoview.VideoViewFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * OnlinePlayContext
 * base play context for online video players
 */
public abstract class OnlinePlayContext extends VideoPlayContext {

    private static final String TAG = "OnlinePlayContext";

    // current cp of player
    protected String mCurrentCp;

    // 精选视频的播放记录（vid 与 offset）
    private PlayHistoryEntry mPlayHistoryEntry;

    public OnlinePlayContext(Context context, FrameLayout anchor) {
        super(context, anchor);
    }

    @Override
    protected void onPlay(BaseUri uri) {
        super.onPlay(uri);

        LogUtils.i(TAG, "play uri:" + getUri());

        // The do/while(false) lets each play path break out early, so the history entry reset
        // after the loop still runs in every case.
        do {
            // Non-online URIs get no data source here.
            if (!(uri instanceof OnlineUri)) {
                break;
            }

            OnlineUri currentUri = (OnlineUri) uri;

            // mCurrentCp keeps the source of the last online URI played and is left unchanged for
            // non-online URIs.
            mCurrentCp = currentUri.getSource();
            mVideoView.setResolution(currentUri.getResolution());

            // play video by sdk
            if (playNeedPlugin(currentUri)) {
                LogUtils.i(TAG, "play by SDK");
                // For SDK playback the URI's offset is passed as the episode argument, and the
                // third argument is null.
                int episode = currentUri.getOffset();
                mVideoView.setDataSource(currentUri.getSdkInfo(), episode, null);
                break;
            }

            // play video by direct url
            if (uri.getUri() != null) {
                // Direct playback hands the URI string to the video view.
                LogUtils.i(TAG, "play direct");
                LogUtils.i(TAG, uri.getUri().toString());
                mVideoView.setDataSource(uri.getUri().toString());
            } else {
                // With no URI only an error is logged, and the view gets no data source.
                LogUtils.e(TAG, "OnlinePlayContext onPlay failed! uri.getUri() == null");
            }

        } while(false);
        // Clearing the cached clip entry stops a new play from reusing the previous clip's offset;
        // a later save task can set it again.
        mPlayHistoryEntry = null;
    }

    @Override
    public void onVideoSwitchEpisode(final VideoProxy proxy, int episode) {
        // On success the listener makes the loaded URI current and plays it through the given
        // proxy. On failure the proxy shows the error code and the current URI is kept.
        getVideoInfoLoader().loadEpisode(episode, new UriLoader.OnUriLoadedListener() {
            @Override
            public void onUriLoaded(int video, BaseUri uri) {
                LogUtils.d(TAG, "onVideoSwitchEpisode onUriLoaded: " + uri);
                // First update context uri, then start play.
                onNewUri(uri);
                proxy.playUri(uri);
            }

            @Override
            public void onUriLoadError(int errorCode) {
                proxy.showPlayError(errorCode);
            }

        });
    }

    @Override
    protected void onSavePlayHistory(PlayHistoryManager manager, boolean playCompleted) {
        // The uri, cached clip entry and video view are captured at this call, so the task saves
        // what was current now even if the context moves on.
        AsyncTaskUtils.exeIOTask(new SavePlayHistoryTask(playCompleted, manager, getUri(), mPlayHistoryEntry, mVideoView, this));

    }

    @Override
    protected int onLoadPlayHistoryOffset(PlayHistoryManager manager) {
        LogUtils.d(TAG, "onLoadPlayHistoryOffset: ");

        BaseUri uri = getUri();
        // With no current URI playback starts from zero.
        if (uri == null) {
            return 0;
        }

        if (uri instanceof OnlineUri) {
            // 精选播放完毕则不使用其offset
            if (mPlayHistoryEntry != null && TextUtils.equals(mPlayHistoryEntry.getVid(),
                    ((OnlineUri) uri).getMediaId())) {
                LogUtils.d(TAG, "load history from mPlayHistoryEntry .");
                if (mPlayHistoryEntry.getOffset() == mPlayHistoryEntry.getDuration()) {
                    return 0;
                }
                // Otherwise the cached offset is returned as is; for example, offset 42000 with
                // duration 90000 resumes at 42000.
                return mPlayHistoryEntry.getOffset();
            } else {
                // Any other media takes its offset from the record stored in the manager.
                return manager.queryHistoryOffsetByVid(((OnlineUri)uri).getMediaId());
            }
        }
        // Non-online URIs have no vid to look up.
        return 0;
    }

    /**
     * Holds the view and context only weakly, so a pending save does not keep a released player
     * reachable.
     */
    private static class SavePlayHistoryTask implements Runnable {
        // true: complete play, false: not complete
        private boolean mPlayCompleted;
        private PlayHistoryManager mPlayMgr;
        private BaseUri mUri;
        /**
         * Starts as the context's cached entry; the clip branch replaces it with a fresh one.
         */
        private PlayHistoryEntry mPe;
        private WeakReference<IVideoView> mVideoViewWr;
        private WeakReference<OnlinePlayContext> mContextRef;

        public SavePlayHistoryTask(boolean mPlayCompleted, PlayHistoryManager playMgr, BaseUri uri, PlayHistoryEntry pe, IVideoView videoView, OnlinePlayContext context) {
            this.mPlayCompleted = mPlayCompleted;
            this.mPlayMgr = playMgr;
            this.mUri = uri;
            this.mPe = pe;
            this.mVideoViewWr = new WeakReference<IVideoView>(videoView);
            this.mContextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "OnlinePlayContextonSavePlayHistory:playCompleted  " + mPlayCompleted);

            if (mUri == null) {
                return;
            }


            // Only OnlineUri values are recorded; other kinds end the task without saving.
            if (mUri instanceof OnlineUri) {
                OnlineUri onlineUri = ((OnlineUri) mUri);

                // 非h5播放且videoview已释放时不保存播放记录
                if(!onlineUri.getPlayInfo().h5_preferred && mVideoViewWr.get() == null){
                    return;
                }

                // Past this point an H5-preferred URI can go on with no view, and then the entry
                // below gets no duration or offset.
                LogUtils.d(TAG, "OnlinePlayContext, onlineuri: " + onlineUri.toString());

                // 播放精选视频，将精选的offset以及vid记录在一个变量中
                if("type_clip".equals(onlineUri.getEpisodeType()) || "type_trailer".equals(onlineUri.getEpisodeType())) {
                    // The clip position is cached only while the view exists; either way, clips
                    // and trailers never reach the history manager.
                    if (mVideoViewWr.get() != null) {
                        mPe = new PlayHistoryEntry();
                        mPe.setOffset(mVideoViewWr.get().getCurrentPosition());
                        mPe.setVid(onlineUri.getMediaId());
                        // Writing the context field from this task is how onLoadPlayHistoryOffset
                        // later sees the clip position.
                        OnlinePlayContext context = mContextRef.get();
                        if (context != null) {
                            context.mPlayHistoryEntry = mPe;
                        }
                        LogUtils.d(TAG, "save history in mPlayHistoryEntry .");
                    }
                    return;
                }

                Map<String, String> extra = onlineUri.getExtra();

                // When PlayerHelper.isXiGua reports true, the URI gets no history entry.
                if (PlayerHelper.isXiGua(onlineUri)) {
                    return;
                }

                // An existing record for the vid is updated in place, so fields not set below keep
                // their stored values.
                PlayHistoryEntry pe = mPlayMgr.queryPlayHistoryByVid(onlineUri.getMediaId());
                if (pe == null) {
                    pe = new PlayHistoryEntry();
                }

                pe.setEid(onlineUri.getGroupMediaId());
                pe.setVid(onlineUri.getMediaId());
                if (onlineUri.getUri() != null) {
                    pe.setVideo_uri(onlineUri.getUri().toString());
                }

                pe.setTitle(onlineUri.getTitle());


                // The title fills both title and sub title, and the sub value is the URI's ci.
                pe.setSub_title(onlineUri.getTitle());
                pe.setSub_value(mUri.getCi());

                // Missing or unparsable counts become 0 through the default passed to
                // FormatUtils.parseInt.
                pe.setUpdate_num(FormatUtils.parseInt(extra.get("update_num"), 0));
                pe.setTotal_num(FormatUtils.parseInt(extra.get("total_num"), 0));
                pe.setUpdate_date(extra.get("update_date"));

                String category = extra.get("category");
                // 短视频来源的播放记录以mini类别保存
                if (null != mContextRef.get() && PlayerHelper.isShortSource(mContextRef.get())) {
                    category = "mini";
                }
                pe.setCategory(category);
                pe.setPoster(extra.get("poster"));

                String ref = extra.get("ref");
                // Empty or missing ref falls back to "midavia".
                if (TextUtils.isEmpty(ref)) {
                    pe.setRef("midavia");
                } else {
                    pe.setRef(ref);
                }

                // 直播不保存播放历史
                if ("mi_live".equals(pe.getCategory())) {
                    // The check reads the category after the mini override, so a short-source URI
                    // whose extra says mi_live is stored as mini.
                    return;
                }
                pe.setResolution(String.valueOf(onlineUri.getResolution()));
                pe.setCp(onlineUri.getSource());
                pe.setPlayComplete(mPlayCompleted);
                // Duration and position come from the view only while it exists; otherwise the
                // queried record's values stay.
                if (mVideoViewWr.get() != null) {
                    pe.setDuration(mVideoViewWr.get().getDuration());
                    pe.setOffset(mVideoViewWr.get().getCurrentPosition());
                }


                // The record is written through the manager on this IO task.
                mPlayMgr.savePlayPosition(pe);
            }
        }
    }

    @Override
    public VideoViewFactory getVideoViewFactory(BaseUri uri) {
        // Callers must pass an OnlineUri; the cast throws ClassCastException for any other
        // BaseUri.
        return new OnlineVideoViewFactory((OnlineUri)uri);
    }

    /**
     * Builds the view per activity: a plugin view chosen by the URI's plugin id, wrapped in a
     * VideoViewContainer together with the URI's source.
     */
    public static class OnlineVideoViewFactory extends VideoViewFactory {
        private OnlineUri mUri;

        public OnlineVideoViewFactory(OnlineUri uri) {
            mUri = uri;
        }

        @Override
        public IVideoView create(Activity activity) {
            IVideoView pluginVideo = createPluginVideoView(activity, mUri.getPluginId());
            return new VideoViewContainer(activity, mUri.getSource(), pluginVideo);
        }
    }


    /**
     * Check if a url needs specific plugin to play.
     *
     * @return true if the uri has sdk info and sdk play is not disabled
     */
    public static boolean playNeedPlugin(OnlineUri uri) {
        // A null URI, empty SDK info or a set sdkdisable flag sends playback to the direct URL
        // path in onPlay.
        return null != uri
                && (!TextUtils.isEmpty(uri.getSdkInfo()))
                && !uri.getSdkdisable();
    }
}
