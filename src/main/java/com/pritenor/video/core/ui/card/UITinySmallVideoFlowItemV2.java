/*
 * Second small-video card layout: a cover with play and comment counts, a title, a shadow mask and
 * an optional author bar with avatar and sub-title. onUIRefresh stores the entity and applies the
 * card's row style. It then loads the cover through a custom Glide target that picks the scale
 * mode from the bitmap's shape. Taps on the cover or the author bar reach onClick, which packs
 * entity fields into a Bundle and opens the matching link. Here the double-tap guard keeps its
 * time per card.
 */
package com.pritenor.video.core.ui.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.style.SmallVideoRowStyle;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.ImageUtils;

import java.math.BigDecimal;

public class UITinySmallVideoFlowItemV2 extends UIBase implements View.OnClickListener {

    private UIImageView mCoverView;
    private TextView mTitleView;
    private TextView mPlayText;
    private TextView mCommentText;
    private View mMaskView;

    private LinearLayout mAvatarLayout;
    private UIImageView mUserAvatorView;
    private TextView mSubTitle;

    /**
     * Per instance here, so each card has its own 500 ms window.
     */
    private long mClickTime;
    private TinyCardEntity mEntity;

    public UITinySmallVideoFlowItemV2(Context context) {
        super(context);
    }

