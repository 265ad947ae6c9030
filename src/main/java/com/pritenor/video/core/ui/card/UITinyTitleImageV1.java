/*
 * Binds a TinyCardEntity to a card made of a cover image, a title and subtitle, optional top and
 * bottom masks, and up to four corner hints, each either text or a small image. The layout comes
 * from the layout_res attribute, with the default layout as the fallback. onUIRefresh first hides
 * the corner views, then applies the item's style through setStyle, fills texts and corner images,
 * and, when the data is the TinyTitleImageEntity subtype, also applies per-text sizes, fonts and
 * colours. The bound item is kept as the view tag, and the shared click listener reads it back to
 * open the item's target.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.bean.TinyTitleImageEntity;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UITinyTitleImageV1 extends UIBase {
    /**
     * Behaves like "ACTION_SET_VALUE" in every step except loadCover, which then loads the cover
     * without the R.drawable.d_1 argument.
     */
    public static final String ACTION_SET_IMAGE_NULL_BG = "ACTION_SET_IMAGE_NULL_BG";
    protected UIImageView vImg;
    protected View vMaskBottom;
    protected View vMaskTop;
    /**
     * Starts as the default layout; initFromAttributes may replace it before inflate reads it.
     */
    private int mLayoutResId = R.layout.ui_tiny_title_image_v1;
    private TextView vTopLeftText, vTitle, vSubTitle;
    private TextView vBottomLeftText;
    private ImageView vTopRightImg;
    private ImageView vBottomRightImg;
    protected TextView vBottomRightText;

    public UITinyTitleImageV1(Context context) {
        super(context);
    }

    public UITinyTitleImageV1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITinyTitleImageV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFromAttributes(AttributeSet attrs) {
        // The TypedArray is recycled as soon as the one attribute has been read; with no
        // layout_res attribute the default layout is kept.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UITinyTitleImageV1);
        mLayoutResId = a.getResourceId(R.styleable.UITinyTitleImageV1_layout_res, R.layout.ui_tiny_title_image_v1);
        a.recycle();
    }

    @Override
    public void initFindViews() {
        // Any layout supplied through layout_res must contain every id looked up below with a
        // compatible view type, or the casts and later calls fail.
        inflate();
        vImg = (UIImageView) findViewById(R.id.v_img);
        vMaskBottom = findViewById(R.id.v_mask_bottom);
        vMaskTop = findViewById(R.id.v_mask_top);
        vTopLeftText = (TextView) findViewById(R.id.v_topleft);
        FontUtils.setTypeface(vTopLeftText, FontUtils.MIPRO_REGULAR);
        vTopRightImg = (ImageView) findViewById(R.id.v_topright);
        vBottomLeftText = (TextView) findViewById(R.id.v_bottomleft);
        FontUtils.setTypeface(vBottomLeftText, FontUtils.MIPRO_REGULAR);
        vBottomRightText = (TextView) findViewById(R.id.v_bottom_right);
        vBottomRightImg = (ImageView) findViewById(R.id.v_bottomright);
        vTitle = (TextView) findViewById(R.id.v_title);
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_MEDIUM);
        vSubTitle = (TextView) findViewById(R.id.v_subtitle);
        FontUtils.setTypeface(vSubTitle, FontUtils.MIPRO_NORMAL);
    }

    /**
     * If inflating the configured layout throws, the stack trace is printed and the default layout
     * is inflated instead, so the card still gets its views.
     */
    protected void inflate() {
        try {
            inflateView(mLayoutResId);
        } catch (Exception e) {
            e.printStackTrace();
            inflateView(R.layout.ui_tiny_title_image_v1);
        }
    }

    /**
     * Changes only the cover's size and keeps any margins already on its params. Width and height
     * are layout parameter values, so pixels or MATCH_PARENT and WRAP_CONTENT.
     */
    public void setCoverSize(int width, int height) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) vImg.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        vImg.setLayoutParams(lp);
    }

    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        // Cards are rebound with new data, so these four hints are hidden first and shown again
        // only when the new item has content for them; otherwise a hint from an earlier item would
        // remain.
        vTopLeftText.setVisibility(View.GONE);
        vTopRightImg.setVisibility(View.GONE);
        vBottomLeftText.setVisibility(View.GONE);
        vBottomRightImg.setVisibility(View.GONE);
        if (("ACTION_SET_VALUE".equals(action) || ACTION_SET_IMAGE_NULL_BG.equals(action)) && data instanceof TinyCardEntity) {
            final TinyCardEntity item = (TinyCardEntity) data;
            // setStyle runs first because it sets the masks, title line limit and colours that the
            // steps below read or override.
            setStyle(item.getStyleEntity());
            vTitle.setText(item.getTitle());
            vSubTitle.setText(item.getSubTitle());
            if (!TxtUtils.isEmpty(item.getHintTop())) {
                vTopLeftText.setVisibility(View.VISIBLE);
                vTopLeftText.setText(item.getHintTop());
            }
            if (!TxtUtils.isEmpty(item.getHintBottom())) {
                vBottomLeftText.setVisibility(View.VISIBLE);
                vBottomLeftText.setText(item.getHintBottom());
                // Whatever setStyle chose, the bottom mask ends up visible exactly when there is a
                // bottom hint text.
                vMaskBottom.setVisibility(View.VISIBLE);
            } else {
                vMaskBottom.setVisibility(View.GONE);
            }
            LogUtils.trackerLog("xxx", "getWidth=" + vTopRightImg.getWidth() + " getHeight" + vTopRightImg.getHeight() + "  getCornerTop=" + item.getCornerTop());
            if (!TxtUtils.isEmpty(item.getCornerTop())) {
                vTopRightImg.setVisibility(View.VISIBLE);
                ImgUtils.load(vTopRightImg, item.getCornerTop());
            } else {
                vTopRightImg.setVisibility(View.GONE);
                AppUtils.onDestoryViewWithImage(vTopRightImg);
            }

            if (!TxtUtils.isEmpty(item.getCornerBottom())) {
                vBottomRightImg.setVisibility(View.VISIBLE);
                ImgUtils.load(vBottomRightImg, item.getCornerBottom());
            } else {
                vBottomRightImg.setVisibility(View.GONE);
                AppUtils.onDestoryViewWithImage(vBottomRightImg);
            }

            // A plain TinyCardEntity hides the bottom-right text and leaves title size, subtitle
            // size and subtitle visibility as the previous bind left them; only the subtype resets
            // them.
            if (!(data instanceof TinyTitleImageEntity)) {
                vBottomRightText.setVisibility(View.GONE);
            } else {
                TinyTitleImageEntity configData = (TinyTitleImageEntity) data;
                // The bottom-right corner image takes precedence: for example an item with both a
                // cornerBottom URL and hintBottom1 shows the image, and the text stays hidden.
                if (vBottomRightImg.getVisibility() == View.GONE && !TextUtils.isEmpty(configData.getHintBottom1())) {
                    vBottomRightText.setVisibility(View.VISIBLE);
                    vBottomRightText.setText(configData.getHintBottom1());
                    vBottomRightText.setVisibility(View.VISIBLE);

                    // A null color means none, and a size or font of zero or below means
                    // keep the current one. Values set here are not restored when a later item on
                    // this view has no config.
                    if (configData.hintBottom1ConfigIsValid()) {
                        Integer color = configData.getHintBottom1ConfigColor();
                        float tvSize = configData.getHintBottom1ConfigTvSize();
                        int tvFont = configData.getHintBottom1ConfigTvFont();
                        if (color != null) {
                            vBottomRightText.setTextColor(color);
                        }

                        if (tvSize > 0) {
                            vBottomRightText.setTextSize(tvSize);
                        }

                        if (tvFont > 0) {
                            FontUtils.setTypeface(vBottomRightText, tvFont);
                        }
                    }
                } else {
                    vBottomRightText.setVisibility(View.GONE);
                }

                // Styling the bottom-left text only matters when it is shown, which happens only
                // when hintBottom was not empty above.
                if (vBottomLeftText.getVisibility() == View.VISIBLE && configData.hintBottomConfigIsValid()) {
                    Integer color = configData.getHintBottomConfigColor();
                    float tvSize = configData.getHintBottomConfigTvSize();
                    int tvFont = configData.getHintBottomConfigTvFont();
                    if (color != null) {
                        vBottomLeftText.setTextColor(color);
                    }

                    if (tvSize > 0) {
                        vBottomLeftText.setTextSize(tvSize);
                    }

                    if (tvFont > 0) {
                        FontUtils.setTypeface(vBottomLeftText, tvFont);
                    }
                }

                if (configData.getTitleSize() > 0) {
                    // setTextSize(float) takes scaled-pixel units, so a titleSize of 16 gives
                    // 16sp, while the default branch converts the dimension resource to pixels and
                    // passes it in px.
                    vTitle.setTextSize(configData.getTitleSize());
                } else {
                    //默认 14
                    vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.sp_14));
                }
                if (configData.getSubTitleSize() > 0) {
                    vSubTitle.setTextSize(configData.getSubTitleSize());
                } else {
                    //默认 12
                    vSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.sp_12));
                }
                //标题最多一行时才显示副标题
                if (TextUtils.isEmpty(item.getSubTitle())) {
                    // With a non-empty subtitle the line limit decides: a style with
                    // cellTitleLines of 2 sets the title to two lines in setStyle, so the subtitle
                    // is hidden here.
                    vSubTitle.setVisibility(GONE);
                } else if (vTitle.getMaxLines() <= 1) {
                    vSubTitle.setVisibility(VISIBLE);
                } else {
                    vSubTitle.setVisibility(GONE);
                }
            }

            // The cover loads last, after all text and corner state is set.
            loadCover(action , item);

            // The tag is what eClick reads, so clicks act on the item bound most recently.
            setTag(item);
            setOnClickListener(eClick);
        } else {
            // Any other action, or data that is not a TinyCardEntity, clears images and texts and
            // removes both tag and listener, so tapping the empty card does nothing.
            AppUtils.onDestoryViewWithImage(vImg);
            AppUtils.onDestoryViewWithImage(vMaskTop);
            AppUtils.onDestoryViewWithImage(vMaskBottom);
            AppUtils.onDestoryViewWithImage(vTopRightImg);
            AppUtils.onDestoryViewWithImage(vBottomRightImg);
            vTitle.setText("");
            vSubTitle.setText("");
            vBottomRightText.setVisibility(View.GONE);
            setTag(null);
            setOnClickListener(null);
        }
    }

    public UIImageView getCoverView(){
        return vImg;
    }

    protected void loadCover(String action , TinyCardEntity item) {
        // ACTION_SET_IMAGE_NULL_BG loads with only the URL and GIF flag; every other action passes
        // R.drawable.d_1 as well.
        if (ACTION_SET_IMAGE_NULL_BG.equals(action)){
                ImgUtils.load(vImg, item.getImageUrl(), item.isGif());
        }else {
            ImgUtils.load(vImg, item.getImageUrl(), R.drawable.d_1,item.isGif());
        }
    }

    /**
     * Shared by every bind. Items are taken from the view's tag, not captured, so a reused view
     * never opens an old item.
     */
    private View.OnClickListener eClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof TinyCardEntity) {
                TinyCardEntity item = (TinyCardEntity) tag;
                CUtils.getInstance().openLink(getContext(), item.getTarget(), item.getTargetAddition(), null, null, 0);
                // The hook runs only after openLink, and only for clicks whose tag is a
                // TinyCardEntity.
                if (mHookListener != null) {
                    mHookListener.onClick(v);
                }
            }
        }
    };


    /**
     * An optional extra listener notified after the link opens; null means none.
     */
    private OnClickListener mHookListener;

    public void setHookListener(OnClickListener listener) {
        mHookListener = listener;
    }

    @Override
    public void onStyleDark() {
        // The null checks skip recolouring when the views have not been found yet.
        if (vTitle != null) {
            vTitle.setTextColor(getResources().getColor(R.color.c_3));
        }
        if (vSubTitle != null) {
            vSubTitle.setTextColor(getResources().getColor(R.color.c_4));
        }
    }

    @Override
    public void onStyleLight() {
        if (vTitle != null) {
            vTitle.setTextColor(getResources().getColor(R.color.c_0));
        }
        if (vSubTitle != null) {
            vSubTitle.setTextColor(getResources().getColor(R.color.c_6));
        }
    }

    private void setStyle(BaseStyleEntity styleEntity) {
        // No style entity means the bottom mask and text shadows are on; title line limit and
        // colours stay as they were.
        if (styleEntity == null) {
            vMaskTop.setVisibility(View.GONE);
            vMaskBottom.setVisibility(View.VISIBLE);
            //阴影
            FontUtils.setFontShadowLayer(vTopLeftText, FontUtils.TYPE_SHADOW_SUBTITLE);
            FontUtils.setFontShadowLayer(vBottomLeftText, FontUtils.TYPE_SHADOW_SUBTITLE);
            FontUtils.setFontShadowLayer(vBottomRightText, FontUtils.TYPE_SHADOW_SUBTITLE);
        } else {
            // HINT_MASK_POSITION_NONE hides both masks and HINT_MASK_POSITION_TOP shows only the
            // top one; any other value shows the bottom mask.
            if (styleEntity.getHintMask() == BaseStyleEntity.HINT_MASK_POSITION_NONE) {
                vMaskTop.setVisibility(View.GONE);
                vMaskBottom.setVisibility(View.GONE);
            } else if (styleEntity.getHintMask() == BaseStyleEntity.HINT_MASK_POSITION_TOP) {
                vMaskTop.setVisibility(View.VISIBLE);
                vMaskBottom.setVisibility(View.GONE);
            } else {
                vMaskTop.setVisibility(View.GONE);
                vMaskBottom.setVisibility(View.VISIBLE);
            }
            //阴影
            if (styleEntity.isHintShadow()) {
                FontUtils.setFontShadowLayer(vTopLeftText, FontUtils.TYPE_SHADOW_SUBTITLE);
                FontUtils.setFontShadowLayer(vBottomLeftText, FontUtils.TYPE_SHADOW_SUBTITLE);
                FontUtils.setFontShadowLayer(vBottomRightText, FontUtils.TYPE_SHADOW_SUBTITLE);
            } else {
                FontUtils.setFontShadowLayer(vTopLeftText, FontUtils.TYPE_SHADOW_NONE);
                FontUtils.setFontShadowLayer(vBottomLeftText, FontUtils.TYPE_SHADOW_NONE);
                FontUtils.setFontShadowLayer(vBottomRightText, FontUtils.TYPE_SHADOW_NONE);
            }
            // Zero or a negative count keeps the current line limit, which can still be one set by
            // an earlier item.
            if (styleEntity.getCellTitleLines() > 0) {
                vTitle.setMaxLines(styleEntity.getCellTitleLines());
            }
            // An empty colour resets to black, while a string that Color.parseColor rejects is
            // logged and leaves the previous colour in place.
            if (TextUtils.isEmpty(styleEntity.getCellTitleColor())) {
                vTitle.setTextColor(getContext().getResources().getColor(R.color.black));
            } else {
                try {
                    vTitle.setTextColor(Color.parseColor(styleEntity.getCellTitleColor()));
                } catch (Exception e) {
                    LogUtils.catchException(this, e);
                }
            }
            if (TextUtils.isEmpty(styleEntity.getCellSubTitleColor())) {
                vSubTitle.setTextColor(getContext().getResources().getColor(R.color.black_50_transparent));
            } else {
                try {
                    vSubTitle.setTextColor(Color.parseColor(styleEntity.getCellSubTitleColor()));
                } catch (Exception e) {
                    LogUtils.catchException(this, e);
                }
            }
        }
    }
}
