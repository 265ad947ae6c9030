/*
 * Renders a TV live feed card from a FeedRowEntity whose first item is the channel now playing
 * (video, title, corner badge, viewing hint) and whose second item fills the bottom bar (icon,
 * title, "all" text). onUIRefresh copies both items into fields, applies the row's style through
 * setStyle, binds every view and attaches the three click listeners, which read those same fields
 * when tapped. The card registers itself with DataUtils when attached and removes itself when
 * detached. Each time the card is shown, it records the current channel id in a list shared by
 * every instance.
 */
package com.pritenor.video.core.ui.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.bumptech.glide.Glide;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.UIEngineModeCardInfo;
import com.pritenor.video.core.ui.UIVideo;
import com.pritenor.video.core.ui.style.ShortNestLongStyle;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.impl.IUIShowOrHideSelfExtraListener;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * TV直播卡片
 */
public class UITVLive extends UICoreRecyclerBase implements IUIShowOrHideSelfExtraListener {
    protected FeedRowEntity mRowEntity;
    protected UIVideo vUIVideo;
    protected TextView vVideoTitle;
    protected TextView mViewTimeText;
    protected RelativeLayout vBottomLayout;

    protected UIImageView vIcon;
    protected TextView vCompleteTitle;
    protected TextView mAllText;
    private LottieAnimationView mTVIcon;

    /**
     * Item 0 of the row. It feeds the video view, the title, the corner badge and the bottom hint.
     */
    protected TinyCardEntity mEntity;
    /**
     * Item 1 of the row. It feeds the bottom bar's icon, title and sub-title text.
     */
    protected TinyCardEntity mCompleteEntity;

    /**
     * Static, so it is shared by all cards in the process. An id is added at most once, because
     * reportSubscribeButtonExposure checks contains first.
     */
    private static ArrayList<String> sExposuredIds = new ArrayList<>();

