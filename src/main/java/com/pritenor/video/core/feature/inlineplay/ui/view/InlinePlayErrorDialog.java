/*
 * Builds an inline error overlay for a video player: a framed view that shows either a retry panel
 * or a recommended-video panel over an optional dimmed background image. The constructor records
 * the error code, extra value and retry count, then inflates, fills and wires the views, in that
 * order. Clicks on retry, feedback and the recommendation card are passed to a
 * PlayErrorEventListener set by the caller. Retry and recommendation clicks are stopped with a
 * toast when there is no network. Recommendation content arrives later through setRecommendData,
 * and its card is sized for landscape or portrait then and again on each configuration change.
 */
package com.pritenor.video.core.feature.inlineplay.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.common.model.PlayErrorInfo;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.ui.dialog.OnErrorAlertDialog;
import com.pritenor.videoplayer.ui.dialog.playError.RecommendData;

public class InlinePlayErrorDialog extends FrameLayout {
    private static final String TAG = "InlinePlayErrorDialog";
    /**
     * Once the caller's retry count reaches this value, the constructor turns on the
     * recommendation flag and stops offering retry.
     */
    private static final int MAX_RETRY_NUM = 3; //播放最大错误重试次数

    /**
     * Passed to TextView.setTextSize(float), so these are scaled pixels; adjustLayoutMargin
     * applies the LAND_ pair in landscape and the other pair in portrait.
     */
    private static final float RECOMMEND_TITLE_TEXT_SIZE = 14.33f;
    private static final float RECOMMEND_SUBTITLE_TEXT_SIZE = 13.7f;
    private static final float LAND_RECOMMEND_TITLE_TEXT_SIZE = 17f;
    private static final float LAND_RECOMMEND_SUBTITLE_TEXT_SIZE = 16.66f;

    private ImageView mIvBg;
    private ImageView mIvPoster;
    private TextView mTvTitle;
    private TextView mTvSubtitle;
    private TextView mTvRetryText;
    private TextView mTvRecommendWarnTitle;
    private View mVFeedback;

    /**
     * Recommendation card inflated with no parent; it joins mVGRecommendView only when
     * showRecommendView has data, so its layout params stay null until then.
     */
    private View mNoTvRecommendRootView;

    private View mVRetry;

    // 重试布局
    private ViewGroup mVGRetryLayout;

    // 推荐布局
    private ViewGroup mVGRecommendView;

    /**
     * 可显示推荐
     */
    private boolean mCanShowRecommendView;

    private PlayErrorInfo mPlayErrorInfo;

    private String mBgUrl;

    private PlayErrorEventListener mPlayErrorEventListener;

    private RecommendData mRecommendData;

    /**
     * Set only when the retry limit is reached and the code is 1003; it then hides the retry panel
     * even if canShowRetry is true, for example when mPlayErrorInfo is null.
     */
    private boolean isPlayError;

    private int mCode;
    private int mExtra;

    /**
     * Callbacks for the three clickable areas; if none is set, clicks are only logged.
     */
    public interface PlayErrorEventListener {
        void retry();
        void feedback();
        void seeRecommendVideo();
    }

    public InlinePlayErrorDialog(@NonNull Context context, @NonNull PlayErrorInfo playErrorInfo, int code, int extra, int retryNum, String bgUrl) {
        super(context);
        LogUtils.d(TAG, "code : " + code + " extra : " + extra + "  retryNum : " + retryNum);
        mPlayErrorInfo = playErrorInfo;
        mCode = code;
        mExtra = extra;
        mBgUrl = bgUrl;
        // Example: retryNum 3 sets the recommendation flag; retryNum 2 leaves both flags false, so
        // the retry decision is left to PlayErrorInfo.canRetry.
        if (retryNum >= MAX_RETRY_NUM) {
            // 错误重试到最大次数
            mCanShowRecommendView = true;
            if (code == 1003) {
                isPlayError = true;
            } else {
                isPlayError = false;
            }
        }

        // initView must run first because the next two calls use the fields it assigns.
        initView();
        initViewValue();
        initViewEvent();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including square or undefined, gets the portrait
        // layout.
        boolean isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        adjustLayoutMargin(isLandscape);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.inline_play_error_layout, this);
        mVFeedback = findViewById(R.id.tv_feedback);
        mIvBg = findViewById(R.id.iv_bg);

        // 初始化重试布局
        mVGRetryLayout = findViewById(R.id.ll_retry_layout);
        mVRetry = findViewById(R.id.tv_retry);
        mTvRetryText = findViewById(R.id.tv_retry_text);

