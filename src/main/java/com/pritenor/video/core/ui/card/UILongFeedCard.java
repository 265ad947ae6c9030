/*
 * Shows a feed row's first item as a video card with a cover, corner sign, title, subtitle, up to
 * two genre labels, a bottom hint, a like count and a collect toggle. Binding through onUIRefresh
 * applies the row's style, fills the views, resets the collect state and starts an asynchronous
 * favourite query, whose callback sets the real state. mData and isCollected are shared by
 * binding, that callback and the collect click handler. The handler saves or deletes the favourite
 * and reports a tracking event.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.style.LongFeedCardStyle;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.market.sdk.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Desc  : 视频列表卡片，视频点赞量展示
 */


public class UILongFeedCard extends UICoreRecyclerBase implements View.OnClickListener {

    private ImageView mVideoCover;
    private ImageView mVideoPlay;
    private ImageView mVideoSign;
    private ImageView mCollect;

    private TextView mVideoDescribe;
    private TextView mVideoTitle;
    private TextView mVideoProperty1;
    private TextView mVideoProperty2;
    private TextView mVideoSubtitle;
    private TextView mLikeCountView;
    private View mVideoCollectLayout;
    private View mContainer;

    private RelativeLayout mBottomLayout;

    /**
     * Target of the bound item, opened when the container is tapped.
     */
    private String mTarget;
    /**
     * Item bound last. The collect handler reads it and does nothing when it is null.
     */
    private TinyCardEntity mData;

    private Context mContext;

    public UILongFeedCard(Context context, ViewGroup root, int duration) {
        super(context, root, R.layout.ui_long_feed_card, duration);
        this.mContext = context;
    }

    @Override
    public void initFindViews() {
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mContainer = findViewById(R.id.long_feed_card_layout);
        mVideoCollectLayout = findViewById(R.id.video_collect_layout);

        mVideoCover = (ImageView) findViewById(R.id.video_cover);
        mVideoPlay = (ImageView) findViewById(R.id.video_play);
        mVideoSign = (ImageView) findViewById(R.id.vido_sign);

        mVideoDescribe = (TextView) findViewById(R.id.video_describe);
        FontUtils.setTypeface(mVideoDescribe, FontUtils.MIPRO_NORMAL);
        mVideoTitle = (TextView) findViewById(R.id.video_title);
        FontUtils.setTypeface(mVideoTitle, FontUtils.MIPRO_DEMIBOLD);
        mVideoProperty1 = (TextView) findViewById(R.id.video_property_1);
        FontUtils.setTypeface(mVideoProperty1, FontUtils.MIPRO_REGULAR);
        mVideoProperty2 = (TextView) findViewById(R.id.video_property_2);
        FontUtils.setTypeface(mVideoProperty2, FontUtils.MIPRO_REGULAR);
        mVideoSubtitle = (TextView) findViewById(R.id.video_subtitle);
        FontUtils.setTypeface(mVideoSubtitle, FontUtils.MIPRO_REGULAR);
        mLikeCountView = (TextView) findViewById(R.id.like_count);
        FontUtils.setTypeface(mLikeCountView, FontUtils.MIPRO_NORMAL);
        mCollect = (ImageView) findViewById(R.id.video_collect_icon);
        // The whole card and the collect area both report to onClick, which tells them apart by
        // identity.
        mContainer.setOnClickListener(this);
        mVideoCollectLayout.setOnClickListener(this);
    }

