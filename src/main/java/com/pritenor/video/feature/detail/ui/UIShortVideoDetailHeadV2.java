/*
 * Builds the header of a short-video detail screen: the author's avatar and name, the video title,
 * play count, source, fan and video counts, and a subscribe button, with a title that collapses to
 * one line and expands to two. refreshView fills the views from a VideoDetailExtData and needs the
 * presenter created in initViewsValue, so that method must run first. Subscribe clicks go to
 * SubscribePresenter. Its onSubscribe and onUnSubscribe callbacks update the shared isSubscribed
 * flag and the local fan count, then broadcast the change through DataUtils, and runAction applies
 * the same broadcasts arriving from other views for the same author. Download, more and author
 * clicks are handed to the action listener.
 */
package com.pritenor.video.feature.detail.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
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

import java.util.List;

/**
 * 新版的视频详情头部。
 */
public class UIShortVideoDetailHeadV2 extends UIBase implements View.OnClickListener,
        IUIShortVideoDetailHead, SubscribeContract.ISubscriptionView {
    /**
     * Temporary max line count, used only while measuring how many lines the title needs; a title
     * longer than 10 lines is measured as 10.
     */
    private static final int LINE_TITLE_INFINITE_INITIAL = 10;
    private static final int LINE_TITLE_COLLAPSED = 1;
    /**
     * The click toggle only switches between this value and the collapsed one, so once collapsing
     * applies the title never shows more than two lines.
     */
    private static final int LINE_TITLE_EXPANDED = 2;

    private UIImageView mUiImageViewAuthor;
    private TextView mTvAuthorTitle;
    private ViewGroup mLayoutCollect;
    private TextView mTvVideoTitle;
    private TextView mTvPlayCount;
    private TextView mTvVideoSource;
    /**
     * Mode 0 shows the subscribed state and mode 1 the unsubscribed state, as set in refreshView
     * and refreshSubscribeButtonState.
     */
    private SubscribeUITextImageView vSubscribe;
    private ImageView mIvCollapse;
    private View mLayoutAuthor;
    private View mLayoutCollapse;
    private TextView mTvFollowerCount;
    private TextView mTvVideoCount;

    private IActionUIShortVideoHead mActionListener;

    // 标记当前作者是否已经被订阅
    private boolean isSubscribed = false;
    /**
     * Matched against the author id in subscription broadcasts in runAction, and sent with every
     * report and subscribe request; while it is null or empty, runAction ignores all broadcasts.
     */
    private String mAuthorId;
    private String mAuthorName;
    private SubscribePresenter mSubscriptionPresenter;
    /**
     * Fan count kept locally and moved by one on each successful subscribe or unsubscribe, so the
     * label updates without reloading the detail data.
     */
    private int mCurSubscriptionCount = 0;
    private int mCommentCount = 0;

    /**
     * Anchor below which the first-time subscribe guide window drops down; vParentView's measured
     * height sets that window's height.
     */
    private View vAnchor;
    private View vParentView;
    private SubscribeGuideWindow mGuideWindow;
    /**
     * The last author addition entry containing "O2OTarget", or null; it is reset on every
     * refreshView and passed to the O2O subscribe report.
     */
    private String mO2OTarget;

    public UIShortVideoDetailHeadV2(Context context, View anchor, View parentView,
                                    AttributeSet attrs) {
        super(context, attrs, 0);
        this.vAnchor = anchor;
        this.vParentView = parentView;
    }

    @Override
    public void setActionListener(IActionUIShortVideoHead actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public ViewGroup getLayoutCollect() {
        return mLayoutCollect;
    }

    /**
     * Pairs with addUI in initViewsValue; without this call the view would stay registered for
     * subscription broadcasts after it is destroyed.
     */
    @Override
    public void onUIDestroy() {
        // 移除订阅数据监听
        DataUtils.getInstance().removeUI(this);
    }

    @Override
    public void refreshView(VideoDetailExtData extData, String title, String id, HeaderStyle style) {
        ImgUtils.load(mUiImageViewAuthor, extData.getAuthorImageUrl(), R.drawable.user_head_default);
        // Re-arming the measure listener resets the title to 10 max lines before the new text is
        // set, so a previous video's collapsed state does not carry over; the check runs after the
        // next layout pass.
        addVideoTitleLayoutListenerOnce();
        mTvAuthorTitle.setText(extData.getAuthorName());
        mTvVideoTitle.setText(title);
        mTvPlayCount.setText(extData.getPlayCount());
        // Seeds the local fan count that later subscribe and unsubscribe results adjust by one.
        mCurSubscriptionCount = extData.getFansCount();
        refreshSubscriptionFansCount(mCurSubscriptionCount);
        // Uses mSubscriptionPresenter, which stays null until initViewsValue has run.
        mTvVideoCount.setText(mSubscriptionPresenter.getVideoCountString(extData.getVideoCount()));

        // A null or empty source hides the source line instead of showing a bare label.
        if (TextUtils.isEmpty(extData.getCp())) {
            mTvVideoSource.setVisibility(View.GONE);
        } else {
            mTvVideoSource.setVisibility(View.VISIBLE);
            mTvVideoSource.setText(getContext().getString(R.string.detail_cp)
                    + ": " + extData.getCp());
        }

        isSubscribed = extData.getIsAuthorFollowed();
        // The server's follow state drives the button: followed gives mode 0, not followed gives
        // mode 1.
        vSubscribe.setUiMode(isSubscribed ? 0 : 1);

        mAuthorId = extData.getAuthorId();
        mAuthorName = extData.getAuthorName();
        mO2OTarget = null;
        List<String> addition = extData.getAuthorTargetAddition();
        // Later matching entries overwrite earlier ones, so the last entry containing the marker
        // wins; a null list leaves the target null.
        if (addition != null) {
            for (String a : addition) {
                if (!TextUtils.isEmpty(a) && a.contains("O2OTarget")) {
                    mO2OTarget = a;
                }
            }
        }

        // The status argument is 2 when the author is already followed and 1 otherwise.
        CReport.reportSubscribeButtonExposure(1, null, null,
                1, isSubscribed ? 2 : 1, mAuthorId);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_short_video_detail_head_v2);
        mLayoutAuthor = findViewById(R.id.layout_author);
        mUiImageViewAuthor = (UIImageView) findViewById(R.id.ui_img_author);
        mTvAuthorTitle = (TextView) findViewById(R.id.tv_author_title);

        mLayoutCollect = (ViewGroup) findViewById(R.id.layout_collect_video_head);
        mTvVideoTitle = (TextView) findViewById(R.id.tv_video_title);
        mTvPlayCount = (TextView) findViewById(R.id.tv_play_count);
        mTvVideoSource = (TextView) findViewById(R.id.tv_video_source);
        vSubscribe = (SubscribeUITextImageView) findViewById(R.id.v_follow);
        vSubscribe.setSelected(true);

        mIvCollapse = (ImageView) findViewById(R.id.iv_text_collapse);
        mLayoutCollapse = findViewById(R.id.layout_text_collapse);

        mTvFollowerCount = (TextView) findViewById(R.id.tv_follower_num);
        mTvVideoCount = (TextView) findViewById(R.id.tv_video_num);
    }

    @Override
    public void initViewsEvent() {
        mLayoutAuthor.setOnClickListener(this);
        mLayoutCollect.setOnClickListener(this);
        mLayoutCollapse.setOnClickListener(this);
        vSubscribe.setOnClickListener(this);
        findViewById(R.id.iv_download).setOnClickListener(this);
        findViewById(R.id.iv_more_operation).setOnClickListener(this);

        // Registered here as well, so the title is measured after the first layout even before
        // refreshView supplies data.
        addVideoTitleLayoutListenerOnce();
    }

    @Override
    public void initViewsValue() {
        // subscription.
        mSubscriptionPresenter = new SubscribePresenter();
        mSubscriptionPresenter.bindView(this);
        // Registers for the cross-view subscription broadcasts that runAction handles.
        DataUtils.getInstance().addUI(this);
    }

    @Override
    public void runAction(String key, int objData, Object extraData) {
        if ("action_update_subscription".equals(key)) {
            if (!TextUtils.isEmpty(mAuthorId) && mAuthorId.equals(extraData)) {
                // This local shadows the field, which is reached through this below.
                boolean isSubscribed = objData == 1 ? true : false;
                if (isSubscribed != this.isSubscribed) {
                    this.isSubscribed = isSubscribed;
                    if (this.isSubscribed) {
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
        }
    }

    // 在listener中移除掉listener，每次添加只回调一次，防止重复回调。
    private void addVideoTitleLayoutListenerOnce() {
        // 先放开到较多行数，再恢复到折叠行，以此判定行数。
        mTvVideoTitle.setMaxLines(LINE_TITLE_INFINITE_INITIAL);
        // The listener fires after the next layout, when getLineCount reflects the text wrapped
        // under the 10-line cap.
        mTvVideoTitle.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A title of one line needs no toggle: the arrow is hidden and disabled, title
                // clicks are dropped, and max lines stays at 10.
                if (mTvVideoTitle.getLineCount() <= LINE_TITLE_COLLAPSED) {
                    mIvCollapse.setVisibility(View.GONE);
                    mIvCollapse.setEnabled(false);
                    mTvVideoTitle.setOnClickListener(null);
                } else {
                    mIvCollapse.setVisibility(View.VISIBLE);
                    mIvCollapse.setEnabled(true);
                    mIvCollapse.setImageResource(R.drawable.ic_detail_collapse_down);
                    // Example: a title that wraps to 3 lines is cut to 1 line with a down arrow;
                    // taps then alternate between 2 lines with an up arrow and 1 line again.
                    mTvVideoTitle.setMaxLines(LINE_TITLE_COLLAPSED);
                    mTvVideoTitle.setOnClickListener(UIShortVideoDetailHeadV2.this::onClick);
                }
                // Removing itself makes each registration run once; otherwise every later layout
                // would collapse the title again and undo an expansion.
                mTvVideoTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download: {
                if (mActionListener != null) {
                    mActionListener.onDownloadClick();
                }
                break;
            }
            case R.id.iv_more_operation: {
                if (mActionListener != null) {
                    mActionListener.onMoreOperationClick();
                }
                break;
            }
            case R.id.layout_author: {
                if (mActionListener != null) {
                    mActionListener.onAuthorClick();
                }
                break;
            }

            case R.id.layout_text_collapse:
            case R.id.tv_video_title: {
                // Only the two toggle values are handled; when the title was short and max lines
                // is still 10, a click on the collapse layout does nothing.
                switch (mTvVideoTitle.getMaxLines()) {
                    case LINE_TITLE_COLLAPSED: {
                        mTvVideoTitle.setMaxLines(LINE_TITLE_EXPANDED);
                        mIvCollapse.setImageResource(R.drawable.ic_detail_collapse_up);
                        break;
                    }
                    case LINE_TITLE_EXPANDED: {
                        mTvVideoTitle.setMaxLines(LINE_TITLE_COLLAPSED);
                        mIvCollapse.setImageResource(R.drawable.ic_detail_collapse_down);
                        break;
                    }
                }
                break;
            }

            case R.id.v_follow: {
                // Offline clicks stop here, before the guide window, the reports or any presenter
                // request.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtils.getInstance().showToast(R.string.t_network_error);
                    return;
                }

                // The guide appears only if it has never been shown and only when this click is
                // going to subscribe.
                if (!SubscribeGuideWindow.hasShown() && !isSubscribed) {
                    mGuideWindow = SubscribeGuideWindow.showAsDropDown(getContext(), vAnchor,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    vParentView.getMeasuredHeight()));
                    mGuideWindow.setActionListener(getContext(), () -> {});
                    CReport.reportSubscribeGuideExposure(1);
                }

                // The click report carries the state before the click (2 followed, 1 not), while
                // the O2O report below carries the intended action.
                CReport.reportSubscribeButtonClick(isSubscribed ? 2 : 1,
                        1, null, null,
                        1, mAuthorId);
                reportSubscribeO2O(!isSubscribed);

                // The button is not changed here; onSubscribe or onUnSubscribe sets it once the
                // presenter reports the result.
                if (isSubscribed) {
                    mSubscriptionPresenter.doUnSubscriptionShortVideo(getContext(), mAuthorId);
                } else {
                    mSubscriptionPresenter.doSubscriptionShortVideo(getContext(), mAuthorId);
                }
                break;
            }
        }
    }

    /**
     * Sends the O2O report only when the device is online and UserManager reports a logged-in
     * account; otherwise nothing is sent.
     */
    private void reportSubscribeO2O(boolean subscribe) {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            return;
        }
        UserManager um = UserManager.getInstance();
        if (um.isLoginXiaomiAccount()) {
            CReport.reportSubscribeO2O(mAuthorId, mAuthorName, mO2OTarget, subscribe);
        }
    }

    /**
     * On success the flag is set before broadcasting, so if the broadcast reaches this same view,
     * runAction sees no change; the fans label goes from, for example, 99 to 100. On failure the
     * button returns to unsubscribed mode.
     */
    @Override
    public void onSubscribe(boolean ret, List<String> totalAuthorIds) {
        if (ret) {
            isSubscribed = true;
            mCurSubscriptionCount = mCurSubscriptionCount + 1;
            refreshSubscriptionFansCount(mCurSubscriptionCount);
            refreshSubscribeButtonState(true);
            DataUtils.getInstance().runUIAction(
                    "action_update_subscription", 1, mAuthorId);
        } else {
            // 订阅失败后，还原订阅按钮状态
            refreshSubscribeButtonState(false);
        }
    }

    /**
     * Mirrors onSubscribe: success lowers the count by one, for example from 100 to 99, and
     * broadcasts objData 0; failure returns the button to subscribed mode.
     */
    @Override
    public void onUnSubscribe(boolean ret, List<String> totalAuthorIds) {
        if (ret) {
            isSubscribed = false;
            mCurSubscriptionCount = mCurSubscriptionCount - 1;
            refreshSubscriptionFansCount(mCurSubscriptionCount);
            refreshSubscribeButtonState(false);
            DataUtils.getInstance().runUIAction(
                    "action_update_subscription", 0, mAuthorId);
        } else {
            // 取消订阅失败后，还原取消订阅按钮状态
            refreshSubscribeButtonState(true);
        }
    }

    /**
     * 刷新订阅按钮状态
     *
     * @param isSubscribed 是否已订阅
     */
    private void refreshSubscribeButtonState(boolean isSubscribed) {
        vSubscribe.setUiMode(isSubscribed ? 0 : 1);
    }

    /**
     * 刷新作者的粉丝数。
     */
    private void refreshSubscriptionFansCount(int totalFansCount) {
        // Formatting the number into display text is left to the presenter.
        mTvFollowerCount.setText(mSubscriptionPresenter.getSubscriptionNumString(totalFansCount));
    }

    @Override
    public void refreshSubscribedAuthorTotalCount(int totalCount) {
    }

    /**
     * The count is only stored here and returned by getCommentCount; nothing in this class
     * displays it.
     */
    @Override
    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }

    @Override
    public int getCommentCount() {
        return mCommentCount;
    }
}
