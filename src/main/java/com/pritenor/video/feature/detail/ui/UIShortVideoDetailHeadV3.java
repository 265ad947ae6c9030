/*
 * Renders the header of a short-video detail page: author avatar and name, a title that toggles
 * between one and two lines, play count, source, fan and video counts, a comment count and a
 * subscribe button. refreshView fills everything from a VideoDetailExtData and a HeaderStyle, and
 * it must run after initViewsValue, because it uses the SubscribePresenter created there to format
 * counts. A subscribe click sends a request through the presenter, and the result comes back
 * through onSubscribe or onUnSubscribe. Those callbacks update local state and broadcast
 * action_update_subscription through DataUtils, and registered views receive it in runAction.
 * Author and comment clicks are passed on to the action listener.
 */
package com.pritenor.video.feature.detail.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.entity.VideoDetailExtData;
import com.pritenor.video.core.feature.subscribe.SubscribeContract;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.core.ui.SubscribeGuideWindow;
import com.pritenor.video.core.ui.SubscribeUITextImageView;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.List;

public class UIShortVideoDetailHeadV3 extends UIBase implements View.OnClickListener, IUIShortVideoDetailHead, SubscribeContract.ISubscriptionView {

    /**
     * Title max-line values; onClick reads the current max lines to decide which way to toggle the
     * title.
     */
    private static final int LINE_TITLE_COLLAPSED = 1;
    private static final int LINE_TITLE_EXPANDED = 2;
    /**
     * The title click handler leaves this value alone, so a title set to this many lines stays
     * unchanged.
     */
    private static final int LINE_TITLE_INFINITE_INITIAL = 10;

    private UIImageView mUiImageViewAuthor;
    private TextView mTvAuthorTitle;
    private SubscribeUITextImageView vSubscribe;
    private View mLayoutAuthor;
    private ViewGroup mLayoutCollect;

    private SubscribePresenter mSubscriptionPresenter;

    private TextView mTvVideoTitle;

    private ImageView mIvCollapse;
    private View mLayoutCollapse;
    private View mRlVideoAndFans;
    private TextView mTvPlayCount;
    private TextView mTvFollowerCount;
    private TextView mTvVideoCount;
    private TextView mTvVideoSource;
    private TextView mCommentNumTextView;
    private View mIvComment;

    //记录订阅状态变化，用来做订阅/取消订阅用
    private boolean isSubscribed = false;
    /**
     * Taken from the last refreshView; runAction ignores any broadcast while this is empty.
     */
    private String mAuthorId;
    private String mAuthorName;
    //订阅数总数
    private int mCurSubscriptionCount = 0;
    //评论数量
    private int mCommentCount = 0;

    /**
     * May be null; every call to it is guarded, and the comment click needs it to also be an
     * IActionUIShortVideoHeadV3.
     */
    private IActionUIShortVideoHead mActionListener;
    private SubscribeGuideWindow mGuideWindow;

    /**
     * The anchor below which the subscribe guide window drops down.
     */
    private View vAnchor;
    /**
     * Its measured height sets the subscribe guide window's height, so it must already be laid out
     * when subscribe is clicked.
     */
    private View vParentView;
    /**
     * Null until the first refreshView; the click and comment-count paths check for null before
     * reading it.
     */
    private HeaderStyle mHeaderStyle;

    /**
     * Reset on every refreshView so that a value from a previous video is never reported for the
     * current one.
     */
    private String mO2OTarget;

    public UIShortVideoDetailHeadV3(Context context, View vAnchor, View vParentView,  AttributeSet attrs) {
        super(context, attrs, 0);

        this.vAnchor=vAnchor;
        this.vParentView=vParentView;
    }

    @Override
    public void setActionListener(IActionUIShortVideoHead actionListener) {
        this.mActionListener = actionListener;
    }

    @Override
    public ViewGroup getLayoutCollect() {
        return mLayoutCollect;
    }

    @Override
    public void onUIDestroy() {
        // Undoes the addUI in initViewsValue so that subscription broadcasts stop reaching this
        // view.
        DataUtils.getInstance().removeUI(this);
    }

