/*
 * Renders a small image card from a TinyCardEntity. initFindViews inflates the layout, finds the
 * image, mask and four corner overlays, and records the image's starting corner radius.
 * onUIRefresh then fills these views for each bound item, and the action string it receives picks
 * the rounding and the image-loading path. Any other action, or an object that is not a
 * TinyCardEntity, clears the card. The card keeps the entity as its own tag, and eClick reads that
 * tag on a click to open the entity's target link.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import miuix.animation.Folme;

public class UITinyImage extends UIBase {
    protected UIImageView vImg;
    private View vMask;
    protected TextView vTopLeft;
    protected ImageView vTopRight;
    protected TextView vBottomLeft;
    protected ImageView vBottomRight;
    /**
     * Read from vImg once after inflation. A refresh uses it to put the radius back after
     * ACTION_SET_IMAGE_NULL_ROUND has set it to 0 on this reused view.
     */
    protected int mRound;//圆形角度

    /**
     * Applied to vImg on the next accepted refresh. While it is null, that refresh gives vMask its
     * default bottom background instead.
     */
    private Drawable mBackgroundDrawable;

    /**
     * onUIRefresh accepts these actions as well as ACTION_SET_VALUE. Each one binds the same text
     * and overlays, but they differ in rounding, in how the image is loaded and in click handling.
     */
    public final static String ACTION_SET_IMAGE_NULL_ROUND = "ACTION_SET_IMAGE_NULL_ROUND";
    public final static String ACTION_SET_IMAGE_NULL_BG = "ACTION_SET_IMAGE_NULL_BG";
    public static final String ACTION_SET_IMAGE_RESET_ROUND = "ACTION_SET_IMAGE_RESET_ROUND";
    public final static String ACTION_SET_IMAGE_DEFAULT_BG = "ACTION_SET_IMAGE_DEFAULT_BG";

    public UITinyImage(Context context) {
        super(context);
    }

    public UITinyImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITinyImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIImageView getvImg() {
        return vImg;
    }

    /**
     * The value is raw pixels, so the caller must convert from dp or sp first. Like the other
     * setters, this needs initFindViews to have run, or vBottomLeft is null.
     */
    public void setBottomLeftTextSize(float fontSize) {
        vBottomLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * The one-argument TextView.setTextSize reads the value as scaled pixels, so 12 becomes 12sp
     * and follows the user's font scale.
     */
    public void setBottomLeftTextSizeSp(int fontSize) {
        vBottomLeft.setTextSize(fontSize);
    }

    public void setBottomLeftMargin(int left, int bottom) {
        // The cast works only when the label's parent gives it margin layout params; any other
        // params type throws ClassCastException. Setting the params again requests a layout so the
        // new margins show.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) vBottomLeft.getLayoutParams();
        margin.leftMargin = left;
        margin.bottomMargin = bottom;
        vBottomLeft.setLayoutParams(margin);
    }

    public void setImageBackGround(Drawable mBackgroundDrawable) {
        this.mBackgroundDrawable = mBackgroundDrawable;
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_tiny_image);
        vImg = findViewById(R.id.v_img);
        vMask = findViewById(R.id.v_mask);
        vTopLeft = findViewById(R.id.v_topleft);
        FontUtils.setTypeface(vTopLeft, FontUtils.MIPRO_REGULAR);
        vTopRight = findViewById(R.id.v_topright);
        vBottomLeft = findViewById(R.id.v_bottomleft);
        FontUtils.setTypeface(vBottomLeft, FontUtils.MIPRO_REGULAR);
        vBottomRight = findViewById(R.id.v_bottomright);
        // This runs after vImg is found, and its radius becomes the value that later refreshes
        // restore.
        mRound = vImg.getRound();
    }

    /**
     * One listener serves the whole card. It reads the entity from the clicked view's tag at click
     * time, so it follows the latest setTag, and it does nothing when the tag is null or another
     * type.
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
        // Cleared at the start of every refresh, because only the NULL_BG and RESET_ROUND paths
        // give vImg a handler of its own. Without this, a reused card would keep the previous
        // item's handler.
        vImg.setOnClickListener(null);
        vImg.setClickable(false);
        if ((ACTION_SET_VALUE.equals(action) || ACTION_SET_IMAGE_NULL_BG.equals(action)
                || ACTION_SET_IMAGE_NULL_ROUND.equals(action) || ACTION_SET_IMAGE_DEFAULT_BG.equals(action)
                || ACTION_SET_IMAGE_RESET_ROUND.equals(action)) && object instanceof TinyCardEntity) {
            final TinyCardEntity tmp = (TinyCardEntity) object;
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
            // The final mask visibility depends on both bottom overlays and overrides the value
            // set from the bottom hint above. Example: an empty bottom hint with a non-empty
            // corner bottom still leaves vMask visible.
            if (vBottomLeft.getVisibility() == View.VISIBLE || vBottomRight.getVisibility() == View.VISIBLE) {
                vMask.setVisibility(View.VISIBLE);
            } else {
                vMask.setVisibility(View.GONE);
            }

            // ACTION_SET_IMAGE_NULL_ROUND sets the radius to 0, ACTION_SET_IMAGE_RESET_ROUND keeps
            // whatever radius vImg already has, and every other accepted action restores mRound.
            if (ACTION_SET_IMAGE_NULL_ROUND.equals(action)) {
                vImg.setRound(0);
            } else if (ACTION_SET_IMAGE_RESET_ROUND.equals(action)) {
                // do nothing
            } else {
                vImg.setRound(mRound);
            }

            // These two actions load the image without extra resources and add Folme touch
            // feedback with an 8% black background. They also make vImg clickable with a listener
            // that captures this refresh's entity instead of reading a tag.
            if (ACTION_SET_IMAGE_NULL_BG.equals(action) || ACTION_SET_IMAGE_RESET_ROUND.equals(action)) {
                ImgUtils.load(vImg, tmp.getImageUrl(), tmp.isGif());
                Folme.useAt(vImg).touch().setBackgroundColor(0.08f, 0, 0, 0).handleTouchOf(vImg);
                vImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CUtils.getInstance().openLink(getContext(), tmp.getTarget(), tmp.getTargetAddition(), null, null, 0);
                    }
                });
            } else if (ACTION_SET_IMAGE_DEFAULT_BG.equals(action)) {
                // Passes the primary URL with the d_1 resource as an extra argument. vImg gets no
                // touch feedback and no click handler of its own on this path.
                ImgUtils.load(vImg, tmp.getImageUrl(), R.drawable.d_1, tmp.isGif());
            } else {
                // ACTION_SET_VALUE and ACTION_SET_IMAGE_NULL_ROUND both reach this call.
                loadImage(tmp);
            }
            if (mBackgroundDrawable == null) {
                vMask.setBackgroundResource(R.drawable.bg_card_mask_bottom);
            } else {
                vImg.setBackground(mBackgroundDrawable);
            }

            // eClick reads the tag only when a click happens, so it always sees this entity.
            setTag(tmp);
            setOnClickListener(eClick);
        } else {
            // Every image view goes through AppUtils.onDestoryViewWithImage, then all overlays are
            // hidden and the tag and listener are removed. This leaves an empty card that does not
            // respond to clicks.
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
     * Only changes the badge's visibility. vMask is not recalculated and keeps the state from the
     * last refresh.
     */
    public void showOrHideCorner(boolean isShow) {
        vBottomRight.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void loadImage(TinyCardEntity tinyCardEntity) {
        // Picks between getImageUrl and getImageUrl1 through the two-argument TxtUtils.isEmpty,
        // then loads it with two drawable resources and a 0 as extra options.
        String url = TxtUtils.isEmpty(tinyCardEntity.getImageUrl(), tinyCardEntity.getImageUrl1());
        ImgUtils.load(vImg, url, R.drawable.d_1, 0, R.drawable.bg_default_tiny_image, tinyCardEntity.isGif());
    }
}
