/*
 * Shows a compact progress bar for the current user growth task, driven by state held in
 * UserGrowthTaskProcessManager. showView decides visibility and content. It hides the bar when
 * offline, without a progress animation entity or without a current task, and shows a login prompt
 * to users not signed in to a Xiaomi account. Otherwise it lays out texts, the percent circle and
 * the right animation by task status. Click handlers in initViewsEvent log statistics and open
 * links, forward login requests or hide the bar, and Lottie animations and their loader tasks are
 * cancelled when the view leaves the window.
 */
package com.pritenor.video.core.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.LottieCompat;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.videoplayer.usergrowth.ProcessSvgEntity;
import com.pritenor.videoplayer.usergrowth.UserGrowthTaskEntity;
import com.pritenor.videoplayer.usergrowth.UserGrowthTaskProcessManager;

public class UIGrowthTaskProcessBar extends UIBase {

    /**
     * Implemented by the host to start a login when the login area is tapped.
     */
    public interface EventListener {
        void loginClick();
    }

    private LottieAnimationView mLeftAnimationView;
    private LottieAnimationView mRightAnimationView;
    private ImageView mIvRightButton;
    private View mViewClose;
    private View mLayoutLogin;
    private View mLayoutPercent;

    private TextView mTvPercentTop;
    private TextView mTvPercentBottom;
    private UIPercentCircleView mUiPercentCircleView;

    private EventListener mEventListener;
    /**
     * Task snapshot taken in showView for signed-in users; the percent click handler reads it, so
     * clicks act on the status from the last showView.
     */
    UserGrowthTaskEntity mCurrentTaskEntity;
    /**
     * Page name attached to every statistic this bar sends; null until setPageName is called.
     */
    private String pageName = null;
    /**
     * Limits the show statistic to one send until initViewsValue resets it.
     */
    private boolean isFirstSHow = true;

    public UIGrowthTaskProcessBar(Context context) {
        super(context);
    }

    public UIGrowthTaskProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIGrowthTaskProcessBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public void setPageName(String name) {
        pageName = name;
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_growth_task_process_bar);

