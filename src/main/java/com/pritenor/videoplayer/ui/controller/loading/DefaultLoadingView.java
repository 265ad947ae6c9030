/*
 * Shows a loading overlay: a logo, an animated view over a background, and a tip text, inflated
 * from one layout into this RelativeLayout. A single animator drives the animated view; show and
 * startAnim start it only when it is not already running, while hide and stopAnim cancel it. Each
 * configuration change, and each visibility change while attached, re-reads the global
 * "play_position" value and resizes the logo, the background margin and the text for one of three
 * layouts. hide also restores the default loading text, so the next show starts from it.
 */
package com.pritenor.videoplayer.ui.controller.loading;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.videoplayer.R;

public class DefaultLoadingView extends RelativeLayout implements ILoadingView {

    /**
     * Loaded once in init and retargeted at mDefaultAnimView; it is shared by startAnim, show,
     * stopAnim, hide and onDetachedFromWindow.
     */
    private ObjectAnimator mAnim;

    private TextView mDefaultTv;

    private View mDefaultAnimView;

    private View mLogo;

    private View mDefaultAnimbg;

    public DefaultLoadingView(Context context) {
        this(context, null);
    }

    public DefaultLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DefaultLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must run before any other method, because every layout and animation method dereferences the
     * views and the animator found here without null checks.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_player_default_loading_layout,this);
        mLogo = findViewById(R.id.video_player_loading_default_logo);
        mDefaultAnimView = findViewById(R.id.video_player_loading_default_anim);
        mDefaultAnimbg = findViewById(R.id.video_player_loading_default_anim_bg);
        mDefaultTv = findViewById(R.id.video_player_loading_default_tv);
        // The cast assumes the animator resource's root is an object animator; setTarget is needed
        // because an inflated animator has no target of its own.
        mAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(),R.animator.video_player_default_loading);
        mAnim.setTarget(mDefaultAnimView);
    }

    @Override
    public void setImageUrl(String imageUrl){

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes can arrive before the view is attached; relayout is limited to
        // attached views so the resizing happens only once the view is in a window.
        if (isAttachedToWindow()){
            updateLayout();
        }
    }

    /**
     * "3" selects layoutPip and "1" selects layoutLand; any other value, including null, falls
     * through to layoutPortrait. Each branch writes the same set of properties, so switching modes
     * fully overwrites the previous one.
     */
    private void updateLayout() {
        String position = GlobalValueUtil.getStringValue("play_position");
        if (TextUtils.equals(position,"3")){
            layoutPip();
        } else{
            if (TextUtils.equals(position,"1")) {
                layoutLand();
            } else {
                layoutPortrait();
            }
        }
    }

    private void layoutLand() {
        RelativeLayout.LayoutParams lp1 = (LayoutParams) mLogo.getLayoutParams();
        lp1.width = getResources().getDimensionPixelSize(R.dimen.dp_77_45);
        lp1.height = getResources().getDimensionPixelOffset(R.dimen.dp_86_7);
        lp1.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_121),0,0);
        // The layout params object is reused across modes, so the centering rule added by
        // layoutPip has to be removed here or the logo would stay centered despite the top margin.
        lp1.removeRule(RelativeLayout.CENTER_IN_PARENT);
        mLogo.setLayoutParams(lp1);
        RelativeLayout.LayoutParams lp = (LayoutParams) mDefaultAnimbg.getLayoutParams();
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_60),0,0);
        mDefaultAnimbg.setLayoutParams(lp);

        // The dimension is already converted to pixels, so the size is passed as COMPLEX_UNIT_PX
        // to avoid scaling it a second time by density.
        mDefaultTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.dp_14));
        mDefaultTv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp_18_7),0,0);
    }

    private void layoutPortrait() {
        RelativeLayout.LayoutParams lp1 = (LayoutParams) mLogo.getLayoutParams();
        lp1.width = getResources().getDimensionPixelSize(R.dimen.dp_51);
        lp1.height = getResources().getDimensionPixelOffset(R.dimen.dp_55_33);
        lp1.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_58_7),0,0);
        lp1.removeRule(RelativeLayout.CENTER_IN_PARENT);
        mLogo.setLayoutParams(lp1);
        RelativeLayout.LayoutParams lp = (LayoutParams) mDefaultAnimbg.getLayoutParams();
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_32_02),0,0);
        mDefaultAnimbg.setLayoutParams(lp);

        mDefaultTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.dp_12));
        mDefaultTv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp_7_3),0,0);
    }

    private void layoutPip() {
        RelativeLayout.LayoutParams lp1 = (LayoutParams) mLogo.getLayoutParams();
        lp1.width = getResources().getDimensionPixelSize(R.dimen.dp_30);
        lp1.height = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        lp1.setMargins(0,0,0,0);
        // Unlike the other two layouts, the logo is centered with zero margins; layoutLand and
        // layoutPortrait undo this rule when the mode changes.
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLogo.setLayoutParams(lp1);
        RelativeLayout.LayoutParams lp = (LayoutParams) mDefaultAnimbg.getLayoutParams();
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_10),0,0);
        mDefaultAnimbg.setLayoutParams(lp);


        mDefaultTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.dp_12));
        mDefaultTv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp_7_3),0,0);
    }

    @Override
    public void setText(String text) {
        mDefaultTv.setText(text);
    }

    @Override
    public void startAnim() {
        // Starting a running animator would restart it from the beginning, so the call is skipped
        // while it runs.
        if (!mAnim.isRunning()){
            mAnim.start();
        }
    }

    @Override
    public void stopAnim() {
        mAnim.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the animator from running against a view that is no longer in
        // a window; listeners are then removed so none outlive the view.
        if (mAnim.isRunning()) {
            mAnim.cancel();
        }
        mAnim.removeAllListeners();
    }

    @Override
    public void hide() {
        // Besides hiding and stopping, the text is reset so a custom message set with setText does
        // not carry over to the next show.
        setVisibility(INVISIBLE);
        stopAnim();
        setText(getResources().getString(R.string.info_video_loading));
    }

    @Override
    public void showText(boolean show) {
        // INVISIBLE rather than GONE keeps the text's space in the layout, so hiding it does not
        // shift the other views.
        mDefaultTv.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        if (!mAnim.isRunning()){
            mAnim.start();
        }
    }
}
