/*
 * A view laid over the player after a playback error. It shows one of three panels: a server-error
 * panel with a warning and an optional link, a retry panel with the mapped error text, or a
 * recommended video. The constructor decides which panels can appear from the error info, the code
 * and extra, and the retry count. setRecommendData later supplies a recommendation and calls
 * showRecommendView, which either shows it or falls back to the retry panel; adjustLayoutMargin
 * restyles it for the screen orientation. Clicks go to a PlayErrorEventListener, most of them only
 * after a network check that shows a toast when offline.
 */
package com.pritenor.videoplayer.ui.dialog.playError;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.common.model.PlayErrorInfo;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.ImageUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.ui.dialog.OnErrorAlertDialog;

/**
 * 播放失败dialog
 */
public class PlayErrorDialog extends FrameLayout {

    private static final String TAG = "PlayErrorDialog";
    private View mVFeedback;
    private TextView mTvSeeOther;
    private TextView mTvWarnInfo;
    //失败请重试
    private ViewGroup mVGRetryLayout;
    private View mVRetry;
    private TextView mTvRetryText;
    //推荐区域
    private ViewGroup mVGRecommendView;
    private TextView mTvRecommendWarnTitle;
    private RecyclerView mRecyclerView;
    private ImageView mIvPoster;
    private TextView mTvTitle;
    private TextView mTvSubtitle;
    private View mNoTvRecommendRootView;
    private View mTvRecommendRootView;

    /**
     * Set in the constructor when retryNum reaches MAX_RETRY_NUM. For non-server-crash errors
     * initViewValue then overwrites it with the negation of isRetry. showRecommendView reads it to
     * decide whether a recommendation may appear.
     */
    private boolean mCanShowRecommendView;//是否可以显示推荐view

    /**
     * Null until setRecommendData is called. While it is null, showRecommendView hides the
     * recommendation area.
     */
    private RecommendData mRecommendData;

    private ViewGroup rootView;

    private boolean mIsLand = false;
    //是否是源服务器宕机
    private boolean mServerCrash;
    //点击，返回等事件回调通知
    private PlayErrorEventListener mPlayErrorEventListener;

    /**
     * A container, not a single image. initPreviewImg's callback fills it with image views, and it
     * is dimmed to 25% alpha when a background URL exists.
     */
    private ViewGroup mIvBg;

    /**
     * A retryNum of 3 or more hides retry and makes the recommendation eligible, whatever canRetry
     * says.
     */
    private static final int MAX_RETRY_NUM = 3;

    /**
     * These values are passed to TextView.setTextSize(float), so they are in sp. Portrait sizes
     * come first, landscape sizes second.
     */
    private static final float RECOMMEND_TITLE_TEXT_SIZE = 14.33f;
    private static final float RECOMMEND_SUBTITLE_TEXT_SIZE = 13.7f;
    private static final float LAND_RECOMMEND_TITLE_TEXT_SIZE = 17f;
    private static final float LAND_RECOMMEND_SUBTITLE_TEXT_SIZE = 16.66f;

    private PlayErrorInfo mPlayErrorInfo;
    /**
     * mCode and mExtra are kept for canRetry and for the retry message built by getErrorMsg.
     */
    private int mCode;
    private int mExtra;
    private String mBgUrl;


    /**
     * The three init calls must run in this order: initView finds the views, initViewEvent
     * attaches listeners to them, and initViewValue sets their visibility and text. For example,
     * retryNum 3 sets mCanShowRecommendView, so the retry panel stays hidden even for a retryable
     * code.
     */
    public PlayErrorDialog(@NonNull Context context, @NonNull PlayErrorInfo errorInfo, int code, int extra, int retryNum, String bgUrl) {
        super(context);
        LogUtils.d(TAG, "code : " + code + " extra : " + extra + "  retryNum : " + retryNum);
        mPlayErrorInfo = errorInfo;
        mCode = code;
        mExtra = extra;
        mBgUrl = bgUrl;
        if (retryNum >= MAX_RETRY_NUM) {
            mCanShowRecommendView = true;
        }
        initView();
        initViewEvent();
        initViewValue();
    }


