/*
 * Binds the first card of a feed row into a short-video card: an inline player, the author's
 * avatar and name, comment and collect counts, a subscribe button and a feedback menu. onUIRefresh
 * with "ACTION_SET_VALUE" stores the row and card, applies the row's MidaViaStyle, fills the views
 * and wires the click listeners. Clicks either open the card's links or, for inline-play cards, go
 * to an outer UIFastClickEventListener. Collect state comes back asynchronously from
 * FavouriteManager and is queried again on resume. Subscription changes go through a
 * SubscribePresenter, whose result callbacks and runAction broadcasts keep isSubScribed, the
 * entity's follow flag and the button text in step.
 */
package com.pritenor.video.core.ui.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.feature.inlineplay.interfaces.UIFastClickEventListener;
import com.pritenor.video.core.feature.negativefeedback.IFeedbackPostResultCallback;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackEntity;
import com.pritenor.video.core.feature.subscribe.SubscribeContract;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.core.ui.SubscribeGuideWindow;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideo;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideoState;
import com.pritenor.video.core.ui.style.MidaViaStyle;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IUIResumeListener;
import com.pritenor.video.framework.impl.IUIShowOrHideSelfExtraListener;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UIMidaViaV2 extends UICoreRecyclerBase implements SubscribeContract.ISubscriptionView, IUIShowOrHideSelfExtraListener, IUIResumeListener {
    /**
     * Card type that hides the bottom bar in onUIRefresh. The check uses equals, so any other
     * type, or an empty one, shows the bar.
     */
    private static final String TYPE_HIDE_BOTTOM = "no_detail";

    protected UIInlinePlayVideo vUIVideo;
    protected UIImageView vIcon;
    protected TextView vTitle;
    protected TextView vClick;
    protected TextView vSubscription;
    protected ImageView vMore;
    private View divider;
    private View vBlank;
    private View vToComment;
    private View vCollect;
    private ImageView vIvCollect;

    private RelativeLayout vBottomLayout;
    protected UIFastClickEventListener mOutClickEventListener;
    /**
     * Weak reference to this card that is handed to DataUtils on attach and removed on detach. It
     * is created in initViewsValue, so onUIAttached registers null if it runs before that.
     */
    private WeakReference<IActivityListener> mActivityListener;
    protected FeedRowEntity mRowEntity;
    protected TinyCardEntity mEntity;
    private SubscribePresenter mSubscribePresenter;

    private TextView mTvCollectCount;
    private TextView mTvCommentCount;
    private TextView mTvShowEngineDetail;

    /**
     * Local collect state. It is set from the favourite query result and flipped on each logged-in
     * collect tap, and it decides both the toggle direction and the isToCollect statistic.
     */
    private boolean isLiked = false;
    /**
     * Mirrors the entity's follow flag. It picks subscribe or unsubscribe on a tap and the report
     * action code, which is 2 when subscribed and 1 when not.
     */
    private boolean isSubScribed;
    /**
     * Set only by the String-taking constructor and otherwise null. It is used only as the channel
     * argument of subscribe reports.
     */
    private String mChannelId;

    /**
     * Uses the fixed ui_card_fast_video_v2 layout and passes the caller's layoutId as the base
     * class's second layout argument.
     */
    public UIMidaViaV2(Context context, ViewGroup container, int layoutId) {
        super(context, container, R.layout.ui_card_fast_video_v2, layoutId);
    }

    public UIMidaViaV2(Context context, ViewGroup container, int layoutId, int styleType) {
        super(context, container, layoutId, styleType);
    }

    /**
     * Delegates to the fixed-layout constructor, then records the channel id for subscribe
     * reports.
     */
    public UIMidaViaV2(Context context, ViewGroup container, int layoutId, String channelId) {
        this(context, container, layoutId);
        mChannelId = channelId;
    }

    @Override
    public void initFindViews() {
        vUIVideo = (UIInlinePlayVideo) findViewById(R.id.ui_video);
        vBottomLayout = (RelativeLayout) findViewById(R.id.v_bottom_layout);
        vIcon = (UIImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_REGULAR);
        vBlank = findViewById(R.id.v_blank);
        vToComment = findViewById(R.id.v_to_comment);
        mTvCollectCount = (TextView) findViewById(R.id.tv_collect_count);
        mTvCommentCount = (TextView) findViewById(R.id.tv_comment_count);

        Typeface typeface = FontUtils.getTypeface(FontUtils.MIPRO_NORMAL);
        mTvCommentCount.setTypeface(typeface);
        mTvCollectCount.setTypeface(typeface);

        vCollect = findViewById(R.id.v_collect);
        vIvCollect = (ImageView) findViewById(R.id.iv_collect);
        vClick = (TextView) findViewById(R.id.v_click);
        vMore = (ImageView) findViewById(R.id.v_more);
        vSubscription = (TextView) findViewById(R.id.tv_follow_state);
        divider = findViewById(R.id.divider);
        mTvShowEngineDetail = (TextView) findViewById(R.id.tv_show_engine_detail);
        // The preference is read as a string with "0" as fallback. Only an exact "1" recolours the
        // divider; any other value keeps the layout's colour.
        String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        if (isDark != null && StringUtils.equals(isDark, "1")){
            divider.setBackgroundColor(mContext.getResources().getColor(R.color.c_218BFF));
        }
    }

    @Override
    public void onUIAttached() {
        super.onUIAttached();
        // Registering the weak listener lets DataUtils broadcasts reach runAction. It is paired
        // with removeUI in onUIDetached.
        DataUtils.getInstance().addUI(mActivityListener);
    }

    @Override
    public void initViewsValue() {
        mActivityListener = new WeakReference<>(this);
        mSubscribePresenter = new SubscribePresenter();
        // Binding the presenter to this view makes its results come back through onSubscribe and
        // onUnSubscribe.
        mSubscribePresenter.bindView(this);
    }

    @Override
    public void runAction(String action, int position, Object o) {
        // Handles subscription changes broadcast from elsewhere. The position argument is reused
        // as the follow flag: 1 means followed and any other value unfollowed. Only cards whose
        // author id equals o react. For example, ("action_update_subscription", 0, authorId) sets
        // isSubScribed and the entity flag to false and shows the subscribe text.
        if ("action_update_subscription".equals(action) && o != null && o.equals(mEntity.getAuthorId())) {
            boolean isFollow = position == 1;
            updateSubscribeValue(isFollow);
            onSubscribeStateChanged(isSubScribed);
        }
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void onUIHide() {

    }

    @Override
    public void onUIShow() {
        // Runs on every show, but the static id list keeps each card to one exposure report.
        reportSubscribeButtonExposure();
    }

    @Override
    public void onUIRefresh(String action, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (!(data instanceof FeedRowEntity)) {
                return;
            }
            // Margins are reset on every bind, including for rows that then stop early because
            // their list is empty.
            setDefaultMargin(0, 0);
            super.onUIRefresh(action, position, data);
            // 填充数据
            mRowEntity = (FeedRowEntity) data;
            // With an empty list the row is stored but the views and mEntity still hold the
            // previous card.
            if (EntityUtils.isEmpty(mRowEntity.getList())) {
                return;
            }
            // The style only sets the visibility of comment, collect and more, and the bar
            // background. Card values are filled after it.
            setStyle(mRowEntity);
            
            // Only the first card of the row is shown; the rest are ignored.
            mEntity = mRowEntity.get(0);
            if (mEntity != null) {
                isSubScribed = mEntity.isFollow();
                onSubscribeStateChanged(isSubScribed);
            }

            // A "no_detail" type hides the whole bottom bar, which also stops
            // reportSubscribeButtonExposure from reporting this card.
            if (!TextUtils.isEmpty(mEntity.getType()) && mEntity.getType().equals(TYPE_HIDE_BOTTOM)) {
                vBottomLayout.setVisibility(View.GONE);
            } else {
                vBottomLayout.setVisibility(View.VISIBLE);
            }

            vIcon.setVisibility(View.VISIBLE);
            // The avatar and the title both open the author page through eAuthor.
            vIcon.setOnClickListener(eAuthor);
            ImgUtils.load(vIcon, mEntity.getImageUrl1(), R.drawable.bg_user_head);
            vTitle.setText(mEntity.getSubTitle());
            vClick.setText(R.string.v_enter_detail);
            vUIVideo.setUIClickListener(eClick);
            // The player gets the same action and card, and its clicks come back through eClick.
            vUIVideo.onUIRefresh("ACTION_SET_VALUE", position, mEntity);

            vTitle.setOnClickListener(eAuthor);

            // The null checks let layouts that lack the blank area or the comment view still bind.
            if (vBlank != null) {
                vBlank.setOnClickListener(eClick);
            }
            if (vToComment != null) {
                // A comment count of "0" hides the count and shows the detail button. Any
                // other value shows the count and hides the detail button.
                if (mEntity != null && !"0".equals(mEntity.getCommentCount())) {
                    mTvCommentCount.setText(mEntity.getCommentCount());
                    mTvCommentCount.setVisibility(View.VISIBLE);
                    vClick.setVisibility(View.GONE);
                } else {
                    mTvCommentCount.setVisibility(View.GONE);
                    vClick.setVisibility(View.VISIBLE);
                }
                vToComment.setOnClickListener(eComment);
            } else {
                vClick.setVisibility(View.VISIBLE);
            }
            // refreshCollect starts an asynchronous favourite query and wires collect clicks. The
            // icon and count change later in mQueryFavouriteCallBack.
            if (vCollect != null && vIvCollect != null) {
                refreshCollect();
            }
            vClick.setOnClickListener(eClick);
            vMore.setOnClickListener(eMore);
            vSubscription.setOnClickListener(eSubscription);
        }
    }

    public void setOutClickEventListener(UIFastClickEventListener outClickEventListener) {
        mOutClickEventListener = outClickEventListener;
    }

    /**
     * Static, so it is shared by every instance and never cleared here. Each card id is reported
     * once per process, even across rebinds, and the list grows with every new id.
     */
    private static ArrayList<String> sExposuredIds = new ArrayList<>();
    private void reportSubscribeButtonExposure() {
        if (vBottomLayout != null && vBottomLayout.getVisibility() != View.GONE && mEntity != null) {
            if (!sExposuredIds.contains(mEntity.getId())) {
                sExposuredIds.add(mEntity.getId());
                int action = isSubScribed ? 2 : 1;
                // The action code records the subscribe state at first exposure: 2 when
                // subscribed, 1 when not.
                CReport.reportSubscribeButtonExposure(2, null, mChannelId, 1, action, mEntity.getAuthorId());
            }
        }
    }

    /**
     * Cards that are not played inline open the comment target link. Inline cards, or a null
     * entity, go to the outer listener as "inline_commen_click".
     */
    protected View.OnClickListener eComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEntity != null && !mEntity.isPlayInline()) {
                CUtils.getInstance().openLink(mContext, mEntity.getTargetComment(), mEntity.getTargetAddition(), null, null, 0);
            } else {
                handleOnClickEvent(v, "inline_commen_click", mEntity);
            }
        }
    };
    /**
     * There are three cases. An inline card tapped on the player's state view sends
     * "inline_play_view_click". An inline card tapped elsewhere sends "inline_view_click". Any
     * other card opens its target link. Both inline actions pass vUIVideo rather than the tapped
     * view, and a null entity does nothing.
     */
    protected View.OnClickListener eClick = new View.OnClickListener() {
    @Override
        public void onClick(View v) {
            if (mEntity != null && mEntity.isPlayInline() && v instanceof UIInlinePlayVideoState) {
                handleOnClickEvent(vUIVideo, "inline_play_view_click", mEntity);
            } else if (mEntity != null) {
                if (mEntity.isPlayInline()) {
                    handleOnClickEvent(vUIVideo, "inline_view_click", mEntity);
                } else {
                    CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
                }
            }
        }
    };
    private View.OnClickListener eMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reacts only when the card carries a non-empty feedback string.
            if(mEntity !=null&& mEntity.getFeedBack()!=null&&!TextUtils.isEmpty(mEntity.getFeedBack().getFeedbackString())){
                CReport.reportShortVideoFeedbackClick(2);
                List<String> targetAdditions = mEntity.getTargetAddition();

                String adExtraInfo = null;
                if (targetAdditions != null && targetAdditions.size() > 0) {
                    // The last target addition is taken as the ad extra info; for additions [a, b,
                    // c] that is c.
                    adExtraInfo = targetAdditions.get(targetAdditions.size() - 1);
                }
                NegativeFeedbackEntity negativeFeedbackEntity = new NegativeFeedbackEntity(mEntity.getFeedBack().getFeedbackString(), 
                        new LinkEntity(mEntity.getTarget()), adExtraInfo);
                CoreDialogUtils.showNegativeFeedbackDialog(mContext, 2, negativeFeedbackEntity , new IFeedbackPostResultCallback() {
                    @Override
                    public void onPostFeedbackSuccess() {
                        // On success the dialog is dismissed, any pending download for the
                        // target's package_name parameter is removed and an ad close is logged.
                        // Exceptions from those two steps are printed and swallowed, so the delete
                        // broadcast below still runs.
                        CoreDialogUtils.dismiss(mContext);
                        LinkEntity linkEntity = new LinkEntity(mEntity.getTarget());
                        String packageName = linkEntity.getParams("package_name");

                        try {
                            AdApkDownloadManger.removeDownload(packageName);
                            // The close log uses the row's show entity additions, not the card's.
                            AdStatisticsUtil.getInstance(mContext).logAdClose(-1, linkEntity, LinkEntity.convert(mRowEntity.getShowEntity().getTargetAddition()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Asks listeners to delete this row at the adapter position captured now.
                        DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mRowEntity);

                    }

                    @Override
                    public void onPostFeedbackCanceled() {

                    }
                });
            }
        }
    };

    private View.OnClickListener eAuthor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the secondary target with a bundle that marks the source position as 2 and
            // carries the author id.
            if (mEntity != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("author_detail_from_position", 2);
                bundle.putString("author_detail_author_id", mEntity.getAuthorId());
                CUtils.getInstance().openLink(mContext, mEntity.getTarget1(), mEntity.getTargetAddition1(), bundle, null, 0);
            }
        }
    };

    /*
     * 将点击事件转交给外部监听器
     * */
    private void handleOnClickEvent(View v, String action, Object data) {
        // Passes the layout position at click time. With no outer listener set, inline clicks are
        // dropped.
        if (mOutClickEventListener != null) {
            mOutClickEventListener.onClickEvent(v, action, data, getLayoutPosition());
        }
    }

    /**
     * Removes itself on the first result, so each query gives at most one update.
     */
    private FavouriteManager.QueryFavouriteCallBack mQueryFavouriteCallBack=new FavouriteManager.QueryFavouriteCallBack() {
        @Override
        public void queryFavouriteResult(boolean isFaved) {
            FavouriteManager.getInstance(mContext.getApplicationContext()).removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
            // The update is posted to the icon view, so it runs on the UI thread whichever thread
            // delivers the result.
            vIvCollect.post(() -> {
                int count;
                try {
                    // A null or non-numeric like count counts as 0.
                    count = Integer.parseInt(mEntity.getLikeCount());
                } catch (Exception ignore) {
                    count = 0;
                }

                // A collected card shows the server count plus one in the highlight colour. For
                // like count "12", a collected card shows 13 and an uncollected one shows 12.
                if (isFaved) {
                    vIvCollect.setImageResource(R.drawable.ic_collect_fast_video_new);
                    refreshTvCollectCount(count + 1, true);
                    isLiked = true;
                } else {
                    vIvCollect.setImageResource(R.drawable.ic_uncollect_fast_video_new);
                    refreshTvCollectCount(count, false);
                    isLiked = false;
                }
            });
        }
    };
    private View.OnClickListener eCollect=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network check comes first, so offline taps send no statistic.
            if(!NetworkUtils.isNetworkConnected(mContext)){
                ToastUtils.getInstance().showToast(R.string.t_network_error_to_retry);
                return;
            }
            if (mEntity == null) {
                return;
            }

            int count;

            try {
                count = Integer.parseInt(mEntity.getLikeCount());
            }catch (Exception ignore){
                count = 0;
            }

            // The statistic records the intended direction before the login check, so logged-out
            // taps are counted too.
            MiDevUtils.addStatistics(
                    "v2_user",
                    "video_short_click_collect",
                    MiDevUtils.getParamsMap(
                            MiDevUtils.getParams("page", "FeedChannelFragmentV2"),
                            MiDevUtils.getParams("video_id", mEntity.getId()),
                            MiDevUtils.getParams("isToCollect", !isLiked),
                            MiDevUtils.getParams("title", mEntity.getTitle())

                    ));


            // The toggle is optimistic: icon, count and toast change at once, then
            // FavouriteManager saves or deletes. The shown count is always derived from the
            // entity's like count, so with "5" a collect shows 6 and an uncollect shows 5 again.
            if (UserManager.getInstance().isLoginXiaomiAccount()) {

                if (!isLiked) {
                    isLiked = true;
                    ToastUtils.getInstance().showToast(R.string.toast_add_collect);
                    vIvCollect.setImageResource(R.drawable.ic_collect_fast_video_new);
                    refreshTvCollectCount(count + 1, true);
                    String id = mEntity.getId();
                    String title = mEntity.getTitle();
                    String hintTop = mEntity.getHintTop();
                    String imageUrl = mEntity.getImageUrl();
                    String hintBottom = mEntity.getHintBottom();
                    FavouriteManager.getInstance(mContext).saveMiniFavourite(id, title, hintTop, imageUrl, hintBottom, mEntity.getTarget());
                } else {
                    if (isLiked) {
                        isLiked = false;
                        ToastUtils.getInstance().showToast(R.string.toast_cancel_collect);
                        vIvCollect.setImageResource(R.drawable.ic_uncollect_fast_video_new);
                        refreshTvCollectCount(count, false);
                        String id = mEntity.getId();
                        FavouriteManager.getInstance(mContext).deleteFavouriteByEid(id);
                    }
                }
            } else {
                // Logged-out taps ask for login only from an Activity context; with any other
                // context the tap does nothing.
                if (mContext instanceof Activity) {
                    UserManager.getInstance().requestSystemLogin((Activity) mContext, null);
                    return;
                }
            }
        }
    };

    private View.OnClickListener eSubscription = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ToastUtils.getInstance().showToast(R.string.t_network_error);
                return;
            }

            // The guide window is shown only while it has not been shown before and the tap is
            // about to subscribe. Its action listener is empty.
            boolean showed = SubscribeGuideWindow.hasShown();
            if (!showed && !isSubScribed) {
                SubscribeGuideWindow
                        .showFullScreen(mContext, vUIVideo, null)
                        .setActionListener(getContext(), () -> {

                        });
                CReport.reportSubscribeGuideExposure(2);
            }

            // The click action is 2 when the tap unsubscribes and 1 when it subscribes.
            CReport.reportSubscribeButtonClick(isSubScribed ? 2 : 1, 2, null, mChannelId, 1, mEntity.getAuthorId());
            List<String> targetAdditions = mEntity.getTargetAddition();
            String authorName=mEntity.getSubTitle();
            String authorId = mEntity.getAuthorId();
            String o2oTarget = null;
            // The last addition containing "O2OTarget" wins; if none does, null is reported.
            if (targetAdditions != null) {
                for (String targetAddition : targetAdditions) {
                    if (!TextUtils.isEmpty(targetAddition) && targetAddition.contains("O2OTarget")) {
                        o2oTarget = targetAddition;
                    }
                }
            }

            // The O2O report needs a connection and a logged-in account. Its last argument is the
            // follow state the tap asks for.
            if (NetworkUtils.isNetworkConnected(mContext)) {
                if (UserManager.getInstance().isLoginXiaomiAccount()) {
                    CReport.reportSubscribeO2O(authorId, authorName, o2oTarget, !isSubScribed);
                }
            }
            // The button text changes only when the presenter answers through onSubscribe or
            // onUnSubscribe.
            if (isSubScribed) {
                mSubscribePresenter.doUnSubscriptionShortVideo(getContext(), authorId);
            } else {
                mSubscribePresenter.doSubscriptionShortVideo(getContext(), authorId);
            }
        }
    };

    private void refreshCollect() {
        // Needs mEntity to be set. It runs on bind and on resume so the icon picks up changes made
        // elsewhere.
        FavouriteManager.getInstance(mContext).queryFavouriteByEid(mEntity.getId(),mQueryFavouriteCallBack);
        vCollect.setOnClickListener(eCollect);
        vIvCollect.setOnClickListener(eCollect);
    }

    @Override
    public void onUIDetached() {
        super.onUIDetached();
        // Drops any pending query callback so a late result does not update a detached card. It
        // uses the application context, the same one the callback uses to remove itself.
        FavouriteManager.getInstance(mContext.getApplicationContext()).removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
        DataUtils.getInstance().removeUI(mActivityListener);
    }

    private void refreshTvCollectCount(int count, boolean publishColor) {
        mTvCollectCount.setText(count + "");
        // Zero or less hides the count with INVISIBLE, which keeps its space. A positive count
        // uses c_38 when collected and c_black_30 otherwise.
        if (count > 0) {
            if (publishColor) {
                mTvCollectCount.setTextColor(ColorUtils.getColor(mContext, R.color.c_38));
            } else {
                mTvCollectCount.setTextColor(ColorUtils.getColor(mContext, R.color.c_black_30));
            }
            mTvCollectCount.setVisibility(View.VISIBLE);
        } else {
            mTvCollectCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void refreshSubscribedAuthorTotalCount(int count) {

    }

    private void updateSubscribeValue(boolean isSubscribed) {
        isSubScribed = isSubscribed;
        // Writing the entity too means a rebind of the same entity keeps the new follow state.
        mEntity.setFollow(isSubscribed);
    }

    @Override
    public void onSubscribe(boolean isSuccess, List<String> authorIdList) {
        // On failure only the text is set back to unsubscribed; isSubScribed and the entity are
        // left as they were.
        if (isSuccess) {
            updateSubscribeValue(true);
            onSubscribeStateChanged(true);
        } else {
            onSubscribeStateChanged(false);
        }
    }

    @Override
    public void onUnSubscribe(boolean isSuccess, List<String> authorIdList) {
        // Mirrors onSubscribe: a failed unsubscribe sets the text back to subscribed and leaves
        // the state untouched.
        if (isSuccess) {
            updateSubscribeValue(false);
            onSubscribeStateChanged(false);
        } else {
            onSubscribeStateChanged(true);
        }
    }

    private void onSubscribeStateChanged(boolean subscribed) {
        // Changes only the button's text and colour; callers update isSubScribed through
        // updateSubscribeValue.
        if (subscribed) {
            vSubscription.setText(getContext().getString(R.string.subscribed));
            vSubscription.setTextColor(ColorUtils.getColor(getContext(), R.color.color_text_subscribed));
        } else {
            vSubscription.setText(getContext().getString(R.string.subscribe));
            vSubscription.setTextColor(ColorUtils.getColor(getContext(), R.color.color_text_subscribe));
        }
    }

    @Override
    public void onUIResume() {
        // Queries the favourite state again on resume, which needs a bound card.
        refreshCollect();
    }

    private void setStyle(FeedRowEntity rowEntity) {
        if (rowEntity == null) {
            return;
        }

        // Rows without a MidaViaStyle keep the visibilities set by the layout or by the last bind.
        if (!(rowEntity.getStyleEntity() instanceof MidaViaStyle)) {
            return;
        }

        MidaViaStyle style = (MidaViaStyle) rowEntity.getStyleEntity();
        // Switches the style turns off are GONE. A style that is not a MidaViaStyle leaves the
        // visibilities untouched.
        int defaultVisibility = View.GONE;

        vToComment.setVisibility(style.showBarComment() ? View.VISIBLE : defaultVisibility);
        vCollect.setVisibility(style.showBarLike() ? View.VISIBLE : defaultVisibility);
        // The feedback switch only sets visibility; eMore still checks for a feedback string.
        vMore.setVisibility(style.showBarFeedback() ? View.VISIBLE : defaultVisibility);
        // An empty bar colour keeps the current background. A string Color.parseColor cannot read
        // throws IllegalArgumentException here.
        if (!TextUtils.isEmpty(style.getBarBgColor())) {
            vBottomLayout.setBackground(new ColorDrawable(Color.parseColor(style.getBarBgColor())));
        }
    }

}
