/*
 * Requests the title-bar data and spreads one ChannelPageEntity over the view's three setup calls.
 * Whether a top color is set is derived from a non-empty top color string, and that value is
 * passed both as hasTopColor and as switchToWhite.
 */
package com.pritenor.video.feature.channel.feature.titlebar;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pritenor.video.core.entity.ChannelPageEntity;
import com.pritenor.video.framework.log.LogUtils;

public class UIChannelBarPresenter implements UIChannelBarContract.Presenter {

    private static final String TAG = "UIChannelBarPresenter";
    private UIChannelBarContract.View mView;
    private UIChannelBarRepository mRepository;

    /**
     * Binds itself to the view before the repository exists, so the view holds the presenter
     * before any request is made.
     */
    public UIChannelBarPresenter(@NonNull UIChannelBarContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mRepository = new UIChannelBarRepository();
    }

    @Override
    public void requestChannelTopBarEntity(String channelId, String pageId) {
        LogUtils.d(TAG, "requestChannelTopBarEntity");
        mRepository.requestUIChannelBarEntity(channelId, pageId, new IRequestChannelTopBarListener() {
            @Override
            public void onSuccess(ChannelPageEntity entity) {
                LogUtils.d(TAG, "requestChannelTopBarEntity onSuccess");
                // The entity is non-null here because the repository reports success only with a
                // non-null page entity. The back button is set up before the title because
                // onInitTitleBar reads the back button's visibility to choose the title margin.
                mView.onInitSearchEditText(entity.getShowSearchBar(), !TextUtils.isEmpty(entity.getTopColor()), entity.getSugKeyWords(), entity.getSearchKey(), entity.getSearchBarColor());
                mView.onInitBackButton(entity.getShowBackButton(), entity.getBackButtonImg(), entity.getTopColor(), entity.getBackButtonTarget());
                mView.onInitTitleBar(entity.getTopIconUrl(), !TextUtils.isEmpty(entity.getTopColor()), entity.getTopText());
            }

            @Override
            public void onFailed() {
                // Failure is only logged; the view keeps whatever state it had.
                LogUtils.d(TAG, "onFailed");
            }
        });
    }
}
