/*
 * Abstract base for loaders that turn an episode list into playable URIs. It keeps the episode
 * list, the URI now playing, the listener for load results and the pending network call.
 * Subclasses implement loadEpisode and report back through OnUriLoadedListener, while the
 * navigation helpers map the playing ci to a list position.
 */
package com.pritenor.videoplayer.engine;

import com.pritenor.video.common.model.PlaySource;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.Episode;
import com.pritenor.videoplayer.main.IAutoSwitchSourceListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;

/**
 * 视频链接加载器。
 * 负责具体链接对象的加载工作。
 */
public abstract class UriLoader {

    /**
     * 没有相应的剧集
     */
    public static final int ERROR_NO_EPISODE = 9001;

    /**
     * 错误的播放源
     */
    public static final int ERROR_WRONG_PLAY_SOURCE = 9002;


    /**
     * The pending play request, which cancel() stops.
     */
    public Call<PlaySource> loadEpisodeCall;

    /**
     * Copy-on-write, so iteration in the navigation helpers is not disturbed by a concurrent
     * setData. The field is public and not final, which is why the helpers also check it for null.
     */
    public List<Episode> mEpisodeList = new CopyOnWriteArrayList<>();

    public OnUriLoadedListener mUriLoadListener;

    // 当前播放的播放对象
    public BaseUri mPlayingUri;

    protected WeakReference<IAutoSwitchSourceListener> mListenerWeakReference;

    public void setPlayingUri(BaseUri uri) {
        mPlayingUri = uri;
    }

    public BaseUri getPlayingUri() {
        return mPlayingUri;
    }


    public void setData(List<Episode> episodes) {
        mEpisodeList.clear();
        if (episodes != null) {
            mEpisodeList.addAll(episodes);
        }
    }


    public boolean isEmpty() {
        return mEpisodeList == null || mEpisodeList.isEmpty();
    }

    public int getSize() {
        return isEmpty() ? 0 : mEpisodeList.size();
    }

    public List<Episode> getEpisodeList() {
        return mEpisodeList;
    }

    public boolean canSelectCi() {
        if (mEpisodeList == null) {
            return false;
        }

        return mEpisodeList.size() > 1;
    }

    /**
     * Returns the list position of the episode with this ci, or 0 when the list is empty or no
     * episode matches, so an unknown ci looks like the first episode. Example: cis [5, 6, 7] give
     * 1 for ci 6 and 0 for ci 9.
     */
    public int episode2Index(int episode) {
        if (mEpisodeList == null || mEpisodeList.size() == 0) {
            return 0;
        }

        int index = 0;
        for (Episode ep : mEpisodeList) {
            if (ep.getCi() == episode) {
                return index;
            }
            index++;
        }
        if (index >= mEpisodeList.size()) {
            index = 0;
        }
        return index;
    }


    /**
     * Needs a playing URI and at least two episodes. Returns true when the playing position is not
     * the last one.
     */
    public boolean hasNext() {
        if (mPlayingUri == null || mEpisodeList == null || mEpisodeList.size() <= 1) {
            return false;
        }

        int index = episode2Index(mPlayingUri.getCi());
        return mEpisodeList.size() > index + 1;
    }


    public boolean hasPrevious() {
        if (mPlayingUri == null || mEpisodeList == null || mEpisodeList.size() <= 1) {
            return false;
        }

        int index = episode2Index(mPlayingUri.getCi());
        return index - 1 >= 0;
    }


    /**
     * 获取下一集
     *
     * @return index, -1表示没有下一集
     */
    public int getNextEpisode() {
        // Returns a list position, not a ci. OnlineVideoInfoManager overrides this to return a ci
        // instead.
        if (hasNext()) {
            int cur = episode2Index(mPlayingUri.getCi());
            return cur + 1;
        }

        return -1;
    }

    /**
     * 获取上一集
     *
     * @return index, -1表示没有上一集
     */
    public int getPreviousEpisode() {
        if (hasPrevious()) {
            int cur = episode2Index(mPlayingUri.getCi());
            return cur - 1;
        }

        return -1;
    }


    public void cancel() {
        if (loadEpisodeCall != null) {
            loadEpisodeCall.cancel();
        }
    }

    public abstract void loadEpisode(int episode, OnUriLoadedListener listener);

    /**
     * Results of loadEpisode: either the loaded URI with its episode number, or an error code such
     * as ERROR_NO_EPISODE.
     */
    public interface OnUriLoadedListener {
        void onUriLoaded(int episode, BaseUri uri);

        void onUriLoadError(int error);
    }

    /**
     * Held weakly so the loader does not keep the listener alive. A null argument leaves the
     * previous reference in place.
     */
    public void setAutoSwitchCpListener(IAutoSwitchSourceListener listener) {
        if (listener != null) {
            mListenerWeakReference = new WeakReference<>(listener);
        }
    }

}
