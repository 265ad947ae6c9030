/*
 * Shows a feed row's first TinyCardEntity as a fast-video card: title, top and bottom hints,
 * corner images, an author row, a nested UIVideo, a comment count, a collect toggle and a feedback
 * menu. initFindViews caches the views and initViewsEvent wires the engine-detail button.
 * onUIRefresh with "ACTION_SET_VALUE" fills the views and attaches the click listeners, so it must
 * run before any of them can act on mEntity. The collect state lives in mIsCollected: a
 * FavouriteManager query callback sets it asynchronously and taps then flip it locally. The shown
 * count is the entity's like count, plus one while collected.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.feature.negativefeedback.IFeedbackPostResultCallback;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackEntity;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.core.ui.UIEngineModeCardInfo;
import com.pritenor.video.core.ui.UIVideo;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

/**
 * UI - 快视频
 * <p>
 * Data: {@link TinyCardEntity}
 * </p>
 * 所有的快视频 列表 基础UI
 */
public class UIMidaVia extends UIRecyclerBase {

    /**
     * Type value that hides the bottom layout; it is matched with an exact, case-sensitive equals
     * against mEntity.getType().
     */
    private static final String TYPE_HIDE_BOTTOM = "no_detail"; //隐藏底部栏

    /**
     * Row from the last successful bind; its show entity supplies the target additions for the
     * ad-close report, and the whole row is passed along when the card is deleted.
     */
    protected FeedRowEntity mRowEntity;
    /**
     * First item of mRowEntity. It is null until a non-empty row is bound, and an empty row leaves
     * the previous item in place.
     */
    protected TinyCardEntity mEntity;

    protected TextView vVideoTitle;
    protected TextView vHintTop;
    protected ImageView vCornerTop;
    protected TextView vHintBottom;
    protected ImageView vCornerBottom;

    protected UIVideo vUIVideo;

    protected LinearLayout vBottomLayout;
    protected ImageView vIcon;
    protected TextView vTitle;
    protected TextView vClick;
    private View vBlank;
    private View vToComment;
    private TextView vCollectCount, vCommentCount;
    private View vCollect;
    private ImageView vIvCollect;
    protected ImageView vMore;

    private TextView mTvShowEngineDetail;

