/*
 * Binds one feed row as a card with a large image, a title and a bottom bar, using only the row's
 * first TinyCardEntity. onUIRefresh stores the row and card in fields, loads the image with
 * optional rounded corners, fills the bottom bar and shows or hides both feedback entry points
 * according to isShowFeedBackButton. The listeners read those fields when tapped. A card tap logs
 * and opens the card's target. A confirmed negative-feedback dialog hands the row to DataUtils
 * under the delete-item key.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.feedback.NegativeFeedbackEntity;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.UINegativeFeedbackDialog;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.HashMap;
import java.util.Map;

public class UICardTextBigImage extends UICoreRecyclerBase {
    private static final String TAG = "UICardTextBigImage";
    private ImageView vImg;
    private TextView vTitle;
    private UIGraphicFlowBottomBar vBottomBar;

    /**
     * Read only inside onUIRefresh, so a change through setShowFeedBackButton takes effect at the
     * next bind.
     */
    private boolean isShowFeedBackButton = true;
    private View vExpandFeedback;

    /**
     * Replaced on each ACTION_SET_VALUE bind and read later by the click listeners, so taps act on
     * the latest bound row and card.
     */
    private FeedRowEntity mRowEntity;
    private TinyCardEntity mTinyCardEntity;

    public UICardTextBigImage(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, R.layout.ui_card_text_big_image, layoutId);
    }

    public void setShowFeedBackButton(boolean showFeedBackButton) {
        isShowFeedBackButton = showFeedBackButton;
    }

    @Override
    public void initFindViews() {
        vImg = vView.findViewById(R.id.v_img);
        vTitle = vView.findViewById(R.id.v_title);
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_REGULAR);

        vBottomBar = vView.findViewById(R.id.v_bottom_bar);

        vExpandFeedback = vView.findViewById(R.id.v_expand_feedback);
    }

    @Override
    public void onUIRefresh(String key, int position, Object value) {
        if ("ACTION_SET_VALUE".equals(key) && value instanceof FeedRowEntity) {
            // getDimension returns pixels as a float and the int cast drops the fraction, so 44.5
            // becomes 44.
            setDefaultMargin(0,(int)mContext.getResources().getDimension(R.dimen.dp_16));
            super.onUIRefresh(key, position, value);
            mRowEntity = (FeedRowEntity) value;
            // A non-empty value must be a string Color.parseColor accepts, such as #RRGGBB. An
            // empty value leaves the current background untouched.
            if (!TxtUtils.isEmpty(mRowEntity.getRowBg())) {
                vView.setBackgroundColor(Color.parseColor(mRowEntity.getRowBg()));
            }

            // A null first card returns here, which skips the rest of the binding, including the
            // card click listener set at the end.
            mTinyCardEntity = mRowEntity.get(0);
            if (mTinyCardEntity == null) {
                return;
            }
            int rounded = 0;
            // A missing style or a radius of 0 or less keeps rounded at 0, which sends loadImg to
            // the plain loader. A style radius of 12 gives 12-pixel corners through Glide.
            if (mTinyCardEntity.getStyleEntity() != null && mTinyCardEntity.getStyleEntity().getRounded() > 0) {
                rounded = mTinyCardEntity.getStyleEntity().getRounded();
            }
            if (mTinyCardEntity != null) {
                loadImg(vImg, mTinyCardEntity.getImageUrl(), rounded);
                vTitle.setText(mTinyCardEntity.getTitle());
                String[] bottomHints = null;
                String hint = mTinyCardEntity.getHintBottom();
                if(!TxtUtils.isEmpty(hint)){
                    // "a,b" gives {"a", "b"}. String.split drops trailing empty strings, so "a,b,"
                    // gives the same two items. An empty hint leaves bottomHints null for the
                    // bottom bar.
                    bottomHints = hint.split(",");
                }
                vBottomBar.setData(mTinyCardEntity.getCornerBottom(),bottomHints);

                // The bottom-bar button and vExpandFeedback share eFeedbackClick, and they are
                // shown or hidden together.
                if (isShowFeedBackButton) {
                    vBottomBar.showFeedBackButton();
                    vBottomBar.setFeedBackClickListener(eFeedbackClick);

                    vExpandFeedback.setVisibility(View.VISIBLE);
                    vExpandFeedback.setOnClickListener(eFeedbackClick);
                } else {
                    vBottomBar.hideFeedBackButton();
                    vExpandFeedback.setVisibility(View.GONE);
                }

                logStatistics("UICardTextBigImage#setData", mTinyCardEntity);
            }
            vView.setOnClickListener(eClick);
        }
    }

    /**
     * The radius is in pixels, as Glide's RoundedCorners takes it. A value of 0 or less uses
     * ImgUtils.load with no transformation.
     */
    private void loadImg(ImageView img, String url, int radius) {
        if (radius <= 0) {
            ImgUtils.load(img, url);
        } else {
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(radius));
            Glide.with(mContext)
                    .load(url)
                    .apply(requestOptions)
                    .into(img);
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mTinyCardEntity != null) {
                logStatistics("UICardTextBigImage#click", mTinyCardEntity);
                CUtils.getInstance().openLink(mContext,
                        mTinyCardEntity.getTarget(),
                        mTinyCardEntity.getTargetAddition(),
                        null,
                        null,
                        0);
            }
        }
    };

    /**
     * 负反馈dialog,用户点击此按钮后弹出选项
     */
    private View.OnClickListener eFeedbackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Wraps whichever card was bound last, since the field is read at tap time.
            final NegativeFeedbackEntity entity = new NegativeFeedbackEntity(mTinyCardEntity);
            CoreDialogUtils.showNegativeFeedback(mContext, entity, new UINegativeFeedbackDialog.OnEventListener() {
                @Override
                public void onCancel() {
                    CoreDialogUtils.dismiss(mContext);
                }

                @Override
                public void onOk() {
                    CoreDialogUtils.dismiss(mContext);
                    // getAdapterPosition is read when the user confirms, not when the card was
                    // bound.
                    DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mRowEntity);
                }
            });
        }
    };

    /**
     * Catches Throwable so that a tracking failure cannot break binding or click handling. A null
     * entity logs nothing.
     */
    private void logStatistics(String event, TinyCardEntity entity) {
        if (entity != null) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("title", entity.getTitle());
                params.put("target", entity.getTarget());

                TrackerUtils.trackMiDev("v2_feed", event, params);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
