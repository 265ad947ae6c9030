/*
 * Binds the first card of a feed row to a video player, title, hint texts, corner badges, an
 * author area, a comment count and a favourite toggle. A bind through onUIRefresh with
 * "ACTION_SET_VALUE" stores the row and its first TinyCardEntity in mRowEntity and mEntity, and
 * every click listener reads those fields later, so clicks rely on an earlier bind. Favourite
 * state is fetched asynchronously through FavouriteManager; the callback unregisters itself and
 * posts its UI changes onto the collect icon, and onUIDetached also removes it. The arrow button
 * opens an unsubscribe dialog placed from the arrow's on-screen position, and that dialog's click
 * is forwarded to an OnEventListener supplied through setEventListener. The more button opens a
 * negative-feedback dialog whose success path asks for the row to be removed from the list.
 */
package com.pritenor.video.core.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.pritenor.video.core.feature.subscribe.ui.UIUnsubscribeDialog;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.core.ui.UIEngineModeCardInfo;
import com.pritenor.video.core.ui.UIVideo;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

/**
 * Recycler item built on UIRecyclerBase with the ui_card_fast_video_v3 layout; views are looked up
 * in initFindViews and filled in onUIRefresh.
 */
public class UIMidaViaV3 extends UIRecyclerBase {

    /**
     * When the card's type equals this value, the whole bottom layout (author, comment, collect,
     * more) is hidden.
     */
    private static final String TYPE_HIDE_BOTTOM = "no_detail";

    protected UIVideo vUIVideo;
    protected TextView vVideoTitle;
    protected TextView vHintTop;
    protected ImageView vCornerTop;
    protected ImageView vCornerBottom;
    protected TextView vHintBottom;
    protected View vBottomLayout;
    protected UIImageView vIcon;
    protected TextView vTitle;

    protected ImageView vMore;

    private View vToComment;
    private TextView vCollectCount;
    private TextView vCommentCount;

    private View vCollect;
    private ImageView vIvCollect;

    /**
     * Row from the last bind; the feedback success path reads its show entity and passes the row
     * itself with the delete request.
     */
    protected FeedRowEntity mRowEntity;
    /**
     * current entity
     */
    protected TinyCardEntity mEntity;

    /**
     * Local favourite state, set by the query callback and flipped by eCollect; it decides whether
     * the next collect click adds or deletes the favourite.
     */
    private boolean mIsCollected;

    private TextView mTvShowEngineDetail;

    protected TextView mTvSubTitle;

    protected ImageView mIvArrowDown;

    /**
     * May stay null, in which case unsubscribe clicks are only reported and not forwarded.
     */
    private OnEventListener mEventListener;

