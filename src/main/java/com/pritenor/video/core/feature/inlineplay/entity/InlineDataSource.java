/*
 * Holds what an inline player needs: the URI to play and a list of feed rows. The list object is
 * created once and never replaced. The setter copies into it, so any reference taken from
 * getRecommEntityList sees later updates.
 */
package com.pritenor.video.core.feature.inlineplay.entity;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.videoplayer.engine.model.OnlineUri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InlineDataSource {

    /**
     * 播放的url
     */
    private OnlineUri mOnlineUri;


    /**
     * 短视频列表
     */
    private List<FeedRowEntity> mRecommEntityList = new CopyOnWriteArrayList<>();

    public OnlineUri getOnlineUri() {
        return mOnlineUri;
    }

    public void setOnlineUri(OnlineUri mOnlineUri) {
        this.mOnlineUri = mOnlineUri;
    }

    public List<FeedRowEntity> getRecommEntityList() {
        return mRecommEntityList;
    }

    public void setRecommEntityList(List<FeedRowEntity> list) {
        // Passing the held list itself returns early. Without this check, clear would empty the
        // source before addAll copied it. A null argument just empties the list.
        if (list == this.mRecommEntityList) return;
        this.mRecommEntityList.clear();
        if (list != null) {
            this.mRecommEntityList.addAll(list);
        }
    }

    public boolean isRecommListEmpty() {
        return (mRecommEntityList == null || mRecommEntityList.isEmpty());
    }

    /**
     * Selection needs at least two rows, whereas canPlayNext accepts a single row.
     */
    public boolean canSelectCi() {
        if (mRecommEntityList == null) return false;
        return mRecommEntityList.size() > 1;
    }

    public boolean canPlayNext() {
        if (mRecommEntityList == null) return false;
        return mRecommEntityList.size() >= 1;
    }

}
