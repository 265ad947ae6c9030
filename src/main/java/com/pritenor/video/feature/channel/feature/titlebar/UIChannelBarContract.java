/*
 * Contract between the channel title bar view and its presenter. The presenter requests top-bar
 * data for a channel and page, and the view is told in three calls how to set up its title, search
 * field and back button.
 */
package com.pritenor.video.feature.channel.feature.titlebar;

import com.pritenor.video.feature.channel.BaseContract;
import com.pritenor.video.feature.channel.BasePresenter;
import com.pritenor.video.feature.channel.BaseView;

import java.util.List;

public interface UIChannelBarContract extends BaseContract{

    interface View extends BaseView<Presenter> {

        void onInitTitleBar(String titleImgUrl, boolean switchToWhite, String titleText);

        void onInitSearchEditText(boolean searchBar, boolean hasTopColor, List<String> searchKeys, String defaultKey, String searchBarColor);

        void onInitBackButton(boolean showBackButton, String backButtonImg, String topColor, String defaultTarget);
    }

    interface Presenter extends BasePresenter {
        void requestChannelTopBarEntity(String channelId, String pageId);
    }
}
