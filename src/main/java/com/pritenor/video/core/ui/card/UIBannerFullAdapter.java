/*
 * Pager adapter for a carousel of full-width banners built from a list of TinyCardEntity items.
 * setData stores the list and caches its size; with more than one item getCount reports
 * Integer.MAX_VALUE and instantiateItem maps each page position onto the list with a modulo, so
 * paging seems endless, while zero or one item gives a plain pager. Each page is a BannerItemView
 * that inflates the banner item layout and passes its entity to UITinyImage; a null entity gets an
 * empty View instead. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged
 * rebuilds all pages.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;

import java.util.List;

public class UIBannerFullAdapter extends PagerAdapter {
    private Context mContext;
    private int mViewCount;
    private int mCurrentIndex = 0;
    private final static String TAG = UIBannerFullAdapter.class.getSimpleName();
    private List<TinyCardEntity> mTinyCardEntityList;

    public UIBannerFullAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Must run before the pager creates items, since instantiateItem reads the list; mViewCount
     * caches the size at this call, so later changes to the same list count only after setData
     * runs again.
     */
    public void setData(List<TinyCardEntity> tinyCardEntityList) {
        this.mTinyCardEntityList = tinyCardEntityList;
        this.mViewCount = this.mTinyCardEntityList.size();
    }

    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
    }

    @Override
    public int getCount() {
        // Example: 3 items report Integer.MAX_VALUE pages, while 1 item reports 1, so a single
        // banner does not scroll.
        if (mViewCount > 1) {
            return Integer.MAX_VALUE;
        } else {
            return mViewCount;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // Exceptions from the base finishUpdate are logged through LogUtils instead of being
        // thrown to the pager.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // Example: with 3 items, position 7 shows item 1, because 7 % 3 is 1.
        final int index = position % mTinyCardEntityList.size();
        View view = createImageView(mTinyCardEntityList.get(index), index);
        viewGroup.addView(view);
        return view;
    }

    private View createImageView(final TinyCardEntity tiny, final int pos) {
        if (tiny == null) {
            return new View(mContext);
        }
        BannerItemView bannerItemView = new BannerItemView(mContext);
        bannerItemView.setData(tiny, pos);
        return bannerItemView;
    }


    /**
     * Keeps the entity it shows, returned by getTinyCardEntity, together with the list index it
     * came from.
     */
    public class BannerItemView extends UIBase {

        private TinyCardEntity tinyCardEntity;
        private int currentItemIndex;
        private UITinyImage uiTinyImage;

        public BannerItemView(Context context) {
            super(context);
        }

        public BannerItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void initFindViews() {
            inflateView(R.layout.layout_auto_scroll_full_banner_item);
            uiTinyImage = (UITinyImage) findViewById(R.id.ui_tiny_image);
            // FIT_XY stretches the image to fill the item and ignores its aspect ratio.
            uiTinyImage.getvImg().setScaleType(ImageView.ScaleType.FIT_XY);
        }

        public void setData(TinyCardEntity tinyCardEntity, int currentItemIndex) {
            this.currentItemIndex = currentItemIndex;
            this.tinyCardEntity = tinyCardEntity;
            uiTinyImage.onUIRefresh("ACTION_SET_IMAGE_NULL_ROUND", 0, tinyCardEntity);
        }

        public TinyCardEntity getTinyCardEntity() {
            return tinyCardEntity;
        }
    }

    public void onUIShow() {

    }

    public void onUIHide() {

    }
}
