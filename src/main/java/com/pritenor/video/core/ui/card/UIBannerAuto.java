/*
 * Shows a feed row's cards as an auto-scrolling banner with a dot indicator. initFindViews finds
 * the pager and indicator, initViewsValue creates the UIBannerPagerAdapter and attaches it, and
 * onUIRefresh passes it the row's cards. Auto-scrolling starts in onUIShow and stops in onUIHide
 * or onUIDetached. Each banner the adapter reports as showing is logged as a show event.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIBannerPagerAdapter;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.UIBannerViewPager;
import com.pritenor.video.framework.ui.UIPointIndicator;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

public class UIBannerAuto extends UIRecyclerBase implements IUIShowOrHideListener {

    private UIBannerPagerAdapter mAdapter;
    private UIBannerViewPager vUIViewPager;
    private UIPointIndicator vUIPointIndicator;

    /**
     * The adapter calls this for each banner it reports as shown. Only TinyCardEntity items are
     * logged, together with their target additions.
     */
    private UIBannerPagerAdapter.IBannerShowingListener eShow = new UIBannerPagerAdapter.IBannerShowingListener() {
        @Override
        public void onBannerShowing(BaseEntity baseEntity) {
            if (baseEntity instanceof TinyCardEntity) {
                TinyCardEntity cardEntity = (TinyCardEntity) baseEntity;
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, cardEntity, cardEntity.getTargetAddition());
            }
        }
    };

    public UIBannerAuto(Context context, ViewGroup viewGroup, int index) {
        super(context, viewGroup, R.layout.ui_card_banner_auto, index);
    }

    @Override
    public void initFindViews() {
        vUIViewPager = (UIBannerViewPager) findViewById(R.id.ui_viewpager);
        vUIPointIndicator = (UIPointIndicator) findViewById(R.id.ui_point_indicator);
    }

    @Override
    public void initViewsValue() {
        // The adapter is created only once; later calls reattach the same instance to the pager.
        if (mAdapter == null) {
            mAdapter = new UIBannerPagerAdapter(mContext, new UICoreFactory());
        }
        vUIViewPager.setAdapter(mAdapter);
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(key) && object instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) object;
            // A row with an empty card list is ignored, and the current banners stay.
            if (EntityUtils.isNotEmpty(feedRowEntity.getList())) {
                // When checkData returns true, only a redraw is requested. Otherwise the indicator
                // is reset to the row size with the first dot selected, and the adapter gets the
                // new list, view type, pager, indicator and show listener.
                if (mAdapter.checkData(feedRowEntity.getList())) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    vUIPointIndicator.setColorIndicator(feedRowEntity.size(), 0);
                    mAdapter.setData(feedRowEntity.getList(), UICoreFactory.UI_VIEW_TYPE[1], vUIViewPager, vUIPointIndicator, eShow);
                }
            }
        }
    }

    @Override
    public void onUIShow() {
        if (mAdapter != null) {
            mAdapter.startAutoChange(5);
        }
    }

    @Override
    public void onUIHide() {
        if (mAdapter != null) {
            mAdapter.stopAutoChange();
        }
    }

    @Override
    public void onUIAttached() {

    }

    @Override
    public void onUIDetached() {
        // Auto-scrolling is stopped on detach as well as on hide.
        if (mAdapter != null) {
            mAdapter.stopAutoChange();
        }
    }

}
