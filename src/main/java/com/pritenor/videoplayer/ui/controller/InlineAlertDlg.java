/*
 * Builds an overlay view for the player area that carries a message, up to three text buttons and,
 * depending on its flags, a poster with an auto-play switch, a play layout or a retry layout. The
 * Builder gathers texts and flags, and the constructor inflates the layout and picks one of two
 * setups. On mobile net with neither retry nor error, it wires the auto-play switch and loads the
 * poster through Glide. Otherwise it shows the play or retry layout and clears the cover
 * background. show() attaches the view and stores the callback that clicks report to; dismiss()
 * saves the auto-play check time, detaches the view and drops the callback and context.
 */
package com.pritenor.videoplayer.ui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.ImageUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;

/**
 * 内嵌在播放区域的提示控件
 *
 * 界面
 * 1.根据流量、isShowRetry和isShowError判断界面布局
 *    分为2类：移动网络且isShowRetry=false、isShowError=false：显示海报背景;其他：不显示海报背景
 */
public class InlineAlertDlg {
    private static final String TAG = "InlineAlertDlg";
    private Context mContext;

    private OnResult mResultCallback;
    private boolean mIsShowing;

    private String mMessage;
    private String mPositiveText;
    private String mNegativeText;
    private String mFreeServiceText;

    private boolean mIsMobileNet;
    private boolean mIsShowError;
    private BaseUri mBaseUri;
    private boolean mIsShowRetry;

    public static final String ALERT_ACTION_AUTO_PLAY = "autoplay";
    public static final String ALERT_ACTION_SWITCH_CHECKED = "checked";

    private View mAlertCover;
    private View mAlertDlgView;
    private TextView mPositiveTv;
    private TextView mNegativeTv;
    private TextView mFreeServiceTv;
    private TextView mMessageTv;
    private ViewGroup mViewPoster;
    private LinearLayout mAutoPlaySwitch;
    private CheckBox mSwitchCheck;
    private LinearLayout mRetryPlayLayout;
    private LinearLayout mPlayLayout;

    /**
     * Routes every click to the stored callback, if any. The retry layout reports as a positive
     * press. The free-service branch casts the callback to OnExtendResult, so it needs that
     * subtype. The auto-play row only toggles the checkbox, whose change listener then reports the
     * new state. Each click also sets mIsShowing to true.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mIsShowing = true;
            if (v == mPositiveTv) {
                if (mResultCallback != null) {
                    mResultCallback.onPositiveButtonPressed();
                }
            } else if (v == mNegativeTv) {
                if (mResultCallback != null) {
                    mResultCallback.onNegativeButtonPressed();
                }
            } else if (v == mFreeServiceTv) {
                if (mResultCallback != null) {
                    ((OnExtendResult) mResultCallback).onFreeServiceButtonPressed();
                }
            } else if (v == mRetryPlayLayout) {
                if (mResultCallback != null) {
                    mResultCallback.onPositiveButtonPressed();
                }
            } else if (v == mAutoPlaySwitch) {
                boolean isChecked = mSwitchCheck.isChecked();
                mSwitchCheck.setChecked(!isChecked);
            }
        }
    };


    /**
     * Order matters: views must be found before initCommon fills them, and the Builder colour is
     * applied last so it replaces any layout background of the poster area.
     */
    private InlineAlertDlg(Builder builder) {
        mContext = builder.mContext;
        mMessage = builder.mMessage;
        mPositiveText = builder.mPositiveText;
        mNegativeText = builder.mNegativeText;
        mFreeServiceText = builder.mFreeServiceText;
        mIsMobileNet = builder.isMobileNet;
        mIsShowError = builder.isShowError;
        mBaseUri = builder.mBaseUri;
        mIsShowRetry = builder.isShowRetry;
        initFindView();
        initCommon();
        // With Builder defaults (mobile true, retry and error false) this branch is taken, so
        // plain Builder use gets the poster and auto-play switch.
        if (mIsMobileNet && !mIsShowRetry && !mIsShowError) {
            initMobileViewEvent();
            initPreviewImg();
        } else {
            initOtherViewEvent();
            clearCoverBG();
        }

        // -1 means no colour was given; since -1 is also 0xFFFFFFFF, opaque white cannot be
        // requested through this path.
        if(builder.backgroundColor != -1) {
            mViewPoster.setBackground(null);
            mViewPoster.setBackgroundColor(builder.backgroundColor);
        }
    }