        mLeftAnimationView = findViewById(R.id.left_animation_view);
        mRightAnimationView = findViewById(R.id.right_animation_view);
        mIvRightButton = findViewById(R.id.iv_right_button);
        mViewClose = findViewById(R.id.iv_close);
        mLayoutLogin = findViewById(R.id.layout_login);
        mLayoutPercent = findViewById(R.id.layout_percent);
        mTvPercentTop = findViewById(R.id.tv_percent_top);
        mTvPercentBottom = findViewById(R.id.tv_percent_bottom);
        mUiPercentCircleView = findViewById(R.id.ui_percent_circle_view);
    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        isFirstSHow = true;
    }

    @Override
    public void initViewsEvent() {
        // Closing hides the bar, records the page and time, and tells the manager the process was
        // closed in detail.
        mViewClose.setOnClickListener(v -> {
            setVisibility(GONE);
            MiDevUtils.addStatistics("v2_user", "growthTaskProcessBarClose", MiDevUtils.getParamsMap(MiDevUtils.getParams("page", pageName),MiDevUtils.getParams("time", FormatUtils.formatTime(System.currentTimeMillis(), 6))));
            UserGrowthTaskProcessManager.getInstance().closeProcessInDetail();
        });
        mLayoutLogin.setOnClickListener(v -> {
            // Without a listener the tap does nothing, and no statistic is logged either.
            if (mEventListener != null) {
                MiDevUtils.addStatistics("v2_user", "growthTaskProcessBarClickToLogin", MiDevUtils.getParamsMap(MiDevUtils.getParams("page", pageName),MiDevUtils.getParams("time", FormatUtils.formatTime(System.currentTimeMillis(), 6))));
                mEventListener.loginClick();
            }
        });
        // Acts on the stored task status: 2 logs and opens the task's target link, 3 only logs a
        // statistic, 5 hides the bar, and any other value is ignored.
        mLayoutPercent.setOnClickListener(v -> {
            if (mCurrentTaskEntity == null) {
                return;
            }
            int status = mCurrentTaskEntity.getStatus();
            switch (status) {
                case 2:
                    MiDevUtils.addStatistics("v2_user", "growthTaskProcessBarClickToTaskList", MiDevUtils.getParamsMap(MiDevUtils.getParams("page", pageName),MiDevUtils.getParams("time", FormatUtils.formatTime(System.currentTimeMillis(), 6))));
                    CUtils.getInstance().openLink(getContext(), mCurrentTaskEntity.getTarget(), mCurrentTaskEntity.getTargetAddition(), null, null, 0);
                    break;
                case 3:
                    MiDevUtils.addStatistics("v2_user", "growthTaskProcessBarClickToGetReward", MiDevUtils.getParamsMap(MiDevUtils.getParams("page", pageName),MiDevUtils.getParams("time", FormatUtils.formatTime(System.currentTimeMillis(), 6))));
                    break;
                case 5:
                    setVisibility(GONE);
                    break;
            }
        });
    }

    /**
     * Needs the views found in initFindViews; call it again to refresh from the manager's current
     * state. Each early exit hides the whole bar.
     */
    public void showView() {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            setVisibility(GONE);
            return;
        }

        ProcessSvgEntity svgEntity = UserGrowthTaskProcessManager.getInstance().getProcessSvgEntity();
        if (svgEntity == null) {
            setVisibility(GONE);
            return;
        }

        // The left animation plays only when the manager has not yet recorded a reminder; the flag
        // is set right after starting it, so later calls skip it. An empty left URL neither plays
        // nor sets the flag.
        boolean isRemindGrowthTaskProcess = UserGrowthTaskProcessManager.getInstance().isRemindGrowthTaskProcess();

        String leftSvgUrl = svgEntity.getLeftSvgUrl();
        if (!isRemindGrowthTaskProcess && !TextUtils.isEmpty(leftSvgUrl)) {
            startLeftAnimation(leftSvgUrl);
            UserGrowthTaskProcessManager.getInstance().setIsRemindGrowthTaskProcess(true);
        }

        // The right animation's URL is set before the login branch, but the view only becomes
        // visible in the status 3 case.
        mRightAnimationView.setAnimationFromUrl(svgEntity.getSvgUrl());

        // Signed-out users see the login area and right button instead of the percent area; the
        // task entity is not read in this case.
        if (!UserManager.getInstance().isLoginXiaomiAccount()) {
            setVisibility(VISIBLE);
            mLayoutLogin.setVisibility(VISIBLE);
            mIvRightButton.setVisibility(VISIBLE);
            mLayoutPercent.setVisibility(GONE);
            mRightAnimationView.setVisibility(GONE);
            reportFirstShow();
            return;
        }

        mCurrentTaskEntity = UserGrowthTaskProcessManager.getInstance().getCurrentTaskEntity();
        if (mCurrentTaskEntity == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mLayoutLogin.setVisibility(GONE);
        mLayoutPercent.setVisibility(VISIBLE);

        int status = mCurrentTaskEntity.getStatus();
        // Status 5 hides the bar below, so no show statistic is recorded for it.
        if (status != 5) {
            reportFirstShow();
        }
        switch (status) {
            // Status 2 shows the process string at 14dp over a 9dp watched label and fills the
            // circle with the task percent.
            case 2:
                mTvPercentTop.setVisibility(VISIBLE);
                // Pixel units are used because getDimensionPixelSize has already converted the dp
                // resource to pixels.
                mTvPercentTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_14));
                mTvPercentTop.setText(mCurrentTaskEntity.getProcessStr());
                mTvPercentBottom.setVisibility(VISIBLE);
                mTvPercentBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_9));
                mTvPercentBottom.setText(R.string.v_watched);
                mIvRightButton.setVisibility(VISIBLE);
                mRightAnimationView.setVisibility(GONE);
                mUiPercentCircleView.setVisibility(VISIBLE);
                mUiPercentCircleView.setPercent(mCurrentTaskEntity.getPercent());
                break;
            // Status 3 swaps the right button for a looping animation and hides the circle; a
            // positive earned cash amount shows a receive label over the formatted cash string,
            // otherwise two 12dp reward texts.
            case 3:
                mIvRightButton.setVisibility(GONE);
                mRightAnimationView.setVisibility(VISIBLE);
                mRightAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                mRightAnimationView.playAnimation();
                if (mCurrentTaskEntity.getDoneEarnCash() > 0) {
                    mTvPercentTop.setVisibility(VISIBLE);
                    mTvPercentTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_9));
                    mTvPercentTop.setText(R.string.v_receive);
                    mTvPercentBottom.setVisibility(VISIBLE);
                    mTvPercentBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_14));
                    String cashShow = getContext().getResources().getString(R.string.v_cash_show, mCurrentTaskEntity.getDoneEarnStr());
                    mTvPercentBottom.setText(cashShow);
                } else {
                    mTvPercentTop.setVisibility(VISIBLE);
                    mTvPercentTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_12));
                    mTvPercentTop.setText(R.string.v_get_a);
                    mTvPercentBottom.setVisibility(VISIBLE);
                    mTvPercentBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_12));
                    mTvPercentBottom.setText(R.string.v_reward);
                }
                mUiPercentCircleView.setVisibility(GONE);
                break;
            case 5:
                setVisibility(GONE);
                break;
            // Any other status shows only the topic at 9dp, with the circle hidden.
            default:
                mTvPercentTop.setVisibility(GONE);
                mTvPercentBottom.setVisibility(VISIBLE);
                mTvPercentBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_9));
                mTvPercentBottom.setText(mCurrentTaskEntity.getTopic());
                mUiPercentCircleView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Sends the show statistic with page and time once, then clears the flag.
     */
    private void reportFirstShow() {
        if(isFirstSHow) {
            isFirstSHow = false;
            MiDevUtils.addStatistics("v2_user", "growthTaskProcessBarShow", MiDevUtils.getParamsMap(MiDevUtils.getParams("page", pageName),MiDevUtils.getParams("time", FormatUtils.formatTime(System.currentTimeMillis(), 6))));
        }
    }

    /**
     * Plays the animation from the URL a single time: hidden while loading, shown when the
     * composition arrives, and hidden again when it ends or is cancelled.
     */
    private void startLeftAnimation(String url) {
        mLeftAnimationView.setAnimationFromUrl(url);
        // stay hidden until the composition has loaded
        mLeftAnimationView.setVisibility(GONE);
        mLeftAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                mLeftAnimationView.setVisibility(VISIBLE);
            }
        });
        // Zero repeats means a single play.
        mLeftAnimationView.setRepeatCount(0);
        mLeftAnimationView.playAnimation();
        mLeftAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mLeftAnimationView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mLeftAnimationView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLeftAnimationView != null) {
            mLeftAnimationView.cancelAnimation();
            LottieCompat.cancelLoaderTask(mLeftAnimationView);
        }
        if (mRightAnimationView != null) {
            mRightAnimationView.cancelAnimation();
            LottieCompat.cancelLoaderTask(mRightAnimationView);
        }
    }
}
