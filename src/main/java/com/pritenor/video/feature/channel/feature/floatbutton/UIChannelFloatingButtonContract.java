package com.pritenor.video.feature.channel.feature.floatbutton;

import com.pritenor.video.feature.channel.BaseContract;
import com.pritenor.video.feature.channel.BasePresenter;
import com.pritenor.video.feature.channel.BaseView;
import com.pritenor.video.framework.entity.BaseEntity;

/**
 * Contract between the channel floating button view and its presenter.
 */
public class UIChannelFloatingButtonContract implements BaseContract {
     /**
      * The view uses getRef to load the popup dialog for the same channel.
      */
     interface Presenter extends BasePresenter {
         /**
          * 获取当前ref
          * @return 当前ref
          */
        String getRef();
    }

    public interface View extends BaseView<Presenter> {
        /**
         * 是否红点消息数据拉取成功
         * @param show 是否展示
         * @param cover 封面图链接
         * @param animUrl 动图连接
         * @param target target
         * @param deepLink deepLink
         * @param entity 数据
         */
        void onShowBubble(boolean show, String cover, String animUrl, String target, String deepLink, BaseEntity entity);

        /**
         * 执行向下滑动动画
         */
        void animDownBubble();

        /**
         * 执行向上滑动动画
         */
        void animUpBubble();
    }
}