    public UIMidaViaV3(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.ui_card_fast_video_v3, viewType);
    }

    @Override
    public void initViewsValue() {

    }

    /**
     * vToComment, vCollect and vIvCollect are later null-checked, so the layout may omit them; the
     * other views are used without checks.
     */
    @Override
    public void initFindViews() {
        vUIVideo = (UIVideo) findViewById(R.id.ui_video);
        vVideoTitle = (TextView) findViewById(R.id.v_video_title);
        vHintTop = (TextView) findViewById(R.id.v_hint_top);
        vCornerTop = (ImageView) findViewById(R.id.v_corner_top);
        vHintBottom = (TextView) findViewById(R.id.v_hint_bottom);
        vCornerBottom = (ImageView) findViewById(R.id.v_corner_bottom);
        vBottomLayout = findViewById(R.id.v_bottom_layout);
        vIcon = (UIImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        mIvArrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
        vToComment = findViewById(R.id.v_to_comment);
        vCollectCount = (TextView) findViewById(R.id.tv_collect_count);
        vCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        vCollect = findViewById(R.id.v_collect);
        vIvCollect = (ImageView) findViewById(R.id.iv_collect);
        vMore = (ImageView) findViewById(R.id.v_more);
        mTvShowEngineDetail = (TextView) findViewById(R.id.tv_show_engine_detail);
    }

    /**
     * The listeners set here read mEntity at click time, so they assume onUIRefresh has already
     * bound a card.
     */
    @Override
    public void initViewsEvent() {
        // 点击事件
        mTvShowEngineDetail.setOnClickListener(v -> {
            UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
            info.vid = mEntity.getId();
            info.engineStr = mEntity.getEngineStr();
            CoreDialogUtils.showEngineModeCardDialog(mContext, info);
        });

        mIvArrowDown.setOnClickListener(v -> {
            // Shows the selected arrow while the dialog is open; mDialogDismissListener puts back
            // the normal image when it closes.
            mIvArrowDown.setImageResource(R.drawable.ic_arrow_down_v2_selected);

            Rect rect = new Rect();
            mIvArrowDown.getGlobalVisibleRect(rect);
            int screenStatusBarHeight = DeviceUtils.getInstance().getScreenStatusBarHeight();
            // When haveNavigationBar returns true, nothing is subtracted; otherwise the navigation
            // bar height is subtracted from the arrow's bottom.
            int navigationBarHeight = haveNavigationBar()? 0 : DeviceUtils.getInstance().getNavigationBarHeight();
            // Dialog anchor in pixels. For example, arrow bottom 1200, status bar 60, no
            // subtraction for the navigation bar and dp_7 at 21 pixels gives 1200 - 60 - 0 - 21 =
            // 1119.
            int bottom = rect.bottom - screenStatusBarHeight - navigationBarHeight - mContext.getResources().getDimensionPixelOffset(R.dimen.dp_7);

            CoreDialogUtils.showUnsubscribeDialog(mContext, bottom,
                    mUnsubscribeClickedEventListener, mDialogDismissListener, mDialogShowListener);
        });
    }

    /**
     * 判断当前是否存在虚拟按键
     */
    private boolean haveNavigationBar(){
        // Casts mContext to Activity, so this card must be created with an Activity context or the
        // cast throws.
        View decorView = ((Activity) mContext).getWindow().getDecorView();
        int height = decorView.getHeight();
        View contentView = decorView.findViewById(android.R.id.content);
        if (contentView == null) {
            return false;
        }
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Anything between the visible frame's bottom and the decor view's height counts as a bar;
        // for example, decor height 2340 and frame bottom 2214 leaves 126, so the result is true.
        return height - rect.bottom > 0;
    }

    /**
     * Forwards the dialog's unsubscribe action to onUnsubscribeClicked, which reports it and
     * notifies mEventListener.
     */
    private UIUnsubscribeDialog.OnEventListener mUnsubscribeClickedEventListener = () -> onUnsubscribeClicked();

    private DialogInterface.OnDismissListener mDialogDismissListener = di -> mIvArrowDown.setImageResource(R.drawable.ic_arrow_down_v2_normal);

    private DialogInterface.OnShowListener mDialogShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            // Reports the subscribe-button exposure with the card's channel and author ids each
            // time the unsubscribe dialog is shown.
            CReport.reportSubscribeButtonExposure(10, mEntity.getPgcChannelId(),
                    null, 1, 2, mEntity.getAuthorId());
        }
    };

    @Override
    public void onUIRefresh(String subAction, int position, Object data) {
        // Only this sub-action binds data; any other sub-action or non-FeedRowEntity data leaves
        // the card unchanged.
        if ("ACTION_SET_VALUE".equals(subAction)) {
            if (data instanceof FeedRowEntity) {
                mRowEntity = (FeedRowEntity) data;
                // mRowEntity is assigned before this check, so an empty row replaces it while
                // mEntity and the views keep the previous card.
                if (EntityUtils.isEmpty(mRowEntity.getList())) {
                    return;
                }

                // Only the first card of the row is shown; any further cards are ignored.
                mEntity = mRowEntity.get(0);

                // The emptiness check also guards against a null type before equals is called.
                if (!TextUtils.isEmpty(mEntity.getType()) && mEntity.getType().equals(TYPE_HIDE_BOTTOM)) {
                    vBottomLayout.setVisibility(View.GONE);
                } else {
                    vBottomLayout.setVisibility(View.VISIBLE);
                }

                vVideoTitle.setText(mEntity.getTitle());
                // Each hint and corner badge is shown only when its string is non-empty and set
                // GONE otherwise, so it takes no space.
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

                // The icon loads image URL 1 with a default head drawable as placeholder, and
                // tapping it opens the author page like the title and subtitle.
                vIcon.setVisibility(View.VISIBLE);
                vIcon.setOnClickListener(eAuthor);
                // 卡片3 fastvideo中作者信息位置会替换成图片2
                ImgUtils.load(vIcon, mEntity.getImageUrl1(), R.drawable.bg_user_head);

                vTitle.setText(mEntity.getSubTitle());
                // The subtitle view shows the elapsed time and is hidden when that value is empty.
                if (TextUtils.isEmpty(mEntity.getElapsedTime())) {
                    mTvSubTitle.setVisibility(View.GONE);
                } else {
                    mTvSubTitle.setVisibility(View.VISIBLE);
                    mTvSubTitle.setText(mEntity.getElapsedTime());
                }

                // The click listener is set before the video view is refreshed with the same
                // entity, so a tap on the video opens the card's main target.
                vUIVideo.setUIClickListener(eClick);
                vUIVideo.onUIRefresh("ACTION_SET_VALUE", 0, mEntity);

                vTitle.setOnClickListener(eAuthor);
                mTvSubTitle.setOnClickListener(eAuthor);

                // 评论入口不一定存在于布局中
                if (vToComment != null) {
                    // The count text is set first; an empty or "0" count is then made INVISIBLE,
                    // which keeps its layout space, unlike GONE.
                    vToComment.setOnClickListener(eComment);
                    vCommentCount.setText(mEntity.getCommentCount());
                    if (TextUtils.isEmpty(mEntity.getCommentCount()) || "0".equals(mEntity.getCommentCount())) {
                        vCommentCount.setVisibility(View.INVISIBLE);
                    } else {
                        vCommentCount.setVisibility(View.VISIBLE);
                    }
                }

                if (vCollect != null && vIvCollect != null) {
                    // Starts the asynchronous favourite lookup only when both collect views exist
                    // in the layout.
                    refreshCollect();
                }

                vMore.setOnClickListener(eMore);

                // 显示引擎模式按钮
                if (FrameworkPreference.getInstance().getIsOpenEngineMode()) {
                    // The engine-detail button appears only while engine mode is enabled in the
                    // framework preferences; its click builds its own info from mEntity.
                    mTvShowEngineDetail.setVisibility(View.VISIBLE);
                    UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
                    info.vid = mEntity.getId();
                    info.engineStr = mEntity.getEngineStr();
                } else {
                    mTvShowEngineDetail.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The lookup result arrives later through mQueryFavouriteCallBack; the click listeners are
     * attached at once, so a tap before the result arrives uses the previous mIsCollected value.
     */
    private void refreshCollect() {
        FavouriteManager.getInstance(mContext).queryFavouriteByEid(mEntity.getId(), mQueryFavouriteCallBack);
        vCollect.setOnClickListener(eCollect);
        vIvCollect.setOnClickListener(eCollect);
    }

    /**
     * Unregisters the pending favourite callback so a lookup that finishes after detach does not
     * update this card.
     */
    @Override
    public void onUIDetached() {
        super.onUIDetached();
        FavouriteManager.getInstance(mContext.getApplicationContext()).removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
    }

    // 刷新收藏数显示
    private void refreshTvCollectCount(int itemCount, boolean isCollected) {
        // A count above zero is shown, colored by whether the item is collected; zero or a
        // negative count is made INVISIBLE. For example, 13 and collected shows "13" in c_38.
        vCollectCount.setText(itemCount + "");
        if (itemCount > 0) {
            if (isCollected) {
                vCollectCount.setTextColor(ColorUtils.getColor(mContext, R.color.c_38));
            } else {
                vCollectCount.setTextColor(ColorUtils.getColor(mContext, R.color.c_black_30));
            }
            vCollectCount.setVisibility(View.VISIBLE);
        } else {
            vCollectCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setEventListener(OnEventListener eventListener) {
        this.mEventListener = eventListener;
    }

    protected View.OnClickListener eComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the comment target, passing the card's shared target-addition list.
            CUtils.getInstance().openLink(mContext,
                    mEntity.getTargetComment(),
                    mEntity.getTargetAddition(),
                    null,
                    null,
                    0);
        }
    };

    protected View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The null check lets a tap before any bind do nothing.
            if (mEntity != null) {
                CUtils.getInstance().openLink(mContext,
                        mEntity.getTarget(),
                        mEntity.getTargetAddition(),
                        null,
                        null,
                        0);
            }
        }
    };

    private View.OnClickListener eMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns silently when no card is bound or the card has no feedback string, so no
            // dialog is shown.
            if (mEntity == null || mEntity.getFeedBack() == null ||
                    TextUtils.isEmpty(mEntity.getFeedBack().getFeedbackString())) {
                return;
            }

            CReport.reportShortVideoFeedbackClick(2);
            List<String> list = mEntity.getTargetAddition();
            String token = null;
            if (list != null && list.size() > 0) {
                // The token is the last element of the target-addition list, for example "t" from
                // ["a", "b", "t"]; it stays null when the list is null or empty.
                token = list.get(list.size() - 1);
            }
            // 点击内容屏蔽，按如下显示
            NegativeFeedbackEntity feedbackEntity = new NegativeFeedbackEntity(
                    mEntity.getFeedBack().getFeedbackString(), new LinkEntity(mEntity.getTarget()), token);
            CoreDialogUtils.showNegativeFeedbackDialog(mContext,
                    2,
                    feedbackEntity,
                    new IFeedbackPostResultCallback() {
                        @Override
                        public void onPostFeedbackSuccess() {
                            // The dialog is dismissed first; the download removal and ad-close log
                            // are wrapped so that any exception from them is printed and the row
                            // is still deleted.
                            CoreDialogUtils.dismiss(mContext);
                            LinkEntity entity = new LinkEntity(mEntity.getTarget());
                            // The package name comes from the "package_name" parameter of the
                            // card's target link.
                            String packageName = entity.getParams("package_name");
                            try {
                                AdApkDownloadManger.removeDownload(packageName);
                                AdStatisticsUtil.getInstance(mContext).logAdClose(-1,entity,
                                        LinkEntity.convert(mRowEntity.getShowEntity().getTargetAddition()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Asks the list to delete this row at the holder's current adapter
                            // position.
                            DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM",
                                    getAdapterPosition(), mRowEntity);
                        }

                        @Override
                        public void onPostFeedbackCanceled() {

                        }
                    });
        }
    };

    private View.OnClickListener eAuthor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEntity != null) {
                // Marks the author page as opened from position 4 and passes the author id, then
                // opens target 1 with its own addition list.
                Bundle extra = new Bundle();
                extra.putInt("author_detail_from_position", 4);
                extra.putString("author_detail_author_id", mEntity.getAuthorId());
                CUtils.getInstance().openLink(mContext,
                        mEntity.getTarget1(),
                        mEntity.getTargetAddition1(),
                        extra,
                        null,
                        0);
            }
        }
    };

    private FavouriteManager.QueryFavouriteCallBack mQueryFavouriteCallBack =
            new FavouriteManager.QueryFavouriteCallBack() {
        @Override
        public void queryFavouriteResult(boolean isfav) {
            // Unregisters itself before doing anything else, so each registration yields one
            // result.
            FavouriteManager.getInstance(mContext.getApplicationContext()).removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
            // Posting to the collect icon runs the view updates on the UI thread, whichever thread
            // delivered the result.
            vIvCollect.post(() -> {
                int itemCount = 0;
                try {
                    // A missing or non-numeric like count leaves itemCount at 0.
                    itemCount = Integer.parseInt(mEntity.getLikeCount());
                } catch (Exception e) {
                }

                if (isfav) {
                    vIvCollect.setImageResource(R.drawable.ic_collect_fast_video_new);
                    // The stored like count is treated as excluding this user, so a favourite adds
                    // one; for example "12" shows 13.
                    refreshTvCollectCount(itemCount + 1, true);
                    mIsCollected = true;
                } else {
                    vIvCollect.setImageResource(R.drawable.ic_uncollect_fast_video_new);
                    refreshTvCollectCount(itemCount, false);
                    mIsCollected = false;
                }
            });
        }
    };

    private View.OnClickListener eCollect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no network connection a retry toast is shown and nothing changes; the entity
            // check follows.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ToastUtils.getInstance().showToast(R.string.t_network_error_to_retry);
                return;
            }

            if (mEntity == null) {
                return;
            }

            int itemCount = 0;
            try {
                itemCount = Integer.parseInt(mEntity.getLikeCount());
            } catch (Exception e) {
            }

            // Logs the click with the direction it is about to take, the negation of the current
            // state.
            MiDevUtils.addStatistics("v2_user", "video_short_click_collect",
                    MiDevUtils.getParamsMap(
                            MiDevUtils.getParams("page", "FeedChannelFragmentV2"),
                            MiDevUtils.getParams("video_id", mEntity.getId()),
                            MiDevUtils.getParams("isToCollect", !mIsCollected),
                            MiDevUtils.getParams("title", mEntity.getTitle())));

            // The icon, count and state are updated before the favourite is saved or deleted. For
            // example, a like count of "12" shows 13 on adding and 12 on removing.
            if (!mIsCollected) {
                mIsCollected = true;
                ToastUtils.getInstance().showToast(R.string.toast_add_collect);
                vIvCollect.setImageResource(R.drawable.ic_collect_fast_video_new);
                refreshTvCollectCount(itemCount + 1, true);

                String eid = mEntity.getId();
                String productName = mEntity.getTitle();
                String date = mEntity.getHintTop();
                String imageUrl = mEntity.getImageUrl();
                String source = mEntity.getHintBottom();
                // The save passes hint top as the date, the card's main image URL, hint bottom as
                // the source, and the main target.
                FavouriteManager.getInstance(mContext).saveMiniFavourite(
                        eid, productName, date, imageUrl, source, mEntity.getTarget());
            } else {
                if (mIsCollected) {
                    mIsCollected = false;
                    ToastUtils.getInstance().showToast(R.string.toast_cancel_collect);
                    vIvCollect.setImageResource(R.drawable.ic_uncollect_fast_video_new);
                    refreshTvCollectCount(itemCount, false);

                    String currentEid = mEntity.getId();
                    FavouriteManager.getInstance(mContext).deleteFavouriteByEid(currentEid);
                }
            }
        }
    };

    private void onUnsubscribeClicked() {
        // The click is reported first; forwarding happens only if a listener is set, with the
        // holder's layout position.
        CReport.reportSubscribeButtonClick(2, 10,
                mEntity.getPgcChannelId(), null, 1, mEntity.getAuthorId());

        if (mEventListener != null) {
            mEventListener.onUnsubscribeClicked(mEntity, getLayoutPosition());
        }
    }

    /**
     * Callback for the unsubscribe action of the arrow dialog, receiving the bound card and its
     * layout position.
     */
    public interface OnEventListener {
        /**
         * 取消订阅
         */
        void onUnsubscribeClicked(TinyCardEntity entity, int pos);
    }
}