    @Override
    public void onUIRefresh(String key, int value, Object obj) {
        if ("ACTION_SET_VALUE".equals(key) && obj instanceof FeedRowEntity) {
            FeedRowEntity entitys = (FeedRowEntity) obj;
            // An empty row returns before the base class or style are touched.
            if (entitys.size() == 0) return;
            setDefaultMargin(0, 0);
            super.onUIRefresh(key, value, obj);
            // Only a LongFeedCardStyle entity changes the bar; setStyle ignores any other style.
            setStyle(entitys.getStyleEntity());

            mData = entitys.get(0);
            if (mData != null) {
                mTarget = mData.getTarget();
                ImgUtils.load(mVideoCover, mData.getImageUrl());
                mVideoTitle.setText(mData.getTitle());
                mVideoSubtitle.setText(mData.getSubTitle());
                ImgUtils.load(mVideoSign, mData.getCornerTop());
                // A null or empty genre list hides both property views.
                if (!CollectionUtils.isEmpty(mData.getGenre())) {
                    if (mData.getGenre().size() >= 2) {
                        mVideoProperty1.setVisibility(View.VISIBLE);
                        mVideoProperty2.setVisibility(View.VISIBLE);
                        mVideoProperty1.setText(mData.getGenre().get(0));
                        mVideoProperty2.setText(mData.getGenre().get(1));
                    } else if (mData.getGenre().size() >= 1) {
                        mVideoProperty1.setVisibility(View.VISIBLE);
                        mVideoProperty2.setVisibility(View.GONE);
                        mVideoProperty1.setText(mData.getGenre().get(0));
                    } else {
                        mVideoProperty1.setVisibility(View.GONE);
                        mVideoProperty2.setVisibility(View.GONE);
                    }
                } else {
                    mVideoProperty1.setVisibility(View.GONE);
                    mVideoProperty2.setVisibility(View.GONE);
                }
                mVideoDescribe.setText(mData.getHintBottom());
                // Without an id no query runs, and the card shows as not collected.
                isCollected = false;
                mCollect.setSelected(false);
                if (mData.getId() != null) {
                    // The query answers through mQueryFavouriteCallBack, and the icon stays
                    // unselected until it does.
                    FavouriteManager.getInstance(mContext).queryFavouriteByEid(mData.getId(), mQueryFavouriteCallBack);
                }
                int likeCount = 0;
                try {
                    // A null or non-numeric like count throws and leaves likeCount at 0, which
                    // hides the like view.
                    likeCount = Integer.parseInt(mData.getLikeCount());
                } catch (Exception e) {
                }

                if (likeCount <= 0) {
                    mLikeCountView.setVisibility(View.GONE);
                } else {
                    mLikeCountView.setVisibility(View.VISIBLE);
                    mLikeCountView.setText(getLikeCount(likeCount));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mContainer) {
            // The link opens with no target additions.
            CUtils.getInstance().openLink(mContext, mTarget, null, null, null, 0);
        } else if (v == mVideoCollectLayout) {
            eCollect.onClick(v);

        }
    }

    private FavouriteManager.QueryFavouriteCallBack mQueryFavouriteCallBack = new FavouriteManager.QueryFavouriteCallBack() {
        @Override
        public void queryFavouriteResult(boolean isFavouriteTemp) {
            // The callback first unregisters itself from FavouriteManager, then copies the result
            // into isCollected and into the icon's selected state.
            FavouriteManager.getInstance(mContext).removeQueryFavouriteCallBack(mQueryFavouriteCallBack);

            isCollected = isFavouriteTemp;
            mCollect.setSelected(isFavouriteTemp);
        }
    };

    // 点赞数达到一万时以 "w" 为单位显示，保留一位小数
    private String getLikeCount(int likeCount) {
        String endLikeCount = "";
        // Below 10000 the plain number is returned, so 9876 gives 9876.
        if (likeCount < 10000) {
            endLikeCount += likeCount;
        } else {
            // For 12345, w is 1 and the remainder is 2345, so aa is 0.2345, which rounds half up
            // to 0.2. w + b is float addition, which gives 1.2w. For 10400 the remainder 400
            // rounds to 0.0, so the result is 1w.
            int w = likeCount / 10000;
            float a = likeCount - (w * 10000f);
            float aa = a / 10000f;
            BigDecimal bigDecimal = new BigDecimal(aa);
            float b = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (b > 0f) {
                endLikeCount = w + b + "w";
            } else {
                endLikeCount = w + "w";
            }
        }
        return endLikeCount;
    }

    /**
     * Set to false on each bind, then changed by the favourite query result and by each collect
     * tap.
     */
    private boolean isCollected = false;//是否收藏

    /* ****************************************************************************** */
    /* ****************************** ClickListener ******************************** */
    /* ****************************************************************************** */

    private View.OnClickListener eCollect = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a network the tap only shows a toast and changes nothing.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ToastUtils.getInstance().showToast(R.string.t_network_error_to_retry);
                return;
            }
            if (mData == null) return;
            if (!isCollected) {
                // The flag and the icon change right away, before the save is issued.
                isCollected = true;
                mCollect.setSelected(true);
                ToastUtils.getInstance().showToast(R.string.toast_add_collect);

                String eid = mData.getId();
                String title = mData.getTitle();
                // The top hint is saved as bottomRight and the bottom hint as special.
                String bottomRight = mData.getHintTop();
                String imgUrl = mData.getImageUrl();
                String special = mData.getHintBottom();
                FavouriteManager.getInstance(mContext).saveMiniFavourite(eid,
                        title, bottomRight, imgUrl, special, mData.getTarget());
                Map<String, Object> eventInfo = new HashMap<>();
                // Both branches report type feed_long_collect, with collect set to 1 for adding
                // and 0 for removing.
                eventInfo.put("type", "feed_long_collect");
                eventInfo.put("collect", "1");
                TrackerUtils.trackBusiness(eventInfo);
            } else {
                isCollected = false;
                ToastUtils.getInstance().showToast(R.string.toast_cancel_collect);
                mCollect.setSelected(false);
                String eid = mData.getId();
                FavouriteManager.getInstance(mContext).deleteFavouriteByEid(eid);
                Map<String, Object> eventInfo = new HashMap<>();
                eventInfo.put("type", "feed_long_collect");
                eventInfo.put("collect", "0");
                TrackerUtils.trackBusiness(eventInfo);
            }
        }
    };

    private void setStyle(BaseStyleEntity styleEntity) {
        // Only LongFeedCardStyle is applied; other style types leave the card unchanged.
        if (!(styleEntity instanceof LongFeedCardStyle)) {
            return;
        }
        LongFeedCardStyle style = (LongFeedCardStyle) styleEntity;
        ColorDrawable bg = null;
        try {
            // A color string that Color.parseColor rejects throws and leaves bg null, so the
            // current background stays.
            bg = new ColorDrawable(Color.parseColor(style.getBarBgColor()));
        } catch (Exception e) {
        }
        if (bg != null) {
            mBottomLayout.setBackground(bg);
        }

        // The collect area is shown only when barLike equals 1.
        mVideoCollectLayout.setVisibility(style.getBarLike() == 1 ? View.VISIBLE : View.GONE);
    }
}