    /**
     * 初始化view
     */
    private void initView() {
        // The layout is inflated without a parent and added with FrameLayout's default params, so
        // it fills this view at MATCH_PARENT in both directions.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.play_error_layout, null);
        addView(rootView);

        mVFeedback = rootView.findViewById(R.id.tv_feedback);
        mIvBg = rootView.findViewById(R.id.iv_bg);//背景图
        //服务错误相关view
        mVGServerError = rootView.findViewById(R.id.rl_cp_server_error);
        mTvWarnInfo = rootView.findViewById(R.id.tv_warn_info);//底部警告文字
        mTvSeeOther = rootView.findViewById(R.id.tv_seeOther);//去首页或去应用
        //失败请重试区域
        mVGRetryLayout = rootView.findViewById(R.id.ll_retry_layout);
        mVRetry = rootView.findViewById(R.id.tv_retry);
        mTvRetryText = rootView.findViewById(R.id.tv_retry_text);
        //推荐区域
        mVGRecommendView = rootView.findViewById(R.id.rl_recommendVideo);
        mTvRecommendWarnTitle = rootView.findViewById(R.id.tv_warn_title);
        // Both recommendation layouts are inflated detached. showRecommendView attaches only the
        // single-video layout, and adjustLayoutMargin touches the card list only when its root has
        // a parent.
        mTvRecommendRootView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_tvvideo_layout, null);
        mRecyclerView = mTvRecommendRootView.findViewById(R.id.rv_tv_list);
        mNoTvRecommendRootView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_video_layout, null);
        mIvPoster = mNoTvRecommendRootView.findViewById(R.id.iv_poster);
        mTvTitle = mNoTvRecommendRootView.findViewById(R.id.tv_title);
        mTvSubtitle = mNoTvRecommendRootView.findViewById(R.id.tv_subtitle);
    }

    /**
     * This is the server-error panel, assigned in initView like the other views; where the field
     * is declared does not matter.
     */
    private ViewGroup mVGServerError;

    /**
     * 初始化view事件
     */
    private void initViewEvent() {
        // When offline, a toast is shown and the listener is skipped. When online with no listener
        // set, the click does nothing. The closing log line runs only after retry() was called.
        mVRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "retry {");
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    if (mPlayErrorEventListener != null) {
                        mPlayErrorEventListener.retry();
                    } else {
                        return;
                    }
                } else {
                    ToastUtils.getInstance().showToast(R.string.vp_VideoView_error_network_not_available);
                    return;
                }
                LogUtils.d(TAG, "retry }");
            }
        });

        // Feedback is the only action sent to the listener without a network check.
        mVFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "feedback {");
                if (mPlayErrorEventListener != null) {
                    mPlayErrorEventListener.feedback();
                } else {
                    return;
                }
                LogUtils.d(TAG, "feedback }");
            }
        });

        //查看推荐视频
        mNoTvRecommendRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "see recommend {");
                // Passes index 0, since the single-video layout shows just one recommendation.
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    if (mPlayErrorEventListener != null) {
                        mPlayErrorEventListener.seeRecommendVideo(0);
                    } else {
                        return;
                    }
                } else {
                    ToastUtils.getInstance().showToast(R.string.vp_VideoView_error_network_not_available);
                    return;
                }
                LogUtils.d(TAG, "see recommend }");
            }
        });

        //去别的应用
        mTvSeeOther.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "see other }");
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtils.getInstance().showToast(R.string.vp_VideoView_error_network_not_available);
                    return;
                }
                // Needs both a listener and error info. The target string is handed over
                // unchanged.
                if (mPlayErrorEventListener != null && mPlayErrorInfo != null) {
                    mPlayErrorEventListener.handlePendingIntent(mPlayErrorInfo.getTarget());
                } else {
                    return;
                }
                LogUtils.d(TAG, "see other }" + " " + mPlayErrorInfo.getTarget());
            }
        });
    }

    private void initViewValue() {
        Log.d(TAG, "initViewValue: " + mPlayErrorInfo);
        boolean isRetry = true;
        // A server crash hides feedback, retry and recommendation and shows the server panel with
        // the warning text. The see-other button appears only when a target is present.
        if (mPlayErrorInfo != null && mPlayErrorInfo.isServerCrash()) {//服务端宕机
            mVFeedback.setVisibility(View.GONE);
            mVGRetryLayout.setVisibility(View.GONE);
            mVGRecommendView.setVisibility(View.GONE);

            mServerCrash = true;
            mVGServerError.setVisibility(View.VISIBLE);
            mTvSeeOther.setVisibility(TxtUtils.isEmpty(mPlayErrorInfo.getTarget()) ? View.GONE : View.VISIBLE);
            mTvWarnInfo.setText(mPlayErrorInfo.getWarnInfo());
        } else {
            mVGServerError.setVisibility(View.GONE);
            mServerCrash = false;
            mVFeedback.setVisibility(View.VISIBLE);
            // Retry stays visible only if there is no error info, or the info allows retrying this
            // code and extra and the retry limit was not reached.
            if (mPlayErrorInfo != null && (!mPlayErrorInfo.canRetry(mCode, mExtra) || mCanShowRecommendView)) {
                isRetry = false;
            }
            //原来播放失败请重试
            mVGRetryLayout.setVisibility(isRetry ? View.VISIBLE : View.GONE);
            // Recommendation eligibility is the inverse of retry. For example, canRetry false with
            // retryNum 0 still makes it true, so a later setRecommendData can show the
            // recommendation.
            mCanShowRecommendView = !isRetry;
            setRetryText(isRetry);
        }

        // With a background URL, the root turns black and the dimmed container is filled
        // asynchronously by initPreviewImg. Without one, a drawable background is used and the
        // container is hidden.
        if (!TxtUtils.isEmpty(mBgUrl)) {
            rootView.setBackgroundColor(getResources().getColor(R.color.black));
            mIvBg.setVisibility(View.VISIBLE);
            initPreviewImg();
            mIvBg.setAlpha(0.25f);
        } else {
            rootView.setBackgroundResource(R.drawable.player_bg_horizontal);
            mIvBg.setVisibility(View.GONE);
        }
    }

    private void initPreviewImg() {
        if (!TextUtils.isEmpty(mBgUrl)) {
            Glide.with(getContext()).asBitmap().load(mBgUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    if (mIvBg == null || mVGRetryLayout == null) {
                        return;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // Clearing first keeps a repeated delivery from stacking image views.
                    mIvBg.removeAllViews();
                    LogUtils.d(TAG, "width : " + width + "  height : " + height);
                    //判断图片的宽和高,如果宽大于等于高,直接显示
                    if (width >= height) {
                        ImageView imageView = new ImageView(mIvBg.getContext());
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                        mIvBg.addView(imageView);
                    } else {
                        ImageView ivBg1 = new ImageView(mIvBg.getContext());
                        ivBg1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ivBg1.setScaleType(ImageView.ScaleType.FIT_XY);
                        ivBg1.setImageBitmap(ImageUtils.toBlur(bitmap, 1));
                        mIvBg.addView(ivBg1);

                        ImageView ivBg2 = new ImageView(mIvBg.getContext());
                        // The transparent background lets the blurred layer show around the
                        // centred image.
                        ivBg2.setBackgroundColor(FrameworkApplication.getAppContext().getResources().getColor(R.color.transparent));
                        ivBg2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ivBg2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ivBg2.setImageBitmap(bitmap);
                        mIvBg.addView(ivBg2);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // Glide calls this when it releases the bitmap, so the views that reference it
                    // are removed.
                    if (mIvBg != null) {
                        mIvBg.removeAllViews();
                    }
                    clearCoverBG();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    clearCoverBG();
                }
            });
        } else {
            clearCoverBG();
        }
    }

    /**
     * 清除背景
     */
    private void clearCoverBG() {
        // Runs on load failure, on clear, or for an empty URL. It drops the retry panel's
        // background and keeps the root visible.
        if (mVGRetryLayout != null) {
            mVGRetryLayout.setBackground(null);
        }
        rootView.setVisibility(View.VISIBLE);
    }

    private void setRetryText(boolean isRetry) {
        if (isRetry) {
            // The URI is null here, so the text depends on code and extra. For example, code 1
            // with extra -110 gives the network-error text.
            String errMsg = OnErrorAlertDialog.getErrorMsg(getContext(), null, mCode, mExtra);
            mTvRetryText.setText(errMsg);
        }
    }

    public boolean isShowingRetry() {
        // Reflects the current visibility, which showRecommendView may have turned back on after
        // initViewValue hid it.
        return mVGRetryLayout != null && mVGRetryLayout.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * 展示推荐区域
     */
    public void showRecommendView() {
        // A server crash keeps only the server-error panel, with neither a recommendation nor a
        // retry fallback.
        if (mServerCrash) {//如果是服务器宕机
            LogUtils.d(TAG, "showRecommendView : serverCrsh");
            return;
        }
        LogUtils.d(TAG, "showRecommendView : " + mCanShowRecommendView);
        // The recommendation shows only when data exists and mCanShowRecommendView is true.
        // Otherwise the retry panel is made visible, even if initViewValue had hidden it.
        if (mRecommendData != null) {
            mVGRecommendView.setVisibility(mCanShowRecommendView ? View.VISIBLE : View.GONE);
        } else {
            mVGRecommendView.setVisibility(View.GONE);
        }
        if (mVGRecommendView.getVisibility() != View.VISIBLE) {
            mVGRetryLayout.setVisibility(View.VISIBLE);
        }
        if (mRecommendData != null && mVGRecommendView.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Removing before adding keeps a repeated setRecommendData from adding a view that
            // already has a parent, which addView would reject with an exception.
            mVGRecommendView.removeView(mNoTvRecommendRootView);
            mVGRecommendView.addView(mNoTvRecommendRootView, layoutParams);
            Glide.with(this).load(mRecommendData.getPosterUrl()).into(mIvPoster);
            mTvTitle.setText(mRecommendData.getVideoName());
            if (TxtUtils.isEmpty(mRecommendData.getVideoDescription())) {
                mTvSubtitle.setVisibility(View.GONE);
            } else {
                mTvSubtitle.setVisibility(View.VISIBLE);
                mTvSubtitle.setText(mRecommendData.getVideoDescription());
            }
            mTvRecommendWarnTitle.setText(getResources().getString(R.string.recommend_other_video));

            // Applies styling for the current orientation now, because onConfigurationChanged
            // fires only on later changes.
            adjustLayoutMargin(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutMargin(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * 调整layout margin
     */
    private void adjustLayoutMargin(boolean isLand) {
        if (mVGRecommendView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isLand) {
            mIsLand = true;
            if (mRecommendData.isLveTv() && mTvRecommendRootView.getParent() != null) {//直播推荐,横屏时,展示卡片列表样式
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvRecommendRootView.getLayoutParams();
                layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_22_67);
                mTvRecommendRootView.setLayoutParams(layoutParams);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            } else {//单个推荐样式调整
                // The cast holds because showRecommendView added this layout with
                // RelativeLayout.LayoutParams.
                RelativeLayout.LayoutParams noTvLayoutParams = (RelativeLayout.LayoutParams) mNoTvRecommendRootView.getLayoutParams();
                noTvLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_22_67);
                // The landscape card is 80% of the screen width in pixels, truncated; for example,
                // 2340 px gives 1872 px.
                noTvLayoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                mNoTvRecommendRootView.setLayoutParams(noTvLayoutParams);
                mNoTvRecommendRootView.setBackgroundResource(R.drawable.recommend_view_bg);
                //padding 调整
                int p = getResources().getDimensionPixelOffset(R.dimen.dp_23_3);
                mNoTvRecommendRootView.setPadding(p, p, p, p);

                ViewGroup.LayoutParams posterLayoutParams = mIvPoster.getLayoutParams();
                posterLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_100);
                posterLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_65);
                mIvPoster.setLayoutParams(posterLayoutParams);
                //文字
                mTvTitle.setTextSize(LAND_RECOMMEND_TITLE_TEXT_SIZE);
                mTvSubtitle.setTextSize(LAND_RECOMMEND_SUBTITLE_TEXT_SIZE);

            }
        } else {
            mIsLand = false;
            //直播推荐,竖屏时,展示卡片列表样式
            if (mRecommendData.isLveTv() && mTvRecommendRootView.getParent() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvRecommendRootView.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mTvRecommendRootView.setLayoutParams(layoutParams);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            } else {//点播类型推荐,竖屏时,展示单个样式
                // Portrait undoes each landscape change: no bottom margin, full width, no
                // background, smaller padding, and smaller poster and text sizes.
                RelativeLayout.LayoutParams noTvLayoutParams = (RelativeLayout.LayoutParams) mNoTvRecommendRootView.getLayoutParams();
                noTvLayoutParams.bottomMargin = 0;
                noTvLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mNoTvRecommendRootView.setLayoutParams(noTvLayoutParams);
                mNoTvRecommendRootView.setBackgroundResource(0);
                //调整padding
                int p = getResources().getDimensionPixelOffset(R.dimen.dp_12_33);
                mNoTvRecommendRootView.setPadding(p, p, p, p);
                ViewGroup.LayoutParams posterLayoutParams = mIvPoster.getLayoutParams();
                posterLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_80);
                posterLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_45);
                mIvPoster.setLayoutParams(posterLayoutParams);
                //文字
                mTvTitle.setTextSize(RECOMMEND_TITLE_TEXT_SIZE);
                mTvSubtitle.setTextSize(RECOMMEND_SUBTITLE_TEXT_SIZE);
            }
        }
    }

    public void setRecommendData(RecommendData recommendData) {
        // The data must be stored before the call, because showRecommendView reads it. Passing
        // null hides the recommendation and brings back the retry panel, unless the error is a
        // server crash.
        mRecommendData = recommendData;
        showRecommendView();
    }

    /**
     * The methods are called from click handlers on the UI thread. retry, seeRecommendVideo and
     * handlePendingIntent are reached only while a network is connected.
     */
    public interface PlayErrorEventListener {
        void retry();

        void feedback();

        void seeRecommendVideo(int index);

        void handlePendingIntent(String target);

    }

    /**
     * The listener can be set after construction, because the click handlers read the field at
     * click time. Until it is set, clicks do nothing beyond the offline toast.
     */
    public void setEventListener(PlayErrorEventListener eventListener) {
        this.mPlayErrorEventListener = eventListener;
    }

	/**
	 * A visible flag alone is not enough; the view must also be attached to a window.
	 */
	public boolean isShowing() {
		return  (getVisibility() == View.VISIBLE && isAttachedToWindow()) ;
	}}
