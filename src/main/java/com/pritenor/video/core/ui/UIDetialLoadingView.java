/*
 * Switches a detail screen between three states that replace one another: a playing Lottie loading
 * animation, a data retry view, and a network retry layout. Each retry method stops the animation
 * and then calls hideOtherLayout. That method fades out whichever retry view is not the target and
 * fades the target in, and the retry method then attaches the caller's click listener to the
 * target. hideAll passes null, so both retry views fade out. showLoading skips the animations: it
 * sets both retry views GONE at once and then starts playback.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AnimUtils;

public class UIDetialLoadingView extends UIBase {

    private RelativeLayout vRetryLayout;
    private LottieAnimationView mLoadingView;
    private View vDetailRetry;

    public UIDetialLoadingView(Context context) {
        super(context);
    }

    public UIDetialLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDetialLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_detail_loadingview);
        vRetryLayout = findViewById(R.id.v_retry_layout);
        mLoadingView = findViewById(R.id.loading);
        vDetailRetry = findViewById(R.id.retry);
    }


    /**
     * The animation is hidden and stopped first so it does not keep running behind the retry view.
     * The new listener replaces any earlier one on vDetailRetry.
     */
    public void showDataRetry(OnClickListener onClick) {
        LogUtils.d("LoadingView", "showDataRetry");
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.cancelAnimation();
        hideOtherLayout(vDetailRetry);
        vDetailRetry.setOnClickListener(onClick);
    }

    public void showNetWrokRetry(OnClickListener onClick) {
        LogUtils.d("LoadingView", "showNetWrokRetry");
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.cancelAnimation();
        // Same steps as showDataRetry, but the network layout becomes the visible target and takes
        // the click listener.
        hideOtherLayout(vRetryLayout);
        vRetryLayout.setOnClickListener(onClick);
    }

    public void hideAll() {
        LogUtils.d("LoadingView", "hideAll");
        hideOtherLayout(null);
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.cancelAnimation();

    }

    /**
     * view is the retry view to keep, or null to keep none. Each other retry view is faded out
     * only if it is still showing. If it is already GONE, any leftover animation is cleared so a
     * pending fade cannot replay on it. The target is animated in only when not already VISIBLE,
     * so repeated calls do not replay the fade.
     */
    private void hideOtherLayout(View view) {

        if (vRetryLayout != view) {
            if (View.GONE != vRetryLayout.getVisibility()) {
                AnimUtils.animHide(getContext(), vRetryLayout, 0, null, null);
            } else {
                vRetryLayout.clearAnimation();
            }
        }

        if (vDetailRetry != view) {
            if (View.GONE != vDetailRetry.getVisibility()) {
                AnimUtils.animHide(getContext(), vDetailRetry, 0, null, null);
            } else {
                if (vDetailRetry.getAnimation() != null) {
                    vDetailRetry.clearAnimation();
                }
            }
        }

        if (null != view && view.getVisibility() != View.VISIBLE) {
            AnimUtils.animShow(getContext(), view, 0, null, null);
        }
    }

    public void showLoading() {
        LogUtils.d("LoadingView", "showLoading");
        vRetryLayout.setVisibility(GONE);
        vDetailRetry.setVisibility(GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.playAnimation();
    }

}
