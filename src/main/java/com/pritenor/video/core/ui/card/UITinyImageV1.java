/*
 * Renders a small image card for a TinyCardEntity, taking its corner rounding and mask shape from
 * the entity's style entity on each refresh. onUIRefresh checks the action and object and applies
 * the style. It then fills the text and corner overlays and loads the main image along a path
 * chosen by the action. Unrecognized input clears the card. The entity is stored as the card's tag
 * for eClick, and on the default path vImg's background is removed once Glide reports a ready
 * resource.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import miuix.animation.Folme;

public class UITinyImageV1 extends UIBase {
    protected UIImageView vImg;
    private View vMask;
    protected TextView vTopLeft;
    protected ImageView vTopRight;
    protected TextView vBottomLeft;
    protected ImageView vBottomRight;

    private Drawable mBackgroundDrawable;

    /**
     * These action strings have the same values as the ones in UITinyImage, so one action string
     * drives either card.
     */
    public final static String ACTION_SET_IMAGE_NULL_ROUND = "ACTION_SET_IMAGE_NULL_ROUND";
    public final static String ACTION_SET_IMAGE_NULL_BG = "ACTION_SET_IMAGE_NULL_BG";
    public static final String ACTION_SET_IMAGE_RESET_ROUND = "ACTION_SET_IMAGE_RESET_ROUND";
    public final static String ACTION_SET_IMAGE_DEFAULT_BG = "ACTION_SET_IMAGE_DEFAULT_BG";

    public UITinyImageV1(Context context) {
        super(context);
    }

    public UITinyImageV1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITinyImageV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIImageView getvImg() {
        return vImg;
    }

    public void setImageBackGround(Drawable mBackgroundDrawable) {
        this.mBackgroundDrawable = mBackgroundDrawable;
    }

    @Override
    public void initFindViews() {
        // This class uses its own layout. Every id looked up below must exist in it, or the
        // matching field stays null and later calls on it throw.
        inflateView(R.layout.ui_tiny_image_v1);
        vImg = findViewById(R.id.v_img);
        vMask = findViewById(R.id.v_mask);
        vTopLeft = findViewById(R.id.v_topleft);
        FontUtils.setTypeface(vTopLeft, FontUtils.MIPRO_REGULAR);
        vTopRight = findViewById(R.id.v_topright);
        vBottomLeft = findViewById(R.id.v_bottomleft);
        FontUtils.setTypeface(vBottomLeft, FontUtils.MIPRO_REGULAR);
        vBottomRight = findViewById(R.id.v_bottomright);
    }

    /**
     * Opens the target of whatever entity is the clicked view's tag at click time. A null tag or
     * another type does nothing.
     */
    private OnClickListener eClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof TinyCardEntity) {
                TinyCardEntity tmp = (TinyCardEntity) obj;
                CUtils.getInstance().openLink(getContext(), tmp.getTarget(), tmp.getTargetAddition(), null, null, 0);
            }
        }
    };

    @Override
    public void onUIRefresh(final String action, int viewType, Object object) {
        // Reset on every refresh so a reused card does not keep a handler set on vImg for an
        // earlier item. Only the NULL_BG and RESET_ROUND paths set it again.
        vImg.setOnClickListener(null);
        vImg.setClickable(false);
        if ((ACTION_SET_VALUE.equals(action) || ACTION_SET_IMAGE_NULL_BG.equals(action)
                || ACTION_SET_IMAGE_NULL_ROUND.equals(action) || ACTION_SET_IMAGE_DEFAULT_BG.equals(action)
                || ACTION_SET_IMAGE_RESET_ROUND.equals(action)) && object instanceof TinyCardEntity) {
            final TinyCardEntity tmp = (TinyCardEntity) object;
            // The style is applied first. A null style returns early and leaves the type, radius
            // and mask background from the previous binding of this reused view.
            setStyle(tmp.getStyleEntity());
            if (!TxtUtils.isEmpty(tmp.getHintTop())) {
                vTopLeft.setVisibility(View.VISIBLE);
                vTopLeft.setText(tmp.getHintTop());
            } else {
                vTopLeft.setVisibility(View.GONE);
            }
            if (!TxtUtils.isEmpty(tmp.getHintBottom())) {
                vBottomLeft.setVisibility(View.VISIBLE);
                vMask.setVisibility(View.VISIBLE);
                vBottomLeft.setText(tmp.getHintBottom());
            } else {
                vBottomLeft.setVisibility(View.GONE);
                vMask.setVisibility(View.GONE);
            }
            if (!TxtUtils.isEmpty(tmp.getCornerTop())) {
                vTopRight.setVisibility(View.VISIBLE);
                ImgUtils.load(vTopRight, tmp.getCornerTop());
            } else {
                vTopRight.setVisibility(View.GONE);
                AppUtils.onDestoryViewWithImage(vTopRight);
            }
            if (!TxtUtils.isEmpty(tmp.getCornerBottom())) {
                vBottomRight.setVisibility(View.VISIBLE);
                ImgUtils.load(vBottomRight, tmp.getCornerBottom());
            } else {
                vBottomRight.setVisibility(View.GONE);
                AppUtils.onDestoryViewWithImage(vBottomRight);
            }
            // The combined check decides the final mask visibility. A bottom corner badge keeps
            // the mask visible even when the bottom hint hid it just above.
            if (vBottomLeft.getVisibility() == View.VISIBLE || vBottomRight.getVisibility() == View.VISIBLE) {
                vMask.setVisibility(View.VISIBLE);
            } else {
                vMask.setVisibility(View.GONE);
            }

            // Only this path clears the current drawable before loading, so the previous item's
            // picture does not show while the new URL loads. It also adds touch feedback and a
            // vImg click handler tied to this refresh's entity.
            if (ACTION_SET_IMAGE_NULL_BG.equals(action) || ACTION_SET_IMAGE_RESET_ROUND.equals(action)) {
                vImg.setImageResource(0);
                ImgUtils.load(vImg, tmp.getImageUrl(), tmp.isGif());
                Folme.useAt(vImg).touch().setBackgroundColor(0.08f, 0, 0, 0).handleTouchOf(vImg);
                vImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CUtils.getInstance().openLink(getContext(), tmp.getTarget(), tmp.getTargetAddition(), null, null, 0);
                    }
                });
            } else if (ACTION_SET_IMAGE_DEFAULT_BG.equals(action)) {
                // Loads the primary URL with the d_1 resource and sets no click handler on vImg.
                ImgUtils.load(vImg, tmp.getImageUrl(), R.drawable.d_1, tmp.isGif());
            } else {
                // ACTION_SET_VALUE and ACTION_SET_IMAGE_NULL_ROUND take this path. Here NULL_ROUND
                // does not touch the radius, which comes only from setStyle.
                loadImage(tmp);
            }

            setTag(tmp);
            setOnClickListener(eClick);
        } else {
            // An unrecognized action or non-entity object clears every image view through
            // AppUtils.onDestoryViewWithImage and hides all overlays. It also removes the tag and
            // listener, so the card shows nothing and ignores clicks.
            AppUtils.onDestoryViewWithImage(vImg);
            AppUtils.onDestoryViewWithImage(vMask);
            AppUtils.onDestoryViewWithImage(vTopRight);
            AppUtils.onDestoryViewWithImage(vBottomRight);
            vTopLeft.setVisibility(View.GONE);
            vBottomLeft.setVisibility(View.GONE);
            vTopRight.setVisibility(View.GONE);
            vBottomRight.setVisibility(View.GONE);
            vMask.setVisibility(View.GONE);
            setTag(null);
            setOnClickListener(null);
        }
    }

    /**
     * A rounded value above 0 sets vImg to type 4 with that radius and gives the mask the rounded
     * shadow; for example, 8 gives type 4 and radius 8. A value of 0 or less sets type 0 with the
     * other shadow and leaves the old radius value untouched.
     */
    private void setStyle(BaseStyleEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity.getRounded() > 0) {
            vImg.setType(4);
            vImg.setRound(entity.getRounded());
            vMask.setBackgroundResource(R.drawable.small_video_flow_shadow_round);
        } else {
            vImg.setType(0);
            vMask.setBackgroundResource(R.drawable.small_video_flow_shadow);
        }
    }

    /**
     * Chooses between the two image URLs with the two-argument TxtUtils.isEmpty, as the simpler
     * card does, and adds two RequestListener arguments. Both listeners clear vImg's background
     * once a resource is ready, removing what was behind the image. Each callback returns false,
     * which under Glide's listener contract lets the target still receive the drawable or the
     * failure.
     */
    private void loadImage(TinyCardEntity tinyCardEntity) {
        String url = TxtUtils.isEmpty(tinyCardEntity.getImageUrl(), tinyCardEntity.getImageUrl1());
        ImgUtils.load(vImg, url, R.drawable.d_1, 0, R.drawable.bg_default_tiny_image, tinyCardEntity.isGif(), null, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                vImg.setBackground(null);
                return false;
            }
        }, new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                vImg.setBackground(null);
                return false;
            }
        });
    }
}