    /**
     * Opens the comment target with the main target's additions; it is attached only in layouts
     * that contain the to-comment view.
     */
    protected View.OnClickListener eComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CUtils.getInstance().openLink(mContext, mEntity.getTargetComment(), mEntity.getTargetAddition(), null,
                    null, 0);
        }
    };


    /**
     * Opens the main target; shared by the video area, the blank area and the vClick button.
     */
    protected View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEntity != null) {
                CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), null, null,
                        0);
            }
        }
    };

    private View.OnClickListener eMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a feedback string nothing is reported and no dialog opens.
            if (mEntity == null ||
                    mEntity.getFeedBack() == null ||
                    TextUtils.isEmpty(mEntity.getFeedBack().getFeedbackString())) return;
            CReport.reportShortVideoFeedbackClick(2);
            NegativeFeedbackEntity negativeFeedbackEntity;
            List<String> targetAddition = mEntity.getTargetAddition();
            // The recall response is the last addition, or null for a null or empty list; for
            // ["a", "b", "c"] it is "c".
            String recallResponse = targetAddition != null && targetAddition.size() > 0 ? targetAddition.get(targetAddition.size() - 1) : null;
            negativeFeedbackEntity = new NegativeFeedbackEntity(mEntity.getFeedBack().getFeedbackString(), new LinkEntity(mEntity.getTarget()), recallResponse);
            // On success: dismiss the dialog, drop any APK download for the link's package_name,
            // log the ad close, then ask for the row to be deleted. Cancelling leaves the card as
            // it is.
            CoreDialogUtils.showNegativeFeedbackDialog(mContext, 2, negativeFeedbackEntity, new IFeedbackPostResultCallback() {
                @Override
                public void onPostFeedbackSuccess() {
                    CoreDialogUtils.dismiss(mContext);
                    LinkEntity linkEntity = new LinkEntity(mEntity.getTarget());
                    String packName = linkEntity.getParams("package_name");
                    // Removal and logging are wrapped so that an exception there, such as a row
                    // without a show entity, still lets the delete below run.
                    try {
                        AdApkDownloadManger.removeDownload(packName);
                        //feed广告关闭回报
                        AdStatisticsUtil.getInstance(mContext).logAdClose(-1, linkEntity, LinkEntity.convert(mRowEntity.getShowEntity().getTargetAddition()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The delete request carries the current adapter position, so it targets
                    // wherever the card sits now.
                    DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mRowEntity);
                }

                @Override
                public void onPostFeedbackCanceled() {
                    //nothing
                }
            });
        }
    };

    /**
     * Author listener, set on the icon and the subtitle; it opens the secondary target with its
     * own additions.
     */
    private View.OnClickListener eAuthor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEntity != null) {
                CUtils.getInstance().openLink(mContext, mEntity.getTarget1(), mEntity.getTargetAddition1(), null,
                        null, 0);
            }
        }
    };

    /**
     * Uses the default fast-video layout; the four-argument constructor lets subclasses supply
     * another layout that has the same view IDs.
     */
    public UIMidaVia(Context context, ViewGroup parent, int targetUi) {
        this(context, parent, R.layout.ui_card_fast_video, targetUi);
    }

    public UIMidaVia(Context context, ViewGroup parent, int cellLayoutId, int targetUi) {
        super(context, parent, cellLayoutId, targetUi);
    }

    /**
     * Collected state as currently shown. The query callback sets it, and eCollect reads it to
     * choose between collect and uncollect before flipping it.
     */
    private boolean mIsCollected;

    private FavouriteManager.QueryFavouriteCallBack mQueryFavouriteCallBack = new FavouriteManager.QueryFavouriteCallBack() {
        @Override
        public void queryFavouriteResult(final boolean isFavourite) {
            // The callback unregisters itself on its first result, so each query updates the card
            // once.
            FavouriteManager.getInstance(mContext.getApplicationContext())
                    .removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
            // The result is posted to vIvCollect so the icon and count change on that view's
            // thread.
            vIvCollect.post(new Runnable() {
                @Override
                public void run() {
                    // 当前收藏数

                    int allLikeCount = 0;
                    try {
                        // A missing or non-numeric like count leaves 0.
                        allLikeCount = Integer.parseInt(mEntity.getLikeCount());
                    } catch (Exception e) {

                    }

                    // The like count is taken to exclude this user's collect, so "12" shows 13
                    // when collected and 12 when not.
                    if (isFavourite) {
                        vIvCollect.setImageResource(R.drawable.ic_collect_red_fast_video);
                        refreshTvCollectCount(allLikeCount + 1);
                        mIsCollected = true;
                    } else {
                        vIvCollect.setImageResource(R.drawable.ic_collect_grey_fast_video);
                        refreshTvCollectCount(allLikeCount);
                        mIsCollected = false;
                    }
                }
            });
        }
    };


    private View.OnClickListener eCollect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network connection only a toast is shown, and neither the state nor the
            // store changes.
            if (NetworkUtils.isNetworkConnected(mContext)) {

                if (mEntity == null) return;

                // 当前收藏数
                int allLikeCount = 0;
                try {
                    allLikeCount = Integer.parseInt(mEntity.getLikeCount());
                } catch (Exception e) {

                }

                // Logged before the toggle, so isToCollect records the action being taken, which
                // is the inverse of the current state.
                MiDevUtils.addStatistics("v2_user", "video_short_click_collect", MiDevUtils.getParamsMap(
                        MiDevUtils.getParams("page", "FeedChannelFragmentV2"),
                        MiDevUtils.getParams("video_id", mEntity.getId()),
                        MiDevUtils.getParams("isToCollect", !mIsCollected),
                        MiDevUtils.getParams("title", mEntity.getTitle())
                ));

                // The icon, count and flag are updated optimistically, before the favourite is
                // saved or deleted.
                if (!mIsCollected) {
                    // 收藏
                    mIsCollected = true;
                    ToastUtils.getInstance().showToast(R.string.toast_add_collect);
                    vIvCollect.setImageResource(R.drawable.ic_collect_red_fast_video);
                    refreshTvCollectCount(allLikeCount + 1);

                    FavouriteManager favouriteManager = FavouriteManager
                            .getInstance(mContext);
                    String targetId = mEntity.getId();
                    String title = mEntity.getTitle();
                    String content = mEntity.getHintTop();
                    String imageUrl = mEntity.getImageUrl();
                    String source = mEntity.getHintBottom();
                    String target = mEntity.getTarget();

                    // The favourite stores the top hint as content and the bottom hint as source.
                    favouriteManager.saveMiniFavourite(targetId, title, content, imageUrl, source, target);
                } else if (mIsCollected) {
                    // 取消收藏
                    mIsCollected = false;
                    ToastUtils.getInstance()
                            .showToast(R.string.toast_cancel_collect);
                    vIvCollect.setImageResource(R.drawable.ic_collect_grey_fast_video);
                    // Uncollecting shows the raw parsed count again, for example 12 for "12".
                    refreshTvCollectCount(allLikeCount);

                    FavouriteManager favouriteManager = FavouriteManager
                            .getInstance(mContext);
                    String targetId = mEntity.getId();
                    favouriteManager
                            .deleteFavouriteByEid(targetId);
                }

            } else {
                ToastUtils.getInstance().showToast(R.string.t_network_error_to_retry);
            }
        }
    };


    @Override
    public void initFindViews() {
        // vBlank, vToComment, vCollect and vIvCollect are absent in some layouts, so binding
        // checks them for null before use.
        vUIVideo = (UIVideo) findViewById(R.id.ui_video);

        vVideoTitle = (TextView) findViewById(R.id.v_video_title);
        vHintTop = (TextView) findViewById(R.id.v_hint_top);
        vCornerTop = (ImageView) findViewById(R.id.v_corner_top);
        vHintBottom = (TextView) findViewById(R.id.v_hint_bottom);
        vCornerBottom = (ImageView) findViewById(R.id.v_corner_bottom);

        vBottomLayout = (LinearLayout) findViewById(R.id.v_bottom_layout);
        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        vBlank = findViewById(R.id.v_blank);
        vToComment = findViewById(R.id.v_to_comment);
        vCollectCount = (TextView) findViewById(R.id.tv_collect_count);
        vCommentCount = (TextView) findViewById(R.id.tv_comment_count);

        vCollect = findViewById(R.id.v_collect);
        vIvCollect = (ImageView) findViewById(R.id.iv_collect);
        vClick = (TextView) findViewById(R.id.v_click);
        vMore = (ImageView) findViewById(R.id.v_more);
        mTvShowEngineDetail = (TextView) findViewById(R.id.tv_show_engine_detail);
    }

    @Override
    public void initViewsEvent() {
        // The dialog reads mEntity when the button is clicked, so it describes whichever item was
        // bound last.
        mTvShowEngineDetail.setOnClickListener(v -> {
            UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
            info.vid = mEntity.getId();
            info.engineStr = mEntity.getEngineStr();

            CoreDialogUtils.showEngineModeCardDialog(mContext, info);
        });
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        // Only the set-value key with a FeedRowEntity is handled; any other key or object is
        // ignored.
        if ("ACTION_SET_VALUE".equals(key) && object instanceof FeedRowEntity) {
            mRowEntity = (FeedRowEntity) object;
            // An empty row returns before any view is touched, so the card keeps showing its
            // previous content.
            if (EntityUtils.isEmpty(mRowEntity.getList())) {
                return;
            } else {
                mEntity = mRowEntity.get(0);
            }

            if (!TextUtils.isEmpty(mEntity.getType())
                    && mEntity.getType().equals(TYPE_HIDE_BOTTOM)) {
                vBottomLayout.setVisibility(View.GONE);
            } else {
                vBottomLayout.setVisibility(View.VISIBLE);
            }

            vVideoTitle.setText(mEntity.getTitle());
            // Each hint and corner is hidden when empty, so a recycled card does not keep an older
            // item's text or image.
            if (!TxtUtils.isEmpty(mEntity.getHintTop())) {
                vHintTop.setVisibility(View.VISIBLE);
                vHintTop.setText(mEntity.getHintTop());
            } else {
                vHintTop.setVisibility(View.GONE);
            }
            if (!TxtUtils.isEmpty(mEntity.getHintBottom())) {
                vHintBottom.setVisibility(View.VISIBLE);
                vHintBottom.setText(mEntity.getHintBottom());
            } else {
                vHintBottom.setVisibility(View.GONE);
            }
            if (!TxtUtils.isEmpty(mEntity.getCornerTop())) {
                vCornerTop.setVisibility(View.VISIBLE);
                ImgUtils.load(vCornerTop, mEntity.getCornerTop());
            } else {
                vCornerTop.setVisibility(View.GONE);
            }
            if (!TxtUtils.isEmpty(mEntity.getCornerBottom())) {
                vCornerBottom.setVisibility(View.VISIBLE);
                ImgUtils.load(vCornerBottom, mEntity.getCornerBottom());
            } else {
                vCornerBottom.setVisibility(View.GONE);
            }

            vIcon.setVisibility(View.VISIBLE);
            vIcon.setOnClickListener(eAuthor);
            // The author avatar uses bg_user_head as its placeholder.
            ImgUtils.load(vIcon, mEntity.getImageUrl1(), R.drawable.bg_user_head);
            vTitle.setText(mEntity.getSubTitle());
            vClick.setText(R.string.v_enter_detail);

            vUIVideo.setUIClickListener(eClick);
            // The nested video receives the same item and routes its clicks to eClick.
            vUIVideo.onUIRefresh("ACTION_SET_VALUE", 0, mEntity);
            vTitle.setOnClickListener(eAuthor);
            if (vBlank != null) {
                vBlank.setOnClickListener(eClick);
            }
            // Layouts with a to-comment view show the comment count instead of vClick; all other
            // layouts show vClick.
            if (vToComment != null) {
                vToComment.setOnClickListener(eComment);
                vCommentCount.setText(mEntity.getCommentCount());
                // The count stays INVISIBLE, keeping its space, when it is empty or "0".
                if (!TextUtils.isEmpty(mEntity.getCommentCount()) && !"0".equals(mEntity.getCommentCount())) {
                    vCommentCount.setVisibility(View.VISIBLE);
                } else {
                    vCommentCount.setVisibility(View.INVISIBLE);
                }
                vClick.setVisibility(View.GONE);
            } else {
                vClick.setVisibility(View.VISIBLE);
            }
            // The favourite query runs only when both collect views exist.
            if (vCollect != null && vIvCollect != null) {
                refreshCollect();
            }
            vClick.setOnClickListener(eClick);
            vMore.setOnClickListener(eMore);

            // The engine-detail button is visible only while engine mode is on in
            // FrameworkPreference.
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

    private void refreshCollect() {
        // The query is asynchronous; the icon and count change only when the callback arrives.
        // Taps before that act on the current mIsCollected.
        FavouriteManager.getInstance(mContext).queryFavouriteByEid(mEntity.getId(), mQueryFavouriteCallBack);

        vCollect.setOnClickListener(eCollect);
        vIvCollect.setOnClickListener(eCollect);
    }

    @Override
    public void onUIDetached() {
        // Unregisters the pending query callback so it cannot update this card after it detaches.
        super.onUIDetached();
        FavouriteManager.getInstance(mContext.getApplicationContext())
                .removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
    }

    private void refreshTvCollectCount(int allLikeCount) {
        // A count of 0 or less still sets the text but leaves it INVISIBLE, so the layout keeps
        // its space.
        vCollectCount.setText("" + allLikeCount);
        if (allLikeCount > 0) {
            vCollectCount.setVisibility(View.VISIBLE);
        } else {
            vCollectCount.setVisibility(View.INVISIBLE);
        }
    }

}
