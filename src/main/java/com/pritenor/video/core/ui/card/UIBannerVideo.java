/*
 * Binds the first card of a feed row to a video view and to a title and subtitle bar below it. The
 * video view gets the holder's mUIClickListener if one is set, else eClick, and then its own
 * ACTION_SET_VALUE with the card. The bottom bar keeps the card as its tag, so a tap opens the
 * card's target and then notifies an optional extra listener.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UIVideo;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

/**
 * 视频banner
 *
 */
public class UIBannerVideo extends UIRecyclerBase {


    protected RelativeLayout vBottomLayout;
    protected UIVideo vUIVideo;
    protected TextView vTitle;
    protected TextView vSubTitle;

    /**
     * Runs only for taps on the bottom bar, after the link has been opened.
     */
    private View.OnClickListener mBottomClickExListener;

    public void setBottomClickExListener(View.OnClickListener listener) {
        mBottomClickExListener = listener;
    }

    public UIBannerVideo(Context context, ViewGroup parentView, int pos) {
        super(context, parentView, R.layout.ui_card_banner_video, pos);
    }

    @Override
    public void initFindViews() {
        vUIVideo = (UIVideo) findViewById(R.id.ui_video);
        vBottomLayout = (RelativeLayout) findViewById(R.id.v_bottom_layout);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubTitle = (TextView) findViewById(R.id.v_subtitle);
    }

    @Override
    public void onUIRefresh(String action, int arg, Object obj) {

        if ("ACTION_SET_VALUE".equals(action)) {

            if (obj instanceof FeedRowEntity) {
                FeedRowEntity entity = (FeedRowEntity) obj;

                if (EntityUtils.isNotEmpty(entity.getList())) {
                    // Only index 0 is bound; any other cards in the row are ignored.
                    TinyCardEntity cardEntity = entity.get(0);
                    vTitle.setText(cardEntity.getTitle());
                    vSubTitle.setText(cardEntity.getSubTitle());

                    vUIVideo.setUIClickListener(mUIClickListener == null ? eClick : mUIClickListener);
                    vUIVideo.onUIRefresh("ACTION_SET_VALUE", 0, cardEntity);

                    vBottomLayout.setTag(cardEntity);
                    vBottomLayout.setOnClickListener(eClick);
                }
            }
        }
    }


    protected View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Object obj = v.getTag();
            if (obj instanceof TinyCardEntity) {
                TinyCardEntity result = (TinyCardEntity) obj;
                CUtils.getInstance().openLink(mContext, result.getTarget(), result.getTargetAddition(), null, null, 0);
                // For other views, such as the video view when it uses eClick, only the link is
                // opened, and only when their tag is a card.
                if (v == vBottomLayout && mBottomClickExListener != null) {
                    mBottomClickExListener.onClick(v);
                }
            }
        }
    };

}
