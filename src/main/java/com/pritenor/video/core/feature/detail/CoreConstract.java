/*
 * Declares the contract between the long-video detail screen and its presenter: the presenter
 * loads detail data by URL and pushes results or failures to the view through the View callbacks.
 */
package com.pritenor.video.core.feature.detail;

import android.content.Context;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.feature.detail.entity.EpisodeSummaryEntity;

import java.util.List;

/**
 * 长视频播业务的Constract
 */
public class CoreConstract {

    /**
     * Callbacks the presenter uses to hand results to the screen; getContext supplies a Context.
     */
    public interface View {

        void loadDetailFail(boolean canNext);

        void setMedia(MediaData.Media media);

        void setDetail(DetailEntity result, boolean canNext);

        void refreshVideoAboutList(List<FeedRowEntity> rows, int page);

        void refreshFocusList(List<MediaData.Episode> episodeList);

        void refreshEpisodeSummary(List<EpisodeSummaryEntity.Summary> listItems);

        Context getContext();
    }

    /**
     * Adds a no-network error callback, separate from loadDetailFail.
     */
    public interface ExtentView extends View {
        /**
         * 请求网络错误
         */
        void showNoNetError();
    }

    public interface Presenter {

        void getLongVideoDetail(String url, boolean recommendlist);

        /**
         * Lifecycle end hook for the presenter.
         */
        void onDestroy();
    }
}