    /**
     * Set on the video view. It opens the playing channel's target and does nothing until a
     * refresh has set mEntity.
     */
    protected View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEntity != null) {
                CUtils.getInstance().openLink(mContext,
                        mEntity.getTarget(),
                        mEntity.getTargetAddition(),
                        null, null, 0);
            }
        }
    };
    /**
     * Set on the "all" text. It logs a "feed_tv_more" event and then opens getTarget1 of the
     * second item, not its getTarget.
     */
    protected View.OnClickListener mCompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCompleteEntity != null) {
                Map<String, Object> args = new HashMap<>();
                args.put("type", "feed_tv_more");
                TrackerUtils.trackBusiness(args);
                CUtils.getInstance().openLink(mContext,
                        mCompleteEntity.getTarget1(),
                        mCompleteEntity.getTargetAddition(),
                        null, null, 0);
            }
        }
    };
    /**
     * Set on the whole bottom bar. It logs "feed_tv_owner" with the second item's id and then
     * opens that item's plain target.
     */
    protected View.OnClickListener mCurrentTVListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCompleteEntity != null) {
                Map<String, Object> args = new HashMap<>();
                args.put("type", "feed_tv_owner");
                args.put("tvid", mCompleteEntity.getId());
                TrackerUtils.trackBusiness(args);
                CUtils.getInstance().openLink(mContext,
                        mCompleteEntity.getTarget(),
                        mCompleteEntity.getTargetAddition(),
                        null, null, 0);
            }
        }
    };
    private View mShadowView;

    public UITVLive(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_tv_live, style);
    }

    public UITVLive(Context context, ViewGroup parent, int layoutId, String strId) {
        this(context, parent, layoutId);
    }

    public UITVLive(Context context, ViewGroup parent, int layoutId, int viewType) {
        super(context, parent, layoutId, viewType);
    }

    @Override
    public void initFindViews() {
        mShadowView = findViewById(R.id.shadow);

        vUIVideo = (UIVideo) findViewById(R.id.ui_video);
        vVideoTitle = (TextView) findViewById(R.id.v_video_title);
        FontUtils.setTypeface(vVideoTitle, FontUtils.MIPRO_DEMIBOLD);

        mViewTimeText = (TextView) findViewById(R.id.view_time);
        FontUtils.setTypeface(mViewTimeText, FontUtils.MIPRO_NORMAL);

        vBottomLayout = (RelativeLayout) findViewById(R.id.v_bottom_layout);

        vIcon = (UIImageView) findViewById(R.id.v_icon);
        vCompleteTitle = (TextView) findViewById(R.id.v_complete_title);
        FontUtils.setTypeface(vCompleteTitle, FontUtils.MIPRO_MEDIUM);
        mAllText = (TextView) findViewById(R.id.complete_tv);
        FontUtils.setTypeface(mAllText, FontUtils.MIPRO_REGULAR);
        mTVIcon = (LottieAnimationView) findViewById(R.id.tv_icon);
    }

    /**
     * Pairs with onUIDetached: the card is in DataUtils only while attached.
     */
    @Override
    public void onUIAttached() {
        super.onUIAttached();
        DataUtils.getInstance().addUI(this);
    }

    @Override
    public void onUIRefresh(String action, int type, Object value) {
        // Only ACTION_SET_VALUE with a FeedRowEntity is handled. Any other action or value is
        // ignored, including the super call.
        if ("ACTION_SET_VALUE".equals(action) && value instanceof FeedRowEntity) {
            mRowEntity = (FeedRowEntity) value;
            // An empty list leaves the card as it was: no style, no binding, no super call.
            if (EntityUtils.isEmpty(mRowEntity.getList())) {
                return;
            }
            // Style is applied before the entity checks below, so it still takes effect when the
            // card returns early.
            setStyle(mRowEntity.getStyleEntity());
            mEntity = mRowEntity.get(0);
            mCompleteEntity = mRowEntity.get(1);
            // Both items are required; if either is null, nothing is bound and the views keep
            // their previous values.
            if (mEntity == null || mCompleteEntity == null) {
                return;
            }
            setDefaultMargin(0, 0);
            super.onUIRefresh(action, type, value);

            vVideoTitle.setText(mEntity.getTitle());
            vIcon.setVisibility(View.VISIBLE);
            Glide.with(vIcon.getContext())
                    .load(mCompleteEntity.getImageUrl())
                    .into(vIcon);
            if (!TextUtils.isEmpty(mEntity.getCornerTop()) && (mEntity.getCornerTop().startsWith("http://file")
                    || mEntity.getCornerTop().startsWith("https://file"))) {
                mTVIcon.setAnimationFromUrl(mEntity.getCornerTop());
                mTVIcon.setRepeatMode(ValueAnimator.RESTART);
                mTVIcon.setRepeatCount(ValueAnimator.INFINITE);
                mTVIcon.playAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTVIcon.getLayoutParams();
                params.width = DeviceUtils.dip2px(mTVIcon.getContext(), 40);
                mTVIcon.setLayoutParams(params);
            } else {
                // Any other value, including an empty one, is handed to Glide as a static image,
                // and the badge is narrowed to 28dp.
                Glide.with(mTVIcon.getContext())
                        .load(mEntity.getCornerTop())
                        .into(mTVIcon);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTVIcon.getLayoutParams();
                params.width = DeviceUtils.dip2px(mTVIcon.getContext(), 28);
                mTVIcon.setLayoutParams(params);
            }
            // The viewing-time text is hidden (GONE) rather than left blank when there is no
            // bottom hint.
            if (!TxtUtils.isEmpty(mEntity.getHintBottom())) {
                mViewTimeText.setVisibility(View.VISIBLE);
                mViewTimeText.setText(mEntity.getHintBottom());
            } else {
                mViewTimeText.setVisibility(View.GONE);
            }
            vCompleteTitle.setText(mCompleteEntity.getTitle());
            mAllText.setText(mCompleteEntity.getSubTitle());

            vUIVideo.setUIClickListener(eClick);
            // The video view gets the same first item as the title. Its click goes to eClick, not
            // to the bottom-bar listener.
            vUIVideo.onUIRefresh("ACTION_SET_VALUE", 0, mEntity);

            vBottomLayout.setOnClickListener(mCurrentTVListener);
            mAllText.setOnClickListener(mCompleteClickListener);

            if (FrameworkPreference.getInstance().getIsOpenEngineMode()) {
                UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
                info.vid = mEntity.getId();
                info.engineStr = mEntity.getEngineStr();
            }
        }
    }

    @Override
    public void onUIHide() {
    }

    @Override
    public void onUIShow() {
        reportSubscribeButtonExposure();
    }

    /**
     * Records the channel id only while the bottom bar is not GONE and a refresh has set mEntity.
     * Repeated shows of the same id add nothing.
     */
    private void reportSubscribeButtonExposure() {
        if (vBottomLayout != null
                && vBottomLayout.getVisibility() != View.GONE) {
            if (mEntity != null
                    && !sExposuredIds.contains(mEntity.getId())) {
                sExposuredIds.add(mEntity.getId());
            }
        }
    }

    @Override
    public void onUIDetached() {
        super.onUIDetached();
        DataUtils.getInstance().removeUI(this);
    }

    /**
     * Only a ShortNestLongStyle changes anything; any other style, or null, leaves the card
     * untouched.
     */
    private void setStyle(BaseStyleEntity style) {
        if (!(style instanceof ShortNestLongStyle)) {
            return;
        }
        ShortNestLongStyle vb = (ShortNestLongStyle) style;
        String hexColor = vb.getBarBgColor();

        // An unparseable or missing colour makes parseColor throw, so background stays null and
        // the bar keeps its current background.
        ColorDrawable background = null;
        try {
            background = new ColorDrawable(Color.parseColor(hexColor));
        } catch (Exception e) {
        }
        if (background != null) {
            vBottomLayout.setBackground(background);
        }

        FontUtils.setFontShadowLayer(vVideoTitle,
                vb.isTitleShadow() ? FontUtils.TYPE_SHADOW_TITLE : FontUtils.TYPE_SHADOW_NONE);

        // Any non-zero title mask shows the shadow overlay; zero hides it.
        if (vb.getTitleMask() != 0) {
            mShadowView.setVisibility(View.VISIBLE);
        } else {
            mShadowView.setVisibility(View.GONE);
        }
    }

}
