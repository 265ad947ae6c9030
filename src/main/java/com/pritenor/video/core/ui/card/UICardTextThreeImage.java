/*
 * Binds a feed row into a card that shows the first card's title, a bottom bar with hints, and up
 * to three thumbnails. onUIRefresh handles only the "ACTION_SET_VALUE" key with a FeedRowEntity,
 * and it stores the row and its first card in fields. Both click listeners read those fields
 * later, so they act only on the most recent bind. A tap on the card opens the card's target and
 * logs a click. A tap on either feedback control opens a negative-feedback dialog, and confirming
 * it sends a delete-item refresh for this row.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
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
import java.util.List;
import java.util.Map;

/**
 * 3个微缩图卡片
 */
public class UICardTextThreeImage extends UICoreRecyclerBase {
    private static final String TAG = "UICardTextThreeImage";

    /**
     * Read on every bind, so a change only takes effect at the next onUIRefresh; the default true
     * shows both feedback controls.
     */
    private boolean isShowFeedBackButton = true;//是否有反馈按钮
    public void setShowFeedBackButton(boolean enable) {
        this.isShowFeedBackButton = enable;
    }

    private TextView vTitle;
    private UIGraphicFlowBottomBar vBottomBar;

    private View vExpandFeedback;

    private ImageView vImg1;
    private ImageView vImg2;
    private ImageView vImg3;

    /**
     * mRowEntity is passed to the delete refresh when feedback is confirmed, and mTinyCardEntity
     * feeds both click handlers; both stay null until the first matching bind.
     */
    private FeedRowEntity mRowEntity;
    private TinyCardEntity mTinyCardEntity;

