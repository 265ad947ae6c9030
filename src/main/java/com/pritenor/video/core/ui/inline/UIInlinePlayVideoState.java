/*
 * Renders the cover of an inline video card: image, title, optional top and bottom hints, optional
 * corner images, a play icon, a title mask and an engine-detail button. A set-value refresh first
 * applies the entity's style, then stores the entity and fills each view. Every optional element
 * is set both to shown and to GONE in its branches, so rebinding a reused view to a new entity
 * never keeps the previous entity's state. The engine-detail click reads the stored entity, so it
 * needs a refresh before it is tapped.
 */
package com.pritenor.video.core.ui.inline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UIEngineModeCardInfo;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIInlinePlayVideoState extends UIBase {
    private FrameLayout vLayout;
    private TextView vHintTop; //上方提示语
    private TextView vHintBottom; //下方提示语
    private TextView vVideoTitle;
    private ImageView vPlay;
    private ImageView vImg;//封面
    private ImageView vCornerTop;
    private ImageView vCornerBottom;
    /**
     * Visible only while the engine-mode preference is on, checked on each refresh.
     */
    private TextView mTvShowEngineDetail;
    /**
     * Shown or hidden by setStyle.
     */
    private View mTitleMask;

    /**
     * Last entity bound by onUIRefresh; also read by the engine-detail click listener.
     */
    private TinyCardEntity mEntity;

    public UIInlinePlayVideoState(Context context) {
        super(context);
    }

    public UIInlinePlayVideoState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIInlinePlayVideoState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_inline_play_video_state);
        vLayout = findViewById(R.id.v_cover_layout);
        vImg = findViewById(R.id.v_img);
        vPlay = findViewById(R.id.v_play);

        vVideoTitle = findViewById(R.id.v_video_title);
        // Typefaces are set once at inflation, not on each refresh.
        FontUtils.setTypeface(vVideoTitle, FontUtils.MIPRO_DEMIBOLD);
        vHintTop = findViewById(R.id.v_hint_top);
        FontUtils.setTypeface(vHintTop, FontUtils.MIPRO_NORMAL);
        vCornerTop = findViewById(R.id.v_corner_top);

        vHintBottom = findViewById(R.id.v_hint_bottom);
        vCornerBottom = findViewById(R.id.v_corner_bottom);
        mTvShowEngineDetail = findViewById(R.id.tv_show_engine_detail);
        mTitleMask = findViewById(R.id.title_mask);
    }

    @Override
    public void initViewsEvent() {
        // mEntity is read when the click happens, so the dialog shows the most recently bound
        // card.
        mTvShowEngineDetail.setOnClickListener(v -> {
            UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
            info.vid = mEntity.getId();
            info.engineStr = mEntity.getEngineStr();
            CoreDialogUtils.showEngineModeCardDialog(getContext(), info);
        });

    }

    @Override
    public void onUIRefresh(String key, int v, Object obj) {
        if ("ACTION_SET_VALUE".equals(key) && obj instanceof TinyCardEntity) {
            TinyCardEntity entity = (TinyCardEntity) obj;
            // Style is applied from the argument before mEntity is replaced, so it does not depend
            // on the old field value.
            setStyle(entity);
            mEntity = entity;

            ImgUtils.load(vImg, entity.getImageUrl());

            // Tagging the cover layout with the entity lets code holding that view get the card's
            // data back with getTag.
            vLayout.setTag(entity);

            //title
            vVideoTitle.setText(mEntity.getTitle());
            //上方提示语
            if (!TxtUtils.isEmpty(mEntity.getHintTop())) {
                vHintTop.setVisibility(View.VISIBLE);
                vHintTop.setText(mEntity.getHintTop());
            } else {
                vHintTop.setVisibility(View.GONE);
            }
            //下方提示语
            if (!TxtUtils.isEmpty(mEntity.getHintBottom())) {
                vHintBottom.setVisibility(View.VISIBLE);
                vHintBottom.setText(mEntity.getHintBottom());
            } else {
                vHintBottom.setVisibility(View.GONE);
            }
            //上角标
            if (!TxtUtils.isEmpty(mEntity.getCornerTop())) {
                vCornerTop.setVisibility(VISIBLE);
                ImgUtils.load(vCornerTop, mEntity.getCornerTop());
            } else {
                vCornerTop.setVisibility(GONE);
            }
            //下角标
            if (!TxtUtils.isEmpty(mEntity.getCornerBottom())) {
                vCornerBottom.setVisibility(VISIBLE);
                ImgUtils.load(vCornerBottom, mEntity.getCornerBottom());
            } else {
                vCornerBottom.setVisibility(GONE);
            }

            // 展示引擎卡片入口
            if (FrameworkPreference.getInstance().getIsOpenEngineMode()) {
                mTvShowEngineDetail.setVisibility(View.VISIBLE);
                UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
                info.vid = mEntity.getId();
                info.engineStr = mEntity.getEngineStr();
            } else {
                mTvShowEngineDetail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The null check covers calls made before initFindViews has assigned vPlay.
     */
    public void setPlayViewVisibility(boolean visibility){
        if (vPlay != null) {
            vPlay.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Three cases: a null entity or a null style both give shadows on the title and top hint plus
     * a visible mask, and a present style picks shadows by isTitleShadow. The bottom hint never
     * gets a shadow.
     */
    private void setStyle( TinyCardEntity entity) {
        if (entity == null) {
            FontUtils.setFontShadowLayer(vVideoTitle, FontUtils.TYPE_SHADOW_TITLE);
            FontUtils.setFontShadowLayer(vHintTop, FontUtils.TYPE_SHADOW_SUBTITLE);
            mTitleMask.setVisibility(View.VISIBLE);
            return;
        }
        BaseStyleEntity styleEntity = entity.getStyleEntity();
        if (styleEntity != null) {
            if (styleEntity.isTitleShadow()) {
                FontUtils.setFontShadowLayer(vVideoTitle, FontUtils.TYPE_SHADOW_TITLE);
                FontUtils.setFontShadowLayer(vHintTop, FontUtils.TYPE_SHADOW_SUBTITLE);
            } else {
                FontUtils.setFontShadowLayer(vVideoTitle, FontUtils.TYPE_SHADOW_NONE);
                FontUtils.setFontShadowLayer(vHintTop, FontUtils.TYPE_SHADOW_NONE);
            }
            // Only a mask value of exactly 0 hides it; 1, or any other value, shows it.
            mTitleMask.setVisibility(styleEntity.getTitleMask() == 0 ? View.GONE : View.VISIBLE);
        } else {
            FontUtils.setFontShadowLayer(vVideoTitle, FontUtils.TYPE_SHADOW_TITLE);
            FontUtils.setFontShadowLayer(vHintTop, FontUtils.TYPE_SHADOW_SUBTITLE);
            mTitleMask.setVisibility(View.VISIBLE);
        }
    }
}
