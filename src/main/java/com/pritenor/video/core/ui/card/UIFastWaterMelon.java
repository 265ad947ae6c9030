/*
 * Binds a feed row to a short-video card, using only the row's first card: an inline video view,
 * an author icon, a title and a bottom bar holding a collect toggle and a feedback menu.
 * onUIRefresh is the entry point. It applies the row style, then wires the video, the blank area,
 * the collect views and the more button to shared click listeners, which forward to an outside
 * listener, open a link or show a dialog. Collect state lives in mIsCollected and mCollectCount;
 * an asynchronous favourites query sets it and each tap flips it. While attached, the card
 * registers itself with DataUtils through the weak reference made in initViewsValue.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.CEntitys;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.entity.XiGuaFeedBackEntity;
import com.pritenor.video.common.entity.XiGuaFeedBackItemEntity;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.feature.inlineplay.interfaces.UIFastClickEventListener;
import com.pritenor.video.core.feature.inlineplay.presenter.InlinePlayPresenter;
import com.pritenor.video.core.feature.negativefeedback.IFeedbackPostResultCallback;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.UIEngineModeCardInfo;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideo;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideoState;
import com.pritenor.video.core.ui.style.WaterMelonVideoStyle;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IUIResumeListener;
import com.pritenor.video.framework.impl.IUIShowOrHideSelfExtraListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.report.ByteDanceReport;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 快视频
 */
