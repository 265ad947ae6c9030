/*
 * Pairs the channel page view and presenter. The presenter takes requests for the first page, a
 * refresh and more items. The view receives the resulting channel data or an error notice, and
 * supplies its Context.
 */
package com.pritenor.video.feature.channel;

import android.content.Context;

import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.ChannelPageEntity;

/**
 * 横向频道页面MVP的约定文件
 */

public class ChannelPageContract implements BaseContract{
    interface View extends BaseView<Presenter> {
        void updateChannelPage(ChannelEntity channelEntity, ChannelPageEntity channelPageEntity);
        void updateChannelPageError();
        void onRequestFeedListMore(ChannelEntity channelEntity);

        void onRequestFeedListRefresh(ChannelEntity channelEntity);

        Context getContext();
    }

    interface Presenter extends BasePresenter {
        void requestChannelPageData(String ref, String entityId, boolean checkLoccal);
        void requestFeedListMore(String ref);
        void requestRefreshList(String mRef, String entityId, boolean checkLocal);
    }
}