    public UICardTextThreeImage(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.ui_card_text_three_image, viewType);
    }

    @Override
    public void initFindViews() {
        this.vTitle = vView.findViewById(R.id.v_title);
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_REGULAR);
        this.vBottomBar = vView.findViewById(R.id.v_bottom_bar);
        this.vExpandFeedback = vView.findViewById(R.id.v_expand_feedback);
        this.vImg1 = vView.findViewById(R.id.v_img1);
        this.vImg2 = vView.findViewById(R.id.v_img2);
        this.vImg3 = vView.findViewById(R.id.v_img3);
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        if ("ACTION_SET_VALUE".equals(key) && object instanceof FeedRowEntity) {
            // getDimension returns pixels as a float and the cast truncates, e.g. 16dp at density
            // 2.75 gives 44.0, so 44.
            int defaultMargin = (int) mContext.getResources().getDimension(R.dimen.dp_16);
            setDefaultMargin(0, defaultMargin);
            super.onUIRefresh(key, position, object);
            mRowEntity = (FeedRowEntity) object;
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise, and nothing here catches it.
            if (!TxtUtils.isEmpty(mRowEntity.getRowBg())) {
                //换皮背景色
                vView.setBackgroundColor(Color.parseColor(mRowEntity.getRowBg()));
            }
            // Only the first card of the row is shown; if it is null the whole content block is
            // skipped, but the card click listener below is still set.
            mTinyCardEntity = mRowEntity.get(0);
            if (mTinyCardEntity != null) {
                ////////////////////////////////////// title /////////////////////////////////////////
                vTitle.setText(mTinyCardEntity.getTitle());

                ////////////////////////////////////// bottom bar /////////////////////////////////////////
                String bottomHint = mTinyCardEntity.getHintBottom();
                // A hint such as "a,b" is split into ["a", "b"]; a null or empty hint passes null
                // rather than an empty array.
                vBottomBar.setData(mTinyCardEntity.getCornerBottom(), TxtUtils.isEmpty(bottomHint) ? null : bottomHint.split(","));
                // The bottom bar's feedback button and vExpandFeedback share the same listener, so
                // both open the same dialog.
                if (isShowFeedBackButton) {
                    vBottomBar.showFeedBackButton();
                    vBottomBar.setFeedBackClickListener(eFeedbackClick);

                    vExpandFeedback.setVisibility(View.VISIBLE);
                    vExpandFeedback.setOnClickListener(eFeedbackClick);
                } else {
                    vBottomBar.hideFeedBackButton();
                    vExpandFeedback.setVisibility(View.GONE);
                }
                // The corner radius stays 0 unless the style gives a positive value, and 0 sends
                // loadImg down the plain ImgUtils path.
                int rounded = 0;
                if (mTinyCardEntity.getStyleEntity() != null && mTinyCardEntity.getStyleEntity().getRounded()>0) {
                    rounded = mTinyCardEntity.getStyleEntity().getRounded();
                }
                ////////////////////////////////image list///////////////////////////////
                List<String> imgList = mTinyCardEntity.getImageList();
                // All three slots are cleared before loading, so a recycled view shows no leftover
                // image when the new list is shorter; for example, a two-item list leaves vImg3
                // blank.
                clearImg(vImg1);
                clearImg(vImg2);
                clearImg(vImg3);
                if (imgList != null && imgList.size() > 0) {
                    // An empty URL leaves that slot blank instead of loading it; the size checks
                    // keep get(1) and get(2) inside the list.
                    if (!TxtUtils.isEmpty(imgList.get(0))) {
                        loadImg(vImg1,imgList.get(0),rounded);
                    }
                    if (imgList.size() > 1) {
                        if (!TxtUtils.isEmpty(imgList.get(1))) {
                            loadImg(vImg2,imgList.get(1),rounded);
                        }
                    }
                    if (imgList.size() > 2) {
                        if (!TxtUtils.isEmpty(imgList.get(2))) {
                            loadImg(vImg3,imgList.get(2),rounded);
                        }
                    }
                }
                logStatistics("UICardTextThreeImage#setData", mTinyCardEntity);
            }
            // The listener is set even when there is no first card; eClick checks for null itself.
            if (vView != null) {
                vView.setOnClickListener(eClick);
            }
        }
    }

    /**
     * A radius of 0 or less uses the project's default loader. Otherwise Glide applies CenterCrop
     * first and then RoundedCorners, so the corners are cut on the cropped bitmap; the radius is
     * in pixels.
     */
    private void loadImg(ImageView imageView, String url, int round){
        if(round<=0){
            ImgUtils.load(imageView, url);
        }else{
            RoundedCorners roundedCorners = new RoundedCorners(round);
            Glide.with(mContext).load(url).transform(new CenterCrop(),roundedCorners).into(imageView);
        }
    }

    /**
     * Clearing through Glide cancels any pending request for this view, so a slow load started for
     * an earlier row cannot land after the rebind.
     */
    private void clearImg(ImageView imageView) {
        Glide.with(mContext).clear(imageView);
        imageView.setImageDrawable(null);
    }

    /////////////////////////////////////////// 点击事件 //////////////////////////////////////////////

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTinyCardEntity != null) {
                logStatistics("UICardTextThreeImage#click", mTinyCardEntity);
                // Unlike the title-bar cards, this passes the card's target addition along with
                // its target.
                CUtils.getInstance().openLink(mContext, mTinyCardEntity.getTarget(), mTinyCardEntity.getTargetAddition(),
                        null, null, 0);
            }
        }
    };

    private View.OnClickListener eFeedbackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //弹出反馈窗，点确定直接删除当条数据
            NegativeFeedbackEntity entity = new NegativeFeedbackEntity(mTinyCardEntity);
            CoreDialogUtils.showNegativeFeedback(mContext, entity, new UINegativeFeedbackDialog.OnEventListener() {
                @Override
                public void onCancel() {
                    CoreDialogUtils.dismiss(mContext);
                }

                @Override
                public void onOk() {
                    CoreDialogUtils.dismiss(mContext);
                    // getAdapterPosition is read when the user confirms, not when the card was
                    // bound, so it reflects the holder's current position.
                    DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mRowEntity);
                }
            });
        }
    };

    /**
     * A null entity logs nothing. Every Throwable from building or sending the event is caught, so
     * tracking errors cannot break binding or clicks.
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