    /**
     * Inflates with no parent, so nothing is on screen until show() adds it; the auto-play views
     * are looked up later, only on the mobile path.
     */
    private void initFindView() {
        mAlertDlgView = View.inflate(mContext, R.layout.vp_inline_alert_dlg, null);
        mAlertCover = mAlertDlgView.findViewById(R.id.rl_alert_cover);
        mViewPoster = mAlertDlgView.findViewById(R.id.rl_poster_bg);
        mPositiveTv = mAlertDlgView.findViewById(R.id.tv_positive_btn);
        mNegativeTv = mAlertDlgView.findViewById(R.id.tv_negative_btn);
        mFreeServiceTv = mAlertDlgView.findViewById(R.id.tv_free_service_btn);
        mMessageTv = mAlertDlgView.findViewById(R.id.content_text);
        mPlayLayout = mAlertDlgView.findViewById(R.id.ll_play_layout);
        mRetryPlayLayout = mAlertDlgView.findViewById(R.id.ll_retry_layout);
    }

    /**
     * Reads the poster only when a BaseUri was given, and the cast requires it to be an OnlineUri.
     * An empty URL, a failed load or a cleared load all fall back to clearCoverBG.
     */
    private void initPreviewImg() {
        String imgUrl = "";
        if (mBaseUri != null) {
            OnlineUri onlineUri = (OnlineUri) mBaseUri;
            imgUrl = onlineUri.getPoster();
        }
        if (!TextUtils.isEmpty(imgUrl)) {//load imgUrl image
            // Loads through the application context, so the request is not bound to an activity's
            // lifecycle; the target may fire after onDestroy.
            Glide.with(mContext.getApplicationContext()).asBitmap().load(imgUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Returns early when onDestroy has already nulled the cover, or before the
                    // views exist.
                    if (mViewPoster == null || mAlertCover == null) {
                        return;
                    }
                    // The cover gets its colour only once a poster is ready; without one it stays
                    // cleared.
                    mAlertCover.setBackgroundColor(mAlertCover.getContext().getResources().getColor(R.color.c_black_70));
                    int width = resource.getWidth();
                    int height = resource.getHeight();
                    // Clears earlier children so a repeated delivery does not stack images.
                    mViewPoster.removeAllViews();
                    LogUtils.d(TAG, "width : " + width + "  height : " + height);
                    // Landscape or square images, e.g. 1280x720 or 500x500, are stretched over the
                    // whole area with FIT_XY; a 720x1280 portrait image takes the else branch.
                    if (width >= height) {
                        ImageView iv = new ImageView(mViewPoster.getContext());
                        LayoutParams parmas = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT);
                        iv.setLayoutParams(parmas);
                        iv.setScaleType(ScaleType.FIT_XY);
                        iv.setImageBitmap(resource);
                        mViewPoster.addView(iv);
                    } else {
                        // 竖图：模糊图铺底，原图居中
                        ImageView ivBG = new ImageView(mViewPoster.getContext());
                        LayoutParams parmas = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT);
                        ivBG.setLayoutParams(parmas);
                        ivBG.setScaleType(ScaleType.FIT_XY);
                        // The blurred copy is stretched to fill and added first, so the original,
                        // added second with FIT_CENTER, draws on top with its aspect kept.
                        Bitmap blurBitmap = ImageUtils.toBlur(resource, 1);
                        ivBG.setImageBitmap(blurBitmap);
                        mViewPoster.addView(ivBG);

                        ImageView iv = new ImageView(mViewPoster.getContext());
                        iv.setBackgroundColor(FrameworkApplication.getAppContext().getResources().
                                getColor(R.color.transparent));
                        iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT));
                        iv.setScaleType(ScaleType.FIT_CENTER);
                        iv.setImageBitmap(resource);
                        mViewPoster.addView(iv);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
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
     * Any text that is null or empty hides its view and gets no click listener, so the callback
     * never hears from that button.
     */
    private void initCommon() {
        //绑定点击事件
        if (!TextUtils.isEmpty(mPositiveText)) {
            mPositiveTv.setText(mPositiveText);
            mPositiveTv.setOnClickListener(mClickListener);
            mPositiveTv.setVisibility(View.VISIBLE);
        } else {
            mPositiveTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mNegativeText)) {
            mNegativeTv.setText(mNegativeText);
            mNegativeTv.setOnClickListener(mClickListener);
            mNegativeTv.setVisibility(View.VISIBLE);
        } else {
            mNegativeTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mFreeServiceText)) {
            mFreeServiceTv.setText(mFreeServiceText);
            mFreeServiceTv.setOnClickListener(mClickListener);
            mFreeServiceTv.setVisibility(View.VISIBLE);
        } else {
            mFreeServiceTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageTv.setText(mMessage);
            mMessageTv.setVisibility(View.VISIBLE);
        } else {
            mMessageTv.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only on the mobile path, so mAutoPlaySwitch and mSwitchCheck stay null otherwise; later
     * users check mSwitchCheck for null.
     */
    private void initMobileViewEvent() {
        mAutoPlaySwitch = mAlertDlgView.findViewById(R.id.auto_play_switch_content);
        mSwitchCheck = mAlertDlgView.findViewById(R.id.cb_switch_check);
        mAutoPlaySwitch.setOnClickListener(mClickListener);
        mAutoPlaySwitch.setVisibility(View.VISIBLE);
        mSwitchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reports 1 for checked and 0 for unchecked, to an OnExtendResult only.
                if (mResultCallback instanceof OnExtendResult) {
                    ((OnExtendResult) mResultCallback).onGeneralInfo(ALERT_ACTION_SWITCH_CHECKED, isChecked ? 1 : 0, null);
                }
            }
        });
    }

    /**
     * In retry mode the retry layout is shown and its click counts as a positive press; otherwise
     * the play layout is shown with no listener set here.
     */
    private void initOtherViewEvent() {
        if (mIsShowRetry) {
            mPlayLayout.setVisibility(View.GONE);
            mRetryPlayLayout.setVisibility(View.VISIBLE);
            mRetryPlayLayout.setOnClickListener(mClickListener);
        } else {
            mPlayLayout.setVisibility(View.VISIBLE);
            mRetryPlayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Also makes the whole dialog view visible again, undoing the GONE set by removeAlertDlgView.
     */
    private void clearCoverBG() {
        if (mAlertCover != null) {
            mAlertCover.setBackground(null);
        }
        mAlertDlgView.setVisibility(View.VISIBLE);
    }

    public void setViewBackground(Drawable drawable) {
        if (mAlertDlgView != null) {
            mAlertDlgView.setBackground(drawable);
        }
    }

    /**
     * Stores the current time only when the auto-play box exists (mobile path) and is checked;
     * dismiss calls it before removing the view.
     */
    public void setAutoPlayTime(){
        if(mSwitchCheck != null && mSwitchCheck.isChecked()) {
            long millis = System.currentTimeMillis();
            FrameworkPreference.getInstance().setAutoPlayCheckTime(millis);
            LogUtils.d(TAG, "auto play check time: " + millis);
        }
    }

    public View asView() {
        return mAlertDlgView;
    }

    /**
     * The view is added only when not already showing, but the callback is replaced on every call.
     * Inside a FrameLayout or RelativeLayout it is centred and sized to match the parent (-1);
     * other parents keep the params addView gave. Then the current checkbox state, 1 or 0, is
     * reported to an OnExtendResult unless in error mode.
     */
    public void show(ViewGroup parent, OnResult callback) {
        if (!mIsShowing) {
            parent.addView(mAlertDlgView);
            if (parent instanceof FrameLayout) {
                ((FrameLayout.LayoutParams) mAlertDlgView.getLayoutParams()).gravity = Gravity.CENTER;
                ((FrameLayout.LayoutParams) mAlertDlgView.getLayoutParams()).height = -1;
                ((FrameLayout.LayoutParams) mAlertDlgView.getLayoutParams()).width = -1;
            }
            if (parent instanceof RelativeLayout) {
                ((RelativeLayout.LayoutParams) mAlertDlgView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                ((RelativeLayout.LayoutParams) mAlertDlgView.getLayoutParams()).height = -1;
                ((RelativeLayout.LayoutParams) mAlertDlgView.getLayoutParams()).width = -1;
            }
            mIsShowing = true;
        }
        mResultCallback = callback;
        if (mResultCallback instanceof OnExtendResult && mSwitchCheck != null && !mIsShowError) {
            ((OnExtendResult) mResultCallback).onGeneralInfo(ALERT_ACTION_SWITCH_CHECKED,
                    mSwitchCheck.isChecked() ? 1 : 0, null);
        }
    }

    /**
     * Clearing the callback makes later clicks do nothing, and resetting mIsShowing lets show()
     * add the view again.
     */
    public void dismiss() {
        setAutoPlayTime();
        removeAlertDlgView();
        mIsShowing = false;

        mResultCallback = null;
        mContext = null;
    }

    /**
     * In retry mode each resume puts the loading drawable on the poster area, replacing any colour
     * set by the Builder.
     */
    public void onResume() {
        if (mIsShowRetry) {
            mViewPoster.setBackground(mViewPoster.getResources().getDrawable(R.drawable.vp_loading_background));
        }
    }

    public void onStop() {
    }

    /**
     * Detaches the cover and nulls it, which also makes a late poster load return early; the
     * dialog view itself is kept for later reuse.
     */
    public void onDestroy() {
        if (mAlertCover != null) {
            removeAlertCoverView();
            mAlertCover = null;
        }

        if (mAlertDlgView != null) {
            removeAlertDlgView();
        }
    }

    /**
     * Hides before detaching; the null-parent check makes repeated calls from dismiss and
     * onDestroy harmless.
     */
    private void removeAlertDlgView() {
        mAlertDlgView.setVisibility(View.GONE);
        ViewGroup parentView = (ViewGroup) mAlertDlgView.getParent();
        if (parentView != null) {
            parentView.removeView(mAlertDlgView);
        }
    }

    private void removeAlertCoverView() {
        ViewGroup parentView = (ViewGroup) mAlertCover.getParent();
        if (parentView != null) {
            parentView.removeView(mAlertCover);
        }
    }

    /**
     * Base callback; a positive press also arrives from the retry layout.
     */
    public interface OnResult {
        void onPositiveButtonPressed();

        void onNegativeButtonPressed();
    }

    /**
     * Required when a free-service text is set; onGeneralInfo receives ALERT_ACTION_SWITCH_CHECKED
     * with 1 for checked and 0 for unchecked, and null data.
     */
    public interface OnExtendResult extends OnResult {
        void onFreeServiceButtonPressed();

        void onGeneralInfo(String action, int Value, Object data);
    }

    /**
     * True from show() until dismiss(); any click on the dialog also sets it.
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Collects settings for one dialog; isMobileNet defaults to true and backgroundColor to -1,
     * meaning the layout background is kept.
     */
    public static class Builder {
        private Context mContext;
        private String mMessage;

        private String mPositiveText;
        private String mNegativeText;
        private String mFreeServiceText;
        private BaseUri mBaseUri;

        private boolean isMobileNet = true;
        private boolean isShowError;
        private boolean isShowRetry;
        private int backgroundColor = -1;

        /**
         * Positive and negative texts that are null or empty hide those buttons.
         */
        public Builder(Context context, String message, String positiveText, String negativeText) {
            mContext = context;
            mMessage = message;
            mPositiveText = positiveText;
            mNegativeText = negativeText;
        }

        public Builder setFreeServiceText(String freeServiceText) {
            mFreeServiceText = freeServiceText;
            return this;
        }

        public Builder setMobileNet(boolean isMobile) {
            isMobileNet = isMobile;
            return this;
        }

        public Builder setShowError(boolean isShowError) {
            this.isShowError = isShowError;
            return this;
        }

        public Builder setShowRetry(boolean isShowRetry) {
            this.isShowRetry = isShowRetry;
            return this;
        }

        public Builder setBaseUri(BaseUri baseUri) {
            this.mBaseUri = baseUri;
            return this;
        }

        public Builder setBackgroundColor(int bgrColor) {
            this.backgroundColor = bgrColor;
            return this;
        }

        public InlineAlertDlg create() {
            return new InlineAlertDlg(this);
        }
    }
}