        // 初始化推荐布局
        mVGRecommendView = findViewById(R.id.rl_recommendVideo);
        mTvRecommendWarnTitle = findViewById(R.id.tv_warn_title);
        // Inflating with a null parent returns the card unattached; showRecommendView adds it to
        // the recommendation container later.
        mNoTvRecommendRootView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_video_layout, null);
        mIvPoster = mNoTvRecommendRootView.findViewById(R.id.iv_poster);
        mTvTitle = mNoTvRecommendRootView.findViewById(R.id.tv_title);
        mTvSubtitle = mNoTvRecommendRootView.findViewById(R.id.tv_subtitle);
    }

    private void initViewValue() {
        Log.d(TAG, "initViewValue: "+mPlayErrorInfo);
        mVFeedback.setVisibility(VISIBLE);
        // A null PlayErrorInfo always allows retry; otherwise the error must be retryable and the
        // retry limit must not have been reached.
        boolean canShowRetry = (mPlayErrorInfo == null) || (mPlayErrorInfo.canRetry(mCode, mExtra) && !mCanShowRecommendView);

        // 初始化重试布局
        mVGRetryLayout.setVisibility(canShowRetry && !isPlayError ? VISIBLE : GONE);
        // The recommendation flag is recomputed as the exact opposite of the retry panel's
        // visibility. Example: retryNum 0 with canRetry false hides retry and sets the flag true.
        mCanShowRecommendView = !(canShowRetry && !isPlayError);

        // The retry text is filled whenever retry is allowed, even when isPlayError keeps the
        // panel hidden.
        setRetryText(canShowRetry);

        // With a background URL, Glide loads the image over a black backdrop at 25% opacity; with
        // none, a fixed drawable is used and the image view is hidden.
        if (!TxtUtils.isEmpty(mBgUrl)) {
            setBackgroundColor(getResources().getColor(R.color.black));
            mIvBg.setVisibility(VISIBLE);
            Glide.with(this).load(mBgUrl).into(mIvBg);
            mIvBg.setAlpha(0.25f);
        } else {
            setBackgroundResource(R.drawable.player_bg_horizontal);
            mIvBg.setVisibility(GONE);
        }
    }

    private void initViewEvent() {
        mVRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.d(TAG, "retry {");
                // Without a connection the listener is not called and only a toast is shown.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtils.getInstance().showToast(R.string.vp_VideoView_error_network_not_available);
                    return;
                }
                if (null != mPlayErrorEventListener) {
                    mPlayErrorEventListener.retry();
                    LogUtils.d(TAG, "retry }");
                }
            }
        });
        mVFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.d(TAG, "feedback {");
                if (null != mPlayErrorEventListener) {
                    mPlayErrorEventListener.feedback();
                    LogUtils.d(TAG, "feedback }");
                }
            }
        });

        // The card is clickable only after showRecommendView has attached it.
        mNoTvRecommendRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.d(TAG, "see recommend {");
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtils.getInstance().showToast(R.string.vp_VideoView_error_network_not_available);
                    return;
                }
                if (null != mPlayErrorEventListener) {
                    mPlayErrorEventListener.seeRecommendVideo();
                    LogUtils.d(TAG, "see recommend }");
                }
            }
        });
    }

    /**
     * A null argument is accepted and leads showRecommendView into its no-data branch, which shows
     * only the warning title.
     */
    public void setRecommendData(RecommendData data) {
        mRecommendData = data;
        showRecommendView();
    }
    public void showRecommendView() {
        LogUtils.d(TAG, "showRecommendView : " + mCanShowRecommendView + ", " + mRecommendData);
        if (mRecommendData != null) {
            // The panel follows the flag fixed in initViewValue; recommendation data alone does
            // not make it visible.
            mVGRecommendView.setVisibility(mCanShowRecommendView ? VISIBLE : GONE);
            // When the recommendation panel is hidden, the retry panel is shown so the overlay is
            // never empty.
            if (mVGRecommendView.getVisibility() != VISIBLE)
                mVGRetryLayout.setVisibility(VISIBLE);
            if (mVGRecommendView.getVisibility() == VISIBLE) {
                RelativeLayout.LayoutParams rootView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rootView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rootView.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Removing first lets repeated calls re-add the card; adding a view that already
                // has a parent would throw.
                mVGRecommendView.removeView(mNoTvRecommendRootView);
                mVGRecommendView.addView(mNoTvRecommendRootView, rootView);

                // Each call reloads the poster and texts from the current data, so a second call
                // replaces the first.
                Glide.with(this).load(mRecommendData.getPosterUrl()).into(mIvPoster);
                mTvTitle.setText(mRecommendData.getVideoName());
                // An empty description collapses the subtitle instead of leaving a blank line.
                if (TxtUtils.isEmpty(mRecommendData.getVideoDescription())) {
                    mTvSubtitle.setVisibility(GONE);
                } else {
                    mTvSubtitle.setVisibility(VISIBLE);
                    mTvSubtitle.setText(mRecommendData.getVideoDescription());
                }

                // Sizing runs after addView so the card has RelativeLayout params for
                // adjustLayoutMargin to edit.
                setRecommendText();
                //设置布局
                adjustLayoutMargin(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        } else {
            // Without data the panel shows only the error message, with its bottom margin cleared
            // so it does not leave a gap for the absent card.
            mVGRecommendView.setVisibility(mCanShowRecommendView ? VISIBLE : GONE);
            if (mCanShowRecommendView) {
                setRecommendText();
                RelativeLayout.LayoutParams tvRecommendWarnTitleLayoutParams = (RelativeLayout.LayoutParams)mTvRecommendWarnTitle.getLayoutParams();
                tvRecommendWarnTitleLayoutParams.bottomMargin = 0;
                mTvRecommendWarnTitle.setLayoutParams(tvRecommendWarnTitleLayoutParams);
            }
        }
    }


    private void setRetryText(boolean canRetry) {
        if (canRetry) {
            // Retry text and the recommendation warning both come from the same lookup on code and
            // extra, so the two panels show the same message.
            String message = OnErrorAlertDialog.getErrorMsg(getContext(), null, mCode, mExtra);
            mTvRetryText.setText(message);
        }
    }

    private void setRecommendText() {
        String message = OnErrorAlertDialog.getErrorMsg(getContext(), null, mCode, mExtra);
        mTvRecommendWarnTitle.setText(message);
    }

    private void adjustLayoutMargin(boolean isLandscape) {
        // Returning early makes configuration changes before the panel is shown do nothing;
        // showRecommendView calls this again once it is visible.
        if (mVGRecommendView.getVisibility() != VISIBLE) {
            return;
        }
        if (isLandscape) {
            //配置推荐视频播放UI layout，横屏展示
            RelativeLayout.LayoutParams recommendViewLayoutParams = (RelativeLayout.LayoutParams)mNoTvRecommendRootView.getLayoutParams();
            // The params are null if the card was never attached, so sizing is skipped but the
            // padding and poster changes below still apply.
            if (recommendViewLayoutParams != null) {
                recommendViewLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_22_67);
                // Width is 80% of the screen width, truncated: a 2000-pixel-wide display gives
                // 1600.
                recommendViewLayoutParams.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.8);
                mNoTvRecommendRootView.setLayoutParams(recommendViewLayoutParams);
            }
            mNoTvRecommendRootView.setBackgroundResource(R.drawable.recommend_view_bg);
            int padding = getResources().getDimensionPixelOffset(R.dimen.dp_23_3);
            mNoTvRecommendRootView.setPadding(padding, padding, padding, padding);

            //配置推荐视频播放UI，横屏展示
            ViewGroup.LayoutParams recommendIvPosterLayoutParams = mIvPoster.getLayoutParams();
            if (recommendIvPosterLayoutParams != null) {
                recommendIvPosterLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_100);
                recommendIvPosterLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_65);
                mIvPoster.setLayoutParams(recommendIvPosterLayoutParams);
            }

            mTvTitle.setTextSize(LAND_RECOMMEND_TITLE_TEXT_SIZE);
            mTvSubtitle.setTextSize(LAND_RECOMMEND_SUBTITLE_TEXT_SIZE);
        } else {
            //配置推荐视频播放UI layout，竖屏展示
            RelativeLayout.LayoutParams recommendViewLayoutParams = (RelativeLayout.LayoutParams) mNoTvRecommendRootView.getLayoutParams();
            if (recommendViewLayoutParams != null) {
                recommendViewLayoutParams.bottomMargin = 0;
                recommendViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mNoTvRecommendRootView.setLayoutParams(recommendViewLayoutParams);
            }

            // Resource id 0 clears the card's landscape background.
            mNoTvRecommendRootView.setBackgroundResource(0);
            int padding = getResources().getDimensionPixelOffset(R.dimen.dp_12_33);
            mNoTvRecommendRootView.setPadding(padding, padding, padding, padding);

            //配置推荐视频播放UI，竖屏展示
            ViewGroup.LayoutParams recommendIvPosterLayoutParams = mIvPoster.getLayoutParams();
            if (recommendIvPosterLayoutParams != null) {
                recommendIvPosterLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_80);
                recommendIvPosterLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_45);
                mIvPoster.setLayoutParams(recommendIvPosterLayoutParams);
            }
            //配置推荐文字大小，竖屏展示
            mTvTitle.setTextSize(RECOMMEND_TITLE_TEXT_SIZE);
            mTvSubtitle.setTextSize(RECOMMEND_SUBTITLE_TEXT_SIZE);
        }
    }

    public boolean isShowingRetry() {
        // False when the retry panel is hidden by initViewValue and showRecommendView has not
        // forced it visible.
        return mVGRetryLayout != null && mVGRetryLayout.getVisibility() == VISIBLE;
    }

    public void setEventListener (PlayErrorEventListener listener) {
        mPlayErrorEventListener = listener;
    }

    public boolean isShowing() {
        // A view that is visible but detached from a window counts as not showing.
        return getVisibility() == VISIBLE && isAttachedToWindow();
    }
}
