/*
 * Pages groups of banner cards in a ViewPager, with each page showing up to three cards from one
 * inner list of the data set through a BannerItemView. setData stores the outer list, and the
 * pager then asks instantiateItem for pages. Each position is wrapped modulo the list size, so the
 * count of Integer.MAX_VALUE lets the pager scroll a very long way without reaching an end.
 * getItemPosition returns POSITION_NONE, so every page is rebuilt on notifyDataSetChanged.
 * Exceptions from the base finishUpdate are logged instead of thrown.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.List;

public class UIBannerAdapterV2 extends PagerAdapter {

    private Context mContext;

    /**
     * Each outer element becomes one page; of its inner list only the first three cards are shown.
     */
    private List<List<TinyCardEntity>> mDataList;

    public UIBannerAdapterV2(Context context) {
        mContext = context;
    }

    public void setData(List<List<TinyCardEntity>> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages; otherwise the count is effectively unbounded and
        // instantiateItem maps positions back into range.
        return EntityUtils.isEmpty(mDataList) ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions wrap: with three groups, position 7 gives 7 % 3 = 1. The list is non-empty
        // here because getCount returns 0 otherwise, so no page is requested.
        int index = position % mDataList.size();
        List<TinyCardEntity> bannerEntityList = mDataList.get(index);
        View itemView = createItemView(bannerEntityList);
        // An empty group yields no view, so nothing is added and null is returned as the page key.
        if (itemView != null) {
            container.addView(itemView);
        }
        return itemView;
    }

    private View createItemView(List<TinyCardEntity> bannerEntityList) {
        if (EntityUtils.isEmpty(bannerEntityList)) {
            return null;
        }
        BannerItemView itemView = new BannerItemView(mContext);
        itemView.setData(bannerEntityList);
        return itemView;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public class BannerItemView extends UIBase {

        /**
         * The three slots are filled in list order by setData; a slot with no matching non-null
         * card is left untouched.
         */
        private UIBannerAdapterV2ItemImage mImage1, mImage2, mImage3;

        public BannerItemView(Context context) {
            super(context);
        }

        @Override
        public void initFindViews() {
            inflateView(R.layout.layout_auto_scroll_banner_item_v2);
            mImage1 = (UIBannerAdapterV2ItemImage) findViewById(R.id.image_1);
            mImage2 = (UIBannerAdapterV2ItemImage) findViewById(R.id.image_2);
            mImage3 = (UIBannerAdapterV2ItemImage) findViewById(R.id.image_3);
        }

        public void setData(List<TinyCardEntity> banners) {
            if (EntityUtils.isEmpty(banners)) {
                return;
            }
            if (banners.size() > 0 && banners.get(0) != null) {
                mImage1.setData(banners.get(0));
            }
            if (banners.size() > 1 && banners.get(1) != null) {
                mImage2.setData(banners.get(1));
            }
            if (banners.size() > 2 && banners.get(2) != null) {
                mImage3.setData(banners.get(2));
            }
        }
    }
}