    public UITinySmallVideoFlowItemV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITinySmallVideoFlowItemV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_tiny_small_video_item_v2);
        mCoverView = findViewById(R.id.cover);
        mTitleView = findViewById(R.id.title);
        FontUtils.setTypeface(mTitleView, FontUtils.MIPRO_MEDIUM);
        mPlayText = findViewById(R.id.play_text);
        FontUtils.setTypeface(mPlayText, FontUtils.MIPRO_REGULAR);
        mCommentText = findViewById(R.id.comment_text);
        FontUtils.setTypeface(mCommentText, FontUtils.MIPRO_REGULAR);
        mMaskView = findViewById(R.id.mask);

        mAvatarLayout = findViewById(R.id.avatar_layout);
        mUserAvatorView = findViewById(R.id.avatar);
        mSubTitle = findViewById(R.id.sub_title);
        FontUtils.setTypeface(mSubTitle, FontUtils.MIPRO_REGULAR);

        mCoverView.setOnClickListener(this);
        mAvatarLayout.setOnClickListener(this);
    }

    @Override
    public void onUIRefresh(String flag, int arg, Object val) {
        if (flag.equals("ACTION_SET_VALUE") && val != null && val instanceof TinyCardEntity) {
            // The entity is stored before the destroyed-activity check, so a later click still
            // sees it even when the views were not filled.
            mEntity = (TinyCardEntity) val;
            // Glide refuses to start a load for a destroyed Activity, so the refresh stops here in
            // that case.
            if ((getContext() instanceof Activity) && ((Activity) getContext()).isDestroyed())
                return;
            // The style comes first because it sets the author bar's visibility, which the check
            // below reads.
            setStyle(mEntity);
            loadCover(mEntity.getImageUrl());
            mTitleView.setText(mEntity.getTitle());
            mPlayText.setText(mEntity.getPlayCount());
            // A comment count of exactly "0" shows the detail_comment string instead of the
            // number. Any other text, an empty one included, is shown unchanged.
            mCommentText.setText("0".equals(mEntity.getCommentCount()) ?
                    getResources().getString(R.string.detail_comment) :
                    mEntity.getCommentCount());
            // When the bar is hidden, the sub-title and avatar keep whatever they showed before.
            if (mAvatarLayout.getVisibility() == VISIBLE) {
                mSubTitle.setText(mEntity.getSubTitle());
                ImgUtils.load(mUserAvatorView, mEntity.getImageUrl1(), R.drawable.bg_user_head);
            }
        }
    }

    /**
     * Both layers are cleared first so a reused card does not show the previous cover, or its
     * blurred background, while the new one loads. onLoadFailed does nothing, so a failed load
     * leaves the cover blank.
     */
    private void loadCover(String coverImgUrl) {
        mCoverView.setBackground(null);
        mCoverView.setImageBitmap(null);
        BitmapTransitionOptions transitionOptions =
                new BitmapTransitionOptions().crossFade();
        Glide.with(getContext()).asBitmap()
                .transition(transitionOptions)
                .load(coverImgUrl)
                .into(new CustomViewTarget<ImageView, Bitmap>(mCoverView) {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // tall covers fill the view, others are centered over a blurred copy
                        if ((float) resource.getHeight() / (float) resource.getWidth() > 1.45f) {
                            mCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The background is reset because a reused card may still hold the
                            // blurred copy from an earlier wide cover.
                            mCoverView.setBackground(null);
                        }else{
                            mCoverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            mCoverView.setBackground(new BitmapDrawable(ImageUtils.toBlur(resource, 30)));
                        }
                        // Glide's cross-fade factory gives no animation for images served from the
                        // memory cache, and the transition then returns false. In that case the
                        // bitmap is set directly so the cover still appears.
                        if (!transition.transition(resource, new Transition.ViewAdapter() {
                            @Override
                            public View getView() {
                                return mCoverView;
                            }

                            @Override
                            public void setDrawable(Drawable drawable) {
                                mCoverView.setImageDrawable(drawable);
                            }

                            @Nullable
                            @Override
                            public Drawable getCurrentDrawable() {
                                // With no current drawable, Glide's cross-fade starts from a
                                // transparent drawable, which matches the view cleared in
                                // loadCover.
                                return null;
                            }
                        })) {
                            mCoverView.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Only a SmallVideoRowStyle changes anything. With any other style, or none, the cover shape,
     * mask and author bar keep their previous state.
     */
    private void setStyle(TinyCardEntity card) {
        if (card != null && card.getStyleEntity() != null && card.getStyleEntity() instanceof SmallVideoRowStyle) {
            SmallVideoRowStyle style = (SmallVideoRowStyle) card.getStyleEntity();
            // A positive radius sets the cover to type 4 with that radius and pairs it with the
            // round shadow background. Zero or a negative radius uses type 0 and the plain shadow.
            if (style.getRounded() > 0) {
                mCoverView.setType(4);
                mCoverView.setRoundNotInvalidate(style.getRounded());
                mMaskView.setBackgroundResource(R.drawable.small_video_flow_shadow_round);
            } else {
                mCoverView.setType(0);
                mMaskView.setBackgroundResource(R.drawable.small_video_flow_shadow);
            }
            // showBarAuthor decides whether the author bar is shown, and so whether onUIRefresh
            // fills its sub-title and loads its avatar.
            mAvatarLayout.setVisibility(style.showBarAuthor() ? VISIBLE : GONE);
        }
    }

    /**
     * Same formatting as in the first card: 15960 gives wan 1 and a remainder of 0.596, which
     * rounds to 0.6, so "1.6w". 30000 gives qian 0, so "3w".
     */
    private String getLikeCount(int likeCount) {
        String likeText;
        if (likeCount < 10000) {
            likeText = likeCount + "";
        } else {
            int wan = likeCount / 10000;
            float qian = new BigDecimal((likeCount - wan * 10000f) / 10000f)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (qian > 0) {
                likeText = wan + qian + "w";
            } else {
                likeText = wan + "w";
            }
        }
        return likeText;
    }

    @Override
    public void onClick(View v) {
        // A suppressed tap returns before any Bundle is built or any link opened.
        if (checkDoubleClick()) return;
        Bundle params = new Bundle();
        params.putString("vid", mEntity.getId()); //视频id
        params.putString("user_id", mEntity.getUserId());
        params.putString("home_page", mEntity.getHomePage());
        params.putString("group_id", mEntity.getGroupId() + "");
        params.putString("cover_url", mEntity.getImageUrl());
        params.putString("avatar_url", mEntity.getImageUrl1());
        params.putString("like_count", mEntity.getLikeCount());
        params.putString("share_count", mEntity.getShareCount());
        params.putString("small_video_name", mEntity.getSubTitle());
        params.putString("group_source", mEntity.getGroupSource());
        // A missing or unparsable video_duration only drops that key; the exception is printed and
        // the tap continues.
        if (!TextUtils.isEmpty(mEntity.getTarget())) {
            LinkEntity entity = new LinkEntity(mEntity.getTarget());
            try {
                float duration = Float.valueOf(entity.getParams("video_duration"));
                params.putFloat("video_duration", duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.putBoolean("small_video_is_followed", mEntity.isFollow());
        params.putString("small_video_share_url", mEntity.getShareUrl()); //小视频分享链接
        params.putString("small_video_comment_count",
                CEntitys.getLinkEntity(mEntity.getTarget()).getParams("comment_count"));
        params.putString("small_video_ref", "small_video_ref_home"); //小视频引用，如首页
        int id = v.getId();
        // The author bar and avatar open the target1 link and the cover opens the target link.
        // Other ids open nothing.
        if (id == R.id.avatar || id == R.id.avatar_layout) {
            CUtils.getInstance().openLink(getContext(),
                    mEntity.getTarget1(), mEntity.getTargetAddition1(), params, "", 0);
        } else if (id == R.id.cover) {
            CUtils.getInstance().openLink(getContext(),
                    mEntity.getTarget(), mEntity.getTargetAddition(), params, "", 0);
        }
    }

    /**
     * Returns true within 500 ms of this card's previous tap, updating the time either way. With
     * taps at 0, 300 and 900 ms, the second is blocked, and the third passes because 900 − 300 =
     * 600 > 500.
     */
    private boolean checkDoubleClick() {
        boolean isDoubleClick = true;
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - mClickTime > 500) {
            mClickTime = currentClickTime;
            isDoubleClick = false;
        } else {
            mClickTime = currentClickTime;
        }
        return isDoubleClick;
    }
}
