/*
 * Contract between the channel pop-up view and its presenter. The presenter loads a channel's data
 * and records show and click statistics. The view gets one callback per slot (logo, button, three
 * pictures), each with an image URL, a link target, a deep link and the entity used for
 * statistics.
 */
package com.pritenor.video.feature.channel.feature.popup;

import com.pritenor.video.feature.channel.BaseContract;
import com.pritenor.video.feature.channel.BasePresenter;
import com.pritenor.video.feature.channel.BaseView;
import com.pritenor.video.framework.entity.BaseEntity;

public interface UIChannelPagePopUpContract extends BaseContract{

    interface View extends BaseView<Presenter> {
        void onInitLogo(String url, String target, String deepLink, BaseEntity baseEntity);


        /**
         * Only the button also receives a title, which the view shows as text when the URL is
         * empty.
         */
        void onInitButton(String url, String title, String target, String deepLink,BaseEntity baseEntity);

        void onInitPicOne(String url,String target, String deepLink, BaseEntity baseEntity);

        void onInitPicTwo(String url,String target, String deepLink, BaseEntity baseEntity);

        void onInitPicThree(String url,String target, String deepLink, BaseEntity baseEntity);
    }

    interface Presenter extends BasePresenter {
         void requestChannelDialogData(String channelId);

         void statisticActionShow(BaseEntity baseEntity);

         void statisticActionClick(String target);
    }
}