public class UIFastWaterMelon extends UICoreRecyclerBase implements IUIShowOrHideSelfExtraListener,
        IUIResumeListener {

    private static final String TAG = UIFastWaterMelon.class.getName();
    /**
     * Card type value that makes onUIRefresh hide the bottom bar.
     */
    private static final String TYPE_HIDE_BOTTOM = "no_detail";

    /**
     * Static, so every instance shares it: card ids whose subscribe-button exposure has already
     * been reported, which limits the report to once per id for the life of the process.
     */
    private static ArrayList<String> sExposuredIds = new ArrayList<>();

    //for inline play
    protected UIFastClickEventListener mOutClickEventListener;
    protected UIImageView vIcon;
    protected TextView vClick;
    private TextView vCollectCount, vCommentCount;
    private View vBlank, vToComment, vCollect;
    private ImageView vIvCollect;
    protected TextView vTitle;
    protected UIInlinePlayVideo vUIVideo;
    /**
     * Card bound right now: the first item of mRowEntity, or null after an empty row is bound.
     * Click listeners read it when the click happens, not when they are attached.
     */
    protected TinyCardEntity mEntity;
    protected FeedRowEntity mRowEntity;
    protected ImageView vMore;
    protected View vSubscription;
    private View divider;
    private SubscribePresenter mSubscribePresenter;
    private WeakReference<IActivityListener> mActivityListener;
    private RelativeLayout vBottomLayout;
    /**
     * Bottom-bar background as inflated. setStyle restores it so a reused holder drops a colour
     * set by an earlier row.
     */
    private Drawable mDefaultBarBg;
    private TextView mTvShowEngineDetail;

    /**
     * Collect state behind the icon. The favourites query result sets it and eCollect flips it.
     */
    private boolean mIsCollected;
    /**
     * Count last written to the collect label. eClick appends it to the target link, so a detail
     * page opened from here gets the same number.
     */
    private int mCollectCount = 0;
    /**
     * Passed to the exposure report. It stays null when a constructor without a channel id is
     * used.
     */
    private String mChannelId;

    public UIFastWaterMelon(Context context, ViewGroup parent, int viewType) {
        this(context, parent, R.layout.ui_card_fast_video_v2, viewType);
    }

    public UIFastWaterMelon(Context context, ViewGroup parent, int layoutId, int viewType) {
        super(context, parent, layoutId, viewType);
    }

    /**
     * Set only after the chained constructors and the base constructor have run, so any code they
     * trigger sees mChannelId as null.
     */
    public UIFastWaterMelon(Context context, ViewGroup parent, int viewType, String channelId) {
        this(context, parent, viewType);
        mChannelId = channelId;
    }


    @Override
    public void initFindViews() {
        vUIVideo = (UIInlinePlayVideo) findViewById(R.id.ui_video);
        vBottomLayout = (RelativeLayout) findViewById(R.id.v_bottom_layout);
        // Must be read before any setStyle call, which resets the bar to this drawable.
        mDefaultBarBg = vBottomLayout.getBackground();
        vIcon = (UIImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_REGULAR);
        vBlank = findViewById(R.id.v_blank);
        vToComment = findViewById(R.id.v_to_comment);
        vCollectCount = (TextView) findViewById(R.id.tv_collect_count);
        vCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        Typeface commentTypeface = FontUtils.getTypeface(FontUtils.MIPRO_NORMAL);
        vCommentCount.setTypeface(commentTypeface);
        vCollectCount.setTypeface(commentTypeface);
        vCollect = findViewById(R.id.v_collect);
        vIvCollect = (ImageView) findViewById(R.id.iv_collect);
        vClick = (TextView) findViewById(R.id.v_click);
        vMore = (ImageView) findViewById(R.id.v_more);
        vSubscription = findViewById(R.id.v_follow);
        divider = findViewById(R.id.divider);

        // The preference is stored as a string. Only exactly "1" recolours the divider; a missing
        // value falls back to "0" and keeps the layout colour.
        String dark = VideoPlusCommonSpUtils.getInstance().getSharedPreference(
                "isDark", "0");
        if (StringUtils.equals(dark, "1")) {
            divider.setBackgroundColor(
                    mContext.getResources().getColor(R.color.c_218BFF));
        }
        mTvShowEngineDetail = (TextView) findViewById(R.id.tv_show_engine_detail);
    }

    @Override
    public void onUIAttached() {
        super.onUIAttached();
        // Registers the same weak reference that onUIDetached removes, so attach and detach stay
        // paired.
        DataUtils.getInstance().addUI(mActivityListener);
    }

    @Override
    public void initViewsEvent() {
        // Reads mEntity at click time, so the dialog describes the card bound then. onUIRefresh
        // makes the label visible only for a non-empty row with engine mode on.
        mTvShowEngineDetail.setOnClickListener(v -> {
            UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
            info.vid = mEntity.getId();
            info.engineStr = mEntity.getEngineStr();
            CoreDialogUtils.showEngineModeCardDialog(mContext, info);
        });
    }

    @Override
    public void initViewsValue() {
        // Holds this card weakly, so the reference handed to DataUtils does not by itself keep the
        // card reachable.
        mActivityListener = new WeakReference<>(this);
    }

    @Override
    public void onUIRefresh(String action, int adapterPosition, Object entity) {
        // Only a set-value refresh carrying a FeedRowEntity rebinds. Every other action or data
        // type leaves the card as it was.
        if (!"ACTION_SET_VALUE".equals(action)) {
            return;
        }
        if (!(entity instanceof FeedRowEntity)) {
            return;
        }
        setDefaultMargin(0, 0);
        super.onUIRefresh(action, adapterPosition, entity);
        mRowEntity = (FeedRowEntity) entity;

        // On an empty row this returns after mRowEntity is replaced, and mEntity is cleared so
        // the previous row's card is no longer used.
        if (EntityUtils.isEmpty(mRowEntity.getList())) {
            mEntity = null;
            mTvShowEngineDetail.setVisibility(View.GONE);
            return;
        }

        // Style is applied before binding, so a reused holder shows this row's buttons and bar
        // colour rather than the previous row's.
        setStyle(mRowEntity);

        // Only the first card of the row is bound; any other cards in the list are ignored.
        mEntity = mRowEntity.get(0);
        // The bar is hidden only when the type equals "no_detail"; a null or empty type shows it.
        // This also decides whether onUIShow reports exposure.
        if (!TextUtils.isEmpty(mEntity.getType())) {
            if (mEntity.getType().equals(TYPE_HIDE_BOTTOM)) {
                vBottomLayout.setVisibility(View.GONE);
            } else {
                vBottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            vBottomLayout.setVisibility(View.VISIBLE);
        }
        vIcon.setVisibility(View.VISIBLE);
        ImgUtils.load(vIcon,
                mEntity.getImageUrl1(),
                R.drawable.bg_user_head);
        vTitle.setText(mEntity.getSubTitle());
        // Taps on the video view go through the same eClick dispatch as taps on the blank area.
        vUIVideo.setUIClickListener(eClick);
        vUIVideo.onUIRefresh("ACTION_SET_VALUE", adapterPosition, mEntity);
        if (vBlank != null) {
            vBlank.setOnClickListener(eClick);
        }
        // refreshCollect starts an asynchronous query, so the icon and the count label change only
        // when its callback posts the result.
        if (vCollect != null && vIvCollect != null) {
            refreshCollect();
        }

        vMore.setOnClickListener(eMore);

        // The engine-detail label depends on the engine-mode switch in FrameworkPreference; its
        // click handler builds its own dialog data.
        if (FrameworkPreference.getInstance().getIsOpenEngineMode()) {
            mTvShowEngineDetail.setVisibility(View.VISIBLE);
            UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
            info.vid = mEntity.getId();
            info.engineStr = mEntity.getEngineStr();
        } else {
            mTvShowEngineDetail.setVisibility(View.GONE);
        }

    }

    @Override
    public void onUIShow() {
        // Runs on every show, but the static id list keeps the report to one per card id across
        // all instances.
        reportSubscribeButtonExposure();
    }

    @Override
    public void onUIHide() {

    }

    @Override
    public void runAction(String action, int param, Object data) {

    }

    public void setOutClickEventListener(UIFastClickEventListener listener) {
        mOutClickEventListener = listener;
    }

    private void reportSubscribeButtonExposure() {
        // Nothing is reported while the bottom bar is missing or gone, or when no card is bound.
        if (vBottomLayout == null || vBottomLayout.getVisibility() == View.GONE || mEntity == null) {
            return;
        }
        if (!sExposuredIds.contains(mEntity.getId())) {
            sExposuredIds.add(mEntity.getId());
            // Reports with this card's channel id and the bound card's author id.
            CReport.reportSubscribeButtonExposure(
                    2,
                    null,
                    mChannelId,
                    1,
                    1,
                    mEntity.getAuthorId());
        }
    }

    /**
     * One callback per card. It unregisters itself as soon as it fires, and onUIDetached
     * unregisters it again in case no result ever arrives.
     */
    private FavouriteManager.QueryFavouriteCallBack mQueryFavouriteCallBack = new FavouriteManager.QueryFavouriteCallBack() {
        @Override
        public void queryFavouriteResult(boolean result) {
            LogUtils.i(TAG, "queryFavouriteResult() called with: result = [" + result + "]");
            FavouriteManager.getInstance(mContext.getApplicationContext())
                    .removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
            // View.post runs the view changes on the UI thread, whatever thread delivers the
            // result.
            vIvCollect.post(() -> {
                int likeCount = 0;
                try {
                    // A null or non-numeric like count stays 0. Example: "12" with result true
                    // shows 13 in the liked colour; false shows 12.
                    likeCount = Integer.parseInt(mEntity.getLikeCount());
                } catch (Exception e) {
                    //ignore
                }
                if (result) {
                    vIvCollect.setImageResource(R.drawable.ic_collect_wastermelon);
                    refreshTvCollectCount(likeCount + 1, true);
                    mIsCollected = true;
                } else {
                    vIvCollect.setImageResource(R.drawable.ic_uncollect_wastermelon);
                    refreshTvCollectCount(likeCount, false);
                    mIsCollected = false;
                }
            });
        }
    };

    /**
     * With no card, or with an inline card, the event goes to the outside listener, even with a
     * null entity. Otherwise the card's comment link opens.
     */
    protected View.OnClickListener eComment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mEntity == null || mEntity.isPlayInline()) {
                handleOnClickEvent(v, "inline_commen_click", mEntity);
            } else {
                CUtils.getInstance().openLink(mContext, mEntity.getTargetComment(), mEntity.getTargetAddition(), null, null, 0);
            }
        }
    };

    protected View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built before the null check, so a null card gives a null target.
            String target = InlinePlayPresenter.appendXiGuaCollectCount(mEntity, mEntity == null ? null : mEntity
                    .getTarget(), mCollectCount);
            // Inline card tapped on the UIInlinePlayVideoState view gives
            // "inline_play_view_click"; an inline card tapped elsewhere gives "inline_view_click".
            // A non-inline card opens the target with the count appended, and with no card nothing
            // happens.
            if (mEntity != null && mEntity.isPlayInline()
                    && v instanceof UIInlinePlayVideoState) {
                handleOnClickEvent(vUIVideo, "inline_play_view_click", mEntity);
            } else if (mEntity != null) {
                if (!mEntity.isPlayInline()) {
                    CUtils.getInstance().openLink(mContext, target, mEntity.getTargetAddition(), null, null, 0);
                } else {
                    handleOnClickEvent(vUIVideo, "inline_view_click", mEntity);
                }
            }
        }
    };

    private void handleOnClickEvent(final View v, final String type, final Object entity) {
        // Forwards with the holder's layout position. Without a listener from
        // setOutClickEventListener the event is dropped.
        if (mOutClickEventListener != null) {
            mOutClickEventListener.onClickEvent(v, type, entity, getLayoutPosition());
        }
    }

    private View.OnClickListener eMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when the card carries a non-empty feedback string; otherwise the more
            // button does nothing.
            if (mEntity != null && mEntity.getFeedBack() != null
                    && !TextUtils.isEmpty(mEntity.getFeedBack().getFeedbackString())) {
                CReport.reportShortVideoFeedbackClick(2);

                String feedbackString = mEntity.getFeedBack().getFeedbackString();
                LogUtils.d(TAG, " onClick: feedbackString=" + feedbackString);
                // The anonymous TypeToken subclass keeps the generic list type so Gson can build
                // XiGuaFeedBackItemEntity elements.
                Type type = new TypeToken<List<XiGuaFeedBackItemEntity>>() {
                }.getType();
                List<XiGuaFeedBackItemEntity> feedBacks = null;
                try {
                    feedBacks = GlobalGson.get().fromJson(feedbackString, type);
                } catch (JsonSyntaxException e) {
                    LogUtils.catchException(TAG, e);
                }

                XiGuaFeedBackEntity feedBackEntity = new XiGuaFeedBackEntity();
                feedBackEntity.setFeedback(feedBacks);
                LinkEntity target;
                String itemId = null;
                String groupId = null;
                String category = null;
                // falls back to type "1" when the target link can't be read
                String xigua_type = "1";
                // If reading the link throws partway, the values read before the failure are kept
                // and the rest stay null or at the default type.
                try {
                    target = CEntitys.getLinkEntity(mEntity.getTarget());
                    category = target.getParams("xigua_category");
                    groupId = target.getParams("xigua_group_id");
                    itemId = target.getParams("xigua_item_id");
                    xigua_type = target.getParams("xigua_type");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                feedBackEntity.setXiGuaCategory(category);
                feedBackEntity.setXiGuaGroupId(groupId);
                feedBackEntity.setItemId(itemId);
                feedBackEntity.setXiGuaType(xigua_type);

                // On success the dialog closes, any download for the link's package_name is
                // removed and the close is logged. The row is then deleted through DataUtils.
                CoreDialogUtils.showWaterMelonNegativeFeedbackDialog(mContext, 2, feedBackEntity, new IFeedbackPostResultCallback() {
                    @Override
                    public void onPostFeedbackSuccess() {
                        CoreDialogUtils.dismiss(mContext);

                        LinkEntity target = new LinkEntity(mEntity.getTarget());
                        String packageName = target.getParams("package_name");
                        // A failure in download removal or close logging is printed and does not
                        // stop the row deletion below.
                        try {
                            AdApkDownloadManger.removeDownload(packageName);
                            AdStatisticsUtil.getInstance(mContext).logAdClose(-1, target, LinkEntity.convert(mRowEntity.getShowEntity().getTargetAddition()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Uses the holder's current adapter position, so the row deleted is the
                        // one this holder shows now.
                        DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mRowEntity);
                    }

                    @Override
                    public void onPostFeedbackCanceled() {

                    }
                });
            }
        }
    };

    private View.OnClickListener eCollect = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a network nothing changes and only a retry toast is shown.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ToastUtils.getInstance().showToast(R.string.t_network_error_to_retry);
                return;
            }
            if (mEntity == null) {
                return;
            }
            // The count comes from the card data, not from mCollectCount, so repeated taps
            // alternate: "12" shows 13, then 12, then 13.
            int likeCount = 0;
            try {
                likeCount = Integer.parseInt(mEntity.getLikeCount());
            } catch (Exception e) {
                //ignore
            }

            // isToCollect records the state the tap is moving to, read before mIsCollected is
            // flipped.
            MiDevUtils.addStatistics("v2_user", "video_short_click_collect",
                    MiDevUtils.getParamsMap(
                            MiDevUtils.getParams("page", "FeedChannelFragmentV2"),
                            MiDevUtils.getParams("video_id", mEntity.getId()),
                            MiDevUtils.getParams("isToCollect", !mIsCollected),
                            MiDevUtils.getParams("title", mEntity.getTitle())
                    ));

            // mediaId comes from the target's xigua_group_id. If parsing fails it stays 0 and is
            // still sent to logDigg or logUndigg.
            long mediaId = 0;
            try {
                mediaId = Long.parseLong(CEntitys.getLinkEntity(mEntity.getTarget()).getParams("xigua_group_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The icon, the count and the local favourite store change right away, without waiting
            // for a server reply.
            if (!mIsCollected) {
                mIsCollected = true;
                vIvCollect.setImageResource(R.drawable.ic_collect_wastermelon);
                refreshTvCollectCount(likeCount + 1, true);
                String vid = mEntity.getId();
                String eTitle = mEntity.getTitle();
                String eSource = mEntity.getHintTop();
                String eImage = mEntity.getImageUrl();
                String eWatch = mEntity.getHintBottom();
                String eTarget = mEntity.getTarget();
                FavouriteManager.getInstance(mContext)
                        .saveMiniXiGuaFavourite(vid, eTitle, eSource, eImage, eWatch,
                                eTarget);

                ByteDanceReport.logDigg(mediaId);
            } else {
                if (mIsCollected) {
                    mIsCollected = false;
                    vIvCollect.setImageResource(R.drawable.ic_uncollect_wastermelon);
                    refreshTvCollectCount(likeCount, false);
                    String vid = mEntity.getId();
                    FavouriteManager.getInstance(mContext)
                            .deleteXiGuaFavouriteByEid(vid);

                    ByteDanceReport.logUndigg(mediaId);
                }
            }
        }
    };

    /**
     * Needs a non-null mEntity. It runs on each bind and each resume, queries by the current card
     * id and reattaches the collect listeners.
     */
    private void refreshCollect() {
        LogUtils.i(TAG, "refreshCollect() called");
        FavouriteManager.getInstance(mContext).queryFavouriteByEid(mEntity.getId(), mQueryFavouriteCallBack);
        vCollect.setOnClickListener(eCollect);
        vIvCollect.setOnClickListener(eCollect);
    }


    @Override
    public void onUIDetached() {
        super.onUIDetached();
        // Uses the application context, matching the removal inside the callback.
        FavouriteManager
                .getInstance(mContext.getApplicationContext())
                .removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
        DataUtils.getInstance().removeUI(mActivityListener);
    }

    /**
     * Stores the count for eClick. A count of zero or below hides the label with INVISIBLE, so the
     * bar layout does not shift. Positive counts use c_38 when liked and c_black_30 otherwise.
     */
    private void refreshTvCollectCount(int likeCount, boolean isLike) {
        LogUtils.i(TAG, "refreshTvCollectCount() called with: collectCount = [" + likeCount + "], collected = [" + isLike + "]");
        this.mCollectCount = likeCount;
        vCollectCount.setText("" + likeCount);
        if (likeCount > 0) {
            if (isLike) {
                vCollectCount.setTextColor(ColorUtils.getColor(mContext, R.color.c_38));
            } else {
                vCollectCount.setTextColor(ColorUtils.getColor(mContext, R.color.c_black_30));
            }
            vCollectCount.setVisibility(View.VISIBLE);
        } else {
            vCollectCount.setVisibility(View.INVISIBLE);
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onUIResume() {
        // Queries again on resume, so the icon shows the stored favourite state after the screen
        // comes back.
        if (mEntity != null) {
            refreshCollect();
        }
    }

    /**
     * Resets to defaults first: subscription and comment views hidden, more and collect shown,
     * default bar background. After that, only a WaterMelonVideoStyle can hide the like or
     * feedback buttons or recolour the bar.
     */
    private void setStyle(FeedRowEntity rowEntity) {
        if (rowEntity == null) return;

        vSubscription.setVisibility(View.GONE);
        vToComment.setVisibility(View.GONE);
        vMore.setVisibility(View.VISIBLE);
        vCollect.setVisibility(View.VISIBLE);
        vBottomLayout.setBackground(mDefaultBarBg);
        if (!(rowEntity.getStyleEntity() instanceof WaterMelonVideoStyle)) return;
        WaterMelonVideoStyle styleEntity = (WaterMelonVideoStyle) rowEntity.getStyleEntity();
        vCollect.setVisibility(styleEntity.showBarLike() ? View.VISIBLE : View.GONE);
        vMore.setVisibility(styleEntity.showBarFeedback() ? View.VISIBLE : View.GONE);
        // The colour must be a string Color.parseColor accepts, such as "#RRGGBB". An empty value
        // leaves the bar's default background.
        if (!TextUtils.isEmpty(styleEntity.getBarBgColor())) {
            vBottomLayout.setBackground(new ColorDrawable(Color.parseColor(styleEntity.getBarBgColor())));
        }
    }
}
