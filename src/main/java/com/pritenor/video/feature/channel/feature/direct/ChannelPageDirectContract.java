/*
 * Defines the two sides of the channel-page redirect: the presenter decides where to go, and the
 * view opens either the channel page or the detail page with the same action and link.
 */
package com.pritenor.video.feature.channel.feature.direct;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.feature.channel.BaseContract;
import com.pritenor.video.feature.channel.BasePresenter;
import com.pritenor.video.feature.channel.BaseView;

/**
 * 频道页直跳首页契约类
 */
public class ChannelPageDirectContract implements BaseContract {
    public interface Presenter extends BasePresenter {
        void detachView();
    }

    public interface View extends BaseView<Presenter> {
        void enterChannelPage(String action, LinkEntity linkEntity);
        void enterDetailPage(String action, LinkEntity linkEntity);
    }
}