    @Override
    public void refreshView(VideoDetailExtData videoDetailExtData, String title, String copyRight, HeaderStyle style) {
        // Stores the style first because setCommentCount and onClick read it later.
        this.mHeaderStyle = style;
        // 刷新UI
        ImgUtils.load(mUiImageViewAuthor, videoDetailExtData.getAuthorImageUrl(), R.drawable.user_head_default);
        // Each refresh puts the title back into its one-line collapsed state with the down arrow.
        mIvCollapse.setImageResource(R.drawable.ic_detail_collapse_down);
        mTvVideoTitle.setMaxLines(LINE_TITLE_COLLAPSED);
        mTvAuthorTitle.setText(videoDetailExtData.getAuthorName());
        mTvVideoTitle.setText(title);
        mTvPlayCount.setText(videoDetailExtData.getPlayCount());
        // The fan count is kept locally so that subscribe and unsubscribe can adjust it by one
        // without a reload.
        mCurSubscriptionCount = videoDetailExtData.getFansCount();
        refreshSubscriptionFansCount(mCurSubscriptionCount);
        mTvVideoCount.setText(mSubscriptionPresenter.getVideoCountString(videoDetailExtData.getVideoCount()));
        if (!TextUtils.isEmpty(videoDetailExtData.getCp())) {
            mTvVideoSource.setText(getContext().getString(R.string.detail_cp) + ": " + videoDetailExtData.getCp());
        }
        //评论默认是0
        mCommentNumTextView.setText("0");
        isSubscribed = videoDetailExtData.getIsAuthorFollowed();
        if (!style.isShowSub) {
            vSubscribe.setVisibility(GONE);
        } else {
            vSubscribe.setVisibility(VISIBLE);
            // Mode 1 shows the button for an author who is not yet subscribed, and mode 0 for one
            // who is.
            vSubscribe.setUiMode(!isSubscribed ? 1 : 0);
        }
        if(style.isShowComment){
            mIvComment.setVisibility(VISIBLE);
        }else{
            mIvComment.setVisibility(GONE);
        }

        if (style.isWaterMelon) {
            mRlVideoAndFans.setVisibility(GONE);
            mTvFollowerCount.setVisibility(GONE);
            mTvVideoCount.setVisibility(GONE);
            ((RelativeLayout.LayoutParams) mLayoutCollect.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            mTvFollowerCount.setVisibility(VISIBLE);
            mTvVideoCount.setVisibility(VISIBLE);
            mRlVideoAndFans.setVisibility(VISIBLE);
        }
        mAuthorId = videoDetailExtData.getAuthorId();
        mAuthorName = videoDetailExtData.getAuthorName();
        mO2OTarget = null;
        List<String> additionList = videoDetailExtData.getAuthorTargetAddition();
        // The last entry containing "O2OTarget" wins. With a null list or no match, mO2OTarget
        // stays null.
        if (additionList != null) {
            for (String addition : additionList) {
                if (!TextUtils.isEmpty(addition) && addition.contains("O2OTarget")) {
                    mO2OTarget = addition;
                }
            }
        }
        //视频详情页订阅按钮曝光
        CReport.reportSubscribeButtonExposure(1, null, null, 1, isSubscribed ? 2 : 1, mAuthorId);
    }

    @Override
    public void setCommentCount(int count) {
        mCommentCount = count;
        // The count is hidden whenever the style hides the comment icon. The stored count is kept
        // up to date either way.
        if(mHeaderStyle != null && !mHeaderStyle.isShowComment){
            mCommentNumTextView.setVisibility(GONE);
            return;
        }
        // Example: 25000 comments are shown as "2.5万", while zero or a negative count hides the
        // label.
        if (count > 0) {
            mCommentNumTextView.setVisibility(VISIBLE);
            mCommentNumTextView.setText(getStandardCount(count));
        } else {
            mCommentNumTextView.setVisibility(GONE);
        }
    }

    @Override
    public int getCommentCount() {
        return mCommentCount;
    }


    @Override
    public void initFindViews() {
        // The layout must be inflated before any lookup, and every field found here is
        // dereferenced without a null check later.
        inflateView(R.layout.ui_short_video_detail_head_v3);
        mLayoutAuthor = findViewById(R.id.layout_author);
        mUiImageViewAuthor = findViewById(R.id.ui_img_author);
        mTvAuthorTitle = findViewById(R.id.tv_author_title);
        mLayoutCollect = findViewById(R.id.layout_collect_video_head);
        mTvVideoTitle = findViewById(R.id.tv_video_title);
        mTvPlayCount = findViewById(R.id.tv_play_count);
        mTvVideoSource = findViewById(R.id.tv_video_source);
        vSubscribe = findViewById(R.id.v_follow);
        // Marks the subscribe view as selected once at setup; refreshView and the callbacks switch
        // it only through setUiMode.
        vSubscribe.setSelected(true);
        mIvCollapse = findViewById(R.id.iv_text_collapse);
        mLayoutCollapse = findViewById(R.id.layout_text_collapse);
        mRlVideoAndFans = findViewById(R.id.rl_video_and_fans);
        mTvFollowerCount = findViewById(R.id.tv_follower_num);
        mTvVideoCount = findViewById(R.id.tv_video_num);
        mCommentNumTextView = findViewById(R.id.comment_count);
        mIvComment = findViewById(R.id.ic_comment);
    }

    @Override
    public void initViewsEvent() {
        mLayoutAuthor.setOnClickListener(this);
        mLayoutCollect.setOnClickListener(this);
        mLayoutCollapse.setOnClickListener(this);
        vSubscribe.setOnClickListener(this);
        mCommentNumTextView.setOnClickListener(this);
        mTvVideoTitle.setOnClickListener(this);
        findViewById(R.id.ic_comment).setOnClickListener(this);
    }

    @Override
    public void initViewsValue() {
        // Creates the presenter and registers this view for DataUtils broadcasts; onUIDestroy
        // removes the registration.
        mSubscriptionPresenter = new SubscribePresenter();
        mSubscriptionPresenter.bindView(this);
        DataUtils.getInstance().addUI(this);
    }

    @Override
    public void runAction(String action, int value, Object obj) {
       if ("action_update_subscription".equals(action)) {
            // Only broadcasts whose object equals the shown author's id are handled, so updates
            // for other authors are ignored.
            if (TextUtils.isEmpty(mAuthorId) || (!mAuthorId.equals(obj))) {
                return;
            }
            // A value of 1 means subscribed, and any other value means unsubscribed.
            boolean status = (value == 1);
            if (status == isSubscribed) {
                //状态一致，表明数据已经刷新过，直接返回
                return;
            }
            // If this view's own onSubscribe broadcast is delivered back here, the state already
            // matches and the check above stops the count changing twice.
            isSubscribed = status;
            if (isSubscribed) {
                mCurSubscriptionCount++;
                refreshSubscriptionFansCount(mCurSubscriptionCount);
                refreshSubscribeButtonState(true);
            } else {
                mCurSubscriptionCount--;
                refreshSubscriptionFansCount(mCurSubscriptionCount);
                refreshSubscribeButtonState(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_more_operation:
                if (mActionListener != null) {
                    mActionListener.onMoreOperationClick();
                }
                break;
            case R.id.layout_author:
                if (mHeaderStyle != null && mHeaderStyle.isWaterMelon) {
                    //水印条没有此处点击
                    return;
                }
                if (mActionListener != null) {
                    mActionListener.onAuthorClick();
                }
                break;
            case R.id.v_follow:
                // Without a network connection, only a toast is shown: nothing is reported or
                // requested.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtils.getInstance().showToast(R.string.t_network_error);
                    return;
                }
                //第一次订阅时弹出订阅引导
                if(!SubscribeGuideWindow.hasShown() && !isSubscribed) {
                    mGuideWindow = SubscribeGuideWindow.showAsDropDown(getContext(), vAnchor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, vParentView.getMeasuredHeight()));
                    mGuideWindow.setActionListener(getContext(), new SubscribeGuideWindow.ISubscribeGuideClickListener() {
                        @Override
                        public void onClickButton() {

                        }
                    });
                    CReport.reportSubscribeGuideExposure(1);
                }
                CReport.reportSubscribeButtonClick(isSubscribed ? 2 : 1, 1, null,
                        null, 1, mAuthorId);
                // Passes the intended new state, so true means a subscribe request is about to be
                // made.
                reportSubscribeO2O(!isSubscribed);
                // isSubscribed is not changed here; it changes only when the presenter calls back
                // with the result.
                if (isSubscribed) {
                    //取消订阅
                    mSubscriptionPresenter.doUnSubscriptionShortVideo(getContext(), mAuthorId);
                } else {
                    //订阅
                    mSubscriptionPresenter.doSubscriptionShortVideo(getContext(), mAuthorId);
                }
                break;
            case R.id.comment_count:
            case R.id.ic_comment:
                //评论点击
                if (mHeaderStyle != null && mHeaderStyle.isWaterMelon) {
                    //水印条没有此处点击
                    return;
                }
                if(mActionListener instanceof IActionUIShortVideoHeadV3){
                    ((IActionUIShortVideoHeadV3)mActionListener).onCommentClick();
                }
                break;
            case R.id.layout_text_collapse:
            case R.id.tv_video_title:
                // Toggles between one and two lines; expanding also shows the play count and
                // source, and collapsing hides them again.
                int curLines = mTvVideoTitle.getMaxLines();
                switch (curLines) {
                    case LINE_TITLE_COLLAPSED:
                        mTvVideoTitle.setMaxLines(LINE_TITLE_EXPANDED);
                        mIvCollapse.setImageResource(R.drawable.ic_detail_collapse_up);
                        mTvPlayCount.setVisibility(VISIBLE);
                        mTvVideoSource.setVisibility(VISIBLE);
                        break;
                    case LINE_TITLE_EXPANDED:
                        mTvVideoTitle.setMaxLines(LINE_TITLE_COLLAPSED);
                        mIvCollapse.setImageResource(R.drawable.ic_detail_collapse_down);
                        mTvPlayCount.setVisibility(GONE);
                        mTvVideoSource.setVisibility(GONE);
                        break;
                    case LINE_TITLE_INFINITE_INITIAL:
                        //不需要
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上报订阅 O2O 形式
     * @param isSubscribe
     */
    private void reportSubscribeO2O(boolean isSubscribe){
        // Reports only when the network is connected and the UserManager login check passes.
        if (NetworkUtils.isNetworkConnected(getContext()) && UserManager.getInstance().isLoginXiaomiAccount()) {
            CReport.reportSubscribeO2O(mAuthorId, mAuthorName, mO2OTarget, isSubscribe);
        }
    }

    /**
     * 订阅回调，用于更新视频作者的订阅状态及数量
     *
     * @param status
     * @param failIds 订阅ID
     */
    @Override
    public void onSubscribe(boolean status, List<String> failIds) {
        // On success the count goes up by one and the new state is broadcast to the other
        // registered views; on failure the button goes back to its unsubscribed mode.
        if (status) {
            isSubscribed = true;
            mCurSubscriptionCount++;
            refreshSubscriptionFansCount(mCurSubscriptionCount);
            refreshSubscribeButtonState(true);
            DataUtils.getInstance().runUIAction("action_update_subscription", 1, mAuthorId);
        } else {
            refreshSubscribeButtonState(false);
        }
    }

    /**
     * 取消订阅
     *
     * @param status
     * @param failIds
     */
    @Override
    public void onUnSubscribe(boolean status, List<String> failIds) {
        // Mirrors onSubscribe: on success the count goes down by one and the value 0 is broadcast;
        // on failure the button goes back to its subscribed mode.
        if (status) {
            isSubscribed = false;
            mCurSubscriptionCount--;
            refreshSubscriptionFansCount(mCurSubscriptionCount);
            refreshSubscribeButtonState(false);
            DataUtils.getInstance().runUIAction("action_update_subscription", 0, mAuthorId);
        } else {
            refreshSubscribeButtonState(true);
        }
    }

    /**
     * 刷新订阅按钮状态
     *
     * @param status
     */
    private void refreshSubscribeButtonState(boolean status) {
        // true gives mode 0 (subscribed), and false gives mode 1 (not subscribed).
        vSubscribe.setUiMode(!status ? 1 : 0);
    }

    private void refreshSubscriptionFansCount(int count) {
        //订阅数
        mTvFollowerCount.setText(mSubscriptionPresenter.getSubscriptionNumString(count));
    }

    @Override
    public void refreshSubscribedAuthorTotalCount(int size) {

    }

    /**
     * Formats a count using the 万 unit (ten thousand). For example, 9999 gives "9999", 12345 gives
     * 1.2345 rounded half-up to "1.2万", 999999 gives "100.0万", and 1234567 uses integer division
     * to give "123万".
     */
    public static String getStandardCount(long fansCount) {
        String fanCount = "0";
        if (fansCount <= 0) {
            fanCount = 0 + "";
        } else if (fansCount < 10000) {
            fanCount = fansCount + "";
        } else if (fansCount < 1000000) {
            // doubleValue always keeps at least one decimal in the text, so 10000 becomes "1.0万",
            // not "1万".
            fanCount = new BigDecimal(((double) fansCount) / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
        } else {
            fanCount = (fansCount / 10000) + "万";
        }
        return fanCount;
    }
}
