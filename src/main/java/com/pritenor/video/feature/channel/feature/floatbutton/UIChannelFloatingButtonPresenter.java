/*
 * Loads the floating button's content for one ref and drives the button's slide animations from
 * list scrolling. requestShowBubble calls the repository, takes the show flag from the page
 * entity, and takes the images, target and deep link from the first item of the first row of the
 * first card. It hands all of these to the view in one onShowBubble call. Once the caller attaches
 * the scroll listener to a RecyclerView, downward scrolls trigger the slide-out and upward scrolls
 * trigger the slide-in.
 */
package com.pritenor.video.feature.channel.feature.floatbutton;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.entity.ChannelCardEntity;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.ChannelPageEntity;
import com.pritenor.video.feature.channel.data.IRequestEntityListener;

import java.util.List;

public class UIChannelFloatingButtonPresenter implements UIChannelFloatingButtonContract.Presenter {
    private String mRef;
    private UIFloatingButtonRepository mRepository;
    private UIChannelFloatingButtonContract.View view;
    /**
     * Kept between requests: a response without a page entity reuses the last value, which starts
     * as false.
     */
    private boolean isShowBubble = false;

    public UIChannelFloatingButtonPresenter(UIChannelFloatingButtonContract.View view, String ref){
        this.view = view;
        this.mRef = ref;
        // The view receives this presenter at construction, so getRef is available to it before
        // any request.
        view.setPresenter(this);
        mRepository = new UIFloatingButtonRepository();
    }

    public void requestShowBubble(){
        mRepository.requestFloatingButton(mRef, new IRequestEntityListener() {

            @Override
            public void onSuccess(ChannelEntity channelEntity) {
                ChannelPageEntity channelPageEntity;
                String feedCoverImage = null;
                String feedSVGImage = null;
                String feedTarget = null;
                String feedDeepLink = null;
                TinyCardEntity feedEntity = null;

                if((channelPageEntity = channelEntity.getChannelPageEntity())!=null){
                    isShowBubble = channelPageEntity.getShowBubble();
                    //解析消息氢气封面图东动图以及跳转链接等信息
                    List<ChannelCardEntity> cardEntityList = channelEntity.getChannelCardsEntity();
                    if(cardEntityList!=null && cardEntityList.size()>0){
                        ChannelCardEntity cardEntity = cardEntityList.get(0);
                        // Only the first card and its first row are read; getCardItemEntities must
                        // be non-null here.
                        FeedRowEntity rowEntity = cardEntity.getCardItemEntities().size()>0
                                ? cardEntity.getCardItemEntities().get(0) : null;
                        if(rowEntity!=null && rowEntity.getList()!=null && rowEntity.getList().size()>0){
                            feedEntity = rowEntity.getList().get(0);
                            //高优先级为显示动图
                            feedSVGImage = feedEntity.getSvgUrl();
                            //低优先级为显示封面图，当前支持的封面图为png
                            feedCoverImage = feedEntity.getImageUrl();
                            LinkEntity linkEntity = new LinkEntity(feedEntity.getTarget());
                            feedTarget = feedEntity.getTarget();
                            // The deep link is read from the target's deeplink parameter, so the
                            // item's target serves both as the click statistic key and as the
                            // carrier of the link.
                            feedDeepLink = linkEntity.getParams("deeplink");
                        }
                    }
                }
                // If show is true but no item was found, every URL is null, so the view loads a
                // null cover and reports no show statistic.
                view.onShowBubble(isShowBubble, feedCoverImage, feedSVGImage, feedTarget,feedDeepLink, feedEntity);
            }

            @Override
            public void onFailed() {
                // A failed request hides both images.
                view.onShowBubble(false, null, null, null, null, null);
            }
        });
    }

    /**
     * 列表上下滚动监听，触发悬浮按钮的滑入滑出动画
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        /**
         * 向上/向下滑动的阈值
         */
        private static final int MIN_DISTANCE = 10;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy is the vertical scroll change since the last callback, and only changes above 10
            // count: for example, dy 15 slides the button out, dy -15 slides it in and dy 8 does
            // nothing.
            if(Math.abs(dy)>MIN_DISTANCE){
                if(dy>0){
                    view.animDownBubble();
                }else {
                    view.animUpBubble();
                }
            }
        }
    };

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    @Override
    public String getRef() {
        return mRef;
    }
}
