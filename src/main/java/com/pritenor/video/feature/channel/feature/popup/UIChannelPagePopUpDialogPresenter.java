/*
 * Fetches one channel's pop-up data through the repository and picks five items from a fixed
 * position in the response. It hands each item to the view with its image, its target and a deep
 * link parsed from that target. The view then calls back into the presenter to record show events,
 * which force the show percent to 100, and click events keyed by target. Presenter and view are
 * bound in the constructor, so the view holds its presenter before any data can arrive.
 */
package com.pritenor.video.feature.channel.feature.popup;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.entity.ChannelCardEntity;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.feature.channel.data.IRequestEntityListener;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils;

public class UIChannelPagePopUpDialogPresenter implements UIChannelPagePopUpContract.Presenter {

    private UIChannelPagePopUpContract.View mView;
    private UIChannelPagePopUpDialogRepository mRepository;

    /**
     * Registers itself on the view before creating the repository; the view's setter casts to this
     * concrete class.
     */
    public UIChannelPagePopUpDialogPresenter(UIChannelPagePopUpContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mRepository = new UIChannelPagePopUpDialogRepository();
    }

    @Override
    public void requestChannelDialogData(String channelId) {
        mRepository.requestChannelPageDialog(channelId, new IRequestEntityListener() {
            @Override
            public void onSuccess(ChannelEntity entity) {
                if (entity != null) {
                    // The response must hold at least two cards. Item rows 0 to 4 of the second
                    // card supply the logo, the button and pictures one to three, each taken from
                    // the first entry of its row, and a smaller structure makes these lookups
                    // fail.
                    ChannelCardEntity channelCardEntity = entity.getChannelCardsEntity().get(1);
                    TinyCardEntity unLoginLogo = channelCardEntity.getCardItemEntities().get(0).get(0);
                    TinyCardEntity unLoginHomePage = channelCardEntity.getCardItemEntities().get(1).get(0);
                    TinyCardEntity unLoginPicOne = channelCardEntity.getCardItemEntities().get(2).get(0);
                    TinyCardEntity unLoginPicTwo = channelCardEntity.getCardItemEntities().get(3).get(0);
                    TinyCardEntity unLoginPicThree = channelCardEntity.getCardItemEntities().get(4).get(0);
                    mView.onInitLogo(unLoginLogo.getImageUrl(), unLoginLogo.getTarget(), retrieveDeepLink(unLoginLogo.getTarget()),unLoginLogo);
                    mView.onInitButton(unLoginHomePage.getImageUrl(),unLoginHomePage.getTitle(),unLoginHomePage.getTarget(),retrieveDeepLink(unLoginHomePage.getTarget()),unLoginHomePage);
                    mView.onInitPicOne(unLoginPicOne.getImageUrl(),unLoginPicOne.getTarget(), retrieveDeepLink(unLoginPicOne.getTarget()),unLoginPicOne);
                    mView.onInitPicTwo(unLoginPicTwo.getImageUrl(),unLoginPicTwo.getTarget(), retrieveDeepLink(unLoginPicTwo.getTarget()),unLoginPicTwo);
                    mView.onInitPicThree(unLoginPicThree.getImageUrl(),unLoginPicThree.getTarget(), retrieveDeepLink(unLoginPicThree.getTarget()),unLoginPicThree);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }


    @Override
    public void statisticActionShow(BaseEntity baseEntity) {
        // Marks the entity as fully shown before reporting, overwriting any earlier show percent
        // on that same entity object.
        baseEntity.setShowPercent(100);
        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, baseEntity, null);
    }

    @Override
    public void statisticActionClick(String target) {
        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, target, null);
    }

    /**
     * Reads the parameter named deeplink from the target parsed as a LinkEntity; on click the view
     * opens this value, not the raw target.
     */
    private String retrieveDeepLink(String target) {
        LinkEntity linkEntity = new LinkEntity(target);
        return linkEntity.getParams("deeplink");
    }



}
