/*
 * Builds an overlay view that sits over an inline player and asks the user how to proceed. Builder
 * gathers texts and flags, and the constructor inflates the layout and picks a branch once. On
 * mobile data with neither retry nor error requested, it shows an auto-play switch and loads the
 * video poster as a backdrop; otherwise it shows a play or retry layout with the cover tint
 * cleared. show attaches the view to a parent, stores the OnAlertResult and reports the switch
 * state, and taps are then relayed to that callback. dismiss saves a timestamp if the switch is
 * checked, detaches the view and drops the callback and context.
 */
package com.pritenor.video.core.feature.inlineplay.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.ImageUtils;
import com.pritenor.videoplayer.engine.model.BaseUri;
import com.pritenor.videoplayer.engine.model.OnlineUri;

public class InlinePlayAlertDialog {
    private static final String TAG = "InlinePlayAlertDialog";
    /**
     * Key passed to onGeneralInfo both when the checkbox changes and on each show; the value is 1
     * for checked and 0 for unchecked.
     */
    public static final String ALERT_ACTION_SWITCH_CHECKED = "checked";
    /**
     * Key passed to onGeneralInfo, with value 0, when the free-service text is tapped.
     */
    public static final String ALERT_ACTION_FREE_SERVICE = "free_service";

    private Context mContext;
    private String mPositiveText;
    private String mNegativeText;
    private String mMessage;
    private String mFreeServiceText;
    private View mAlertDlgView;
    private View mAlertCover;
    /**
     * Set by show and cleared by dismiss; while it is true, show does not add the view again.
     */
    private boolean mIsShowing;
    private TextView mFreeServiceTv;
    private TextView mPositiveTv;
    private TextView mNegativeTv;
    private TextView mMessageTv;
    private LinearLayout mRetryPlayLayout;
    private LinearLayout mAutoPlaySwitch;
    private LinearLayout mPlayLayout;
    private ViewGroup mViewPoster;

    /**
     * mSwitchCheck and mAutoPlaySwitch are looked up only in the mobile branch, so they stay null
     * for retry, error and non-mobile dialogs; setAutoPlayTime and show check the checkbox for
     * null.
     */
    private CheckBox mSwitchCheck;
    /**
     * Assigned in show and cleared in dismiss; every callback site checks for null, so taps before
     * show or after dismiss are dropped.
     */
    private OnAlertResult mResultCallback;
    /**
     * Copied from the Builder and fixed for the dialog's life; together they decide the branch
     * taken in the constructor.
     */
    private boolean mIsShowRetry, mIsShowError, mIsMobileNet;
    private BaseUri mBaseUri;

    /**
     * One listener serves the positive, negative, free-service, retry and auto-play-switch views.
     * Retry reports onPositiveButtonPressed, so the callback cannot tell retry from positive. The
     * free-service button reports onGeneralInfo with ALERT_ACTION_FREE_SERVICE. The switch row
     * toggles the checkbox, whose own listener then reports the new state.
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
                    mResultCallback.onGeneralInfo(ALERT_ACTION_FREE_SERVICE, 0, null);
                }
            } else if (v == mRetryPlayLayout) {
                if (mResultCallback != null) {
                    mResultCallback.onPositiveButtonPressed();
                }
            } else if (v == mAutoPlaySwitch) {
                boolean isCheck = mSwitchCheck.isChecked();
                mSwitchCheck.setChecked(!isCheck);
            }
        }
    };

    private InlinePlayAlertDialog(Builder builder) {
        mContext = builder.mContext;
        mMessage = builder.mMessage;
        mPositiveText = builder.mPositiveText;
        mNegativeText = builder.mNegativeText;
        mFreeServiceText = builder.mFreeServiceText;
        mIsMobileNet = builder.isMobileNet;
        mIsShowError = builder.isShowError;
        mBaseUri = builder.mBaseUri;
        mIsShowRetry = builder.isShowRetry;

        // Finding views and applying texts must come before either branch, since both branches
        // work on the views found here.
        initFindView();
        initCommon();
        // Example: Builder defaults (mobile true, retry and error false) take the mobile branch,
        // while setShowError(true), setShowRetry(true) or setMobileNet(false) each send the dialog
        // to the other branch.
        if (mIsMobileNet && (!mIsShowRetry && !mIsShowError)) {
            initMobileViewEvent();
            initPreviewImg();
        } else {
            initOtherViewEvent();
            // No poster is loaded outside the mobile branch, so the cover tint is removed and the
            // root is shown right away.
            clearCoverBG();
        }
    }

    private void initFindView() {
        // Inflated with no parent, so the root has no layout params until show adds it to a
        // container.
        mAlertDlgView = View.inflate(mContext, R.layout.inline_play_alert_dlg, null);
        mAlertCover = mAlertDlgView.findViewById(R.id.rl_alert_cover);
        mViewPoster = mAlertDlgView.findViewById(R.id.rl_poster_bg);
        mPositiveTv = mAlertDlgView.findViewById(R.id.tv_positive_btn);
        mNegativeTv = mAlertDlgView.findViewById(R.id.tv_negative_btn);
        mFreeServiceTv = mAlertDlgView.findViewById(R.id.tv_free_service_btn);
        mMessageTv = mAlertDlgView.findViewById(R.id.content_text);
        mPlayLayout = mAlertDlgView.findViewById(R.id.ll_play_layout);
        mRetryPlayLayout = mAlertDlgView.findViewById(R.id.ll_retry_layout);
    }

    @SuppressWarnings("checkresult")
    private void initPreviewImg() {
        // Starts empty so that a missing uri or an empty poster falls through to clearCoverBG.
        String sURL = "";
        if (mBaseUri != null) {
            // A non-null uri is cast to OnlineUri, so callers of the mobile branch are expected to
            // pass an online uri.
            sURL = ((OnlineUri) mBaseUri).getPoster();
        }
        if (!TextUtils.isEmpty(sURL)) {
            // Glide is given the application context, so the request follows the application's
            // lifecycle rather than an activity's; results arrive asynchronously, after the
            // constructor has returned.
            Glide.with(mContext.getApplicationContext())
                    .asBitmap()
                    .load(sURL)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // A cleared or failed load leaves no backdrop, so the tint is removed
                            // and the root made visible, the same result as having no poster at
                            // all.
                            clearCoverBG();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            clearCoverBG();
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // The result can arrive after onDestroy has nulled mAlertCover; in
                            // that case nothing is drawn.
                            if (mViewPoster == null || mAlertCover == null) {
                                return;
                            }

                            // 创建遮罩背景，加一层遮罩
                            mAlertCover.setBackgroundColor(mAlertCover.getContext()
                                    .getResources().getColor(com.pritenor.video.videoplayer.R.color.c_black_70));

                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            // 清空先前的图片信息
                            mViewPoster.removeAllViews();
                            LogUtils.d(TAG, "width : " + width + "  height : " + height);

                            // 宽图直接全屏显示
                            if (width >= height) {
                                ImageView imageView = new ImageView(mViewPoster.getContext());
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                imageView.setLayoutParams(layoutParams);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setImageBitmap(bitmap);
                                mViewPoster.addView(imageView);
                            } else {
                                // 对原图进行模糊
                                ImageView imageView = new ImageView(mViewPoster.getContext());
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                imageView.setLayoutParams(layoutParams);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                // Example: a 720×1280 poster lands here. A blurred copy is
                                // stretched to fill the area, and the original is added after it
                                // with FIT_CENTER, so it draws on top, centred over the blur.
                                imageView.setImageBitmap(ImageUtils.toBlur(bitmap, 1));
                                mViewPoster.addView(imageView);

                                // 高斯模糊的基础上要求原图居中显示，因此再加一层原有图片
                                ImageView fitImage = new ImageView(mViewPoster.getContext());
                                fitImage.setBackgroundColor(FrameworkApplication.getAppContext().getResources()
                                        .getColor(com.pritenor.video.videoplayer.R.color.transparent));
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                fitImage.setLayoutParams(params);
                                fitImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                fitImage.setImageBitmap(bitmap);
                                mViewPoster.addView(fitImage);
                            }
                        }
                    });
        } else {
            clearCoverBG();
        }
    }

    private void initCommon() {
        // Each text view is shown and given the shared listener only when its text is non-empty;
        // null or empty text hides it, so a dialog built without positive text has no positive
        // button.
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

        // The message is only displayed and gets no click listener.
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageTv.setText(mMessage);
            mMessageTv.setVisibility(View.VISIBLE);
        } else {
            mMessageTv.setVisibility(View.GONE);
        }
    }

    private void initMobileViewEvent() {
        // These two views are looked up only here, which is why they exist only for the mobile
        // branch.
        mAutoPlaySwitch = mAlertDlgView.findViewById(R.id.auto_play_switch_content);
        mSwitchCheck = mAlertDlgView.findViewById(R.id.cb_switch_check);

        mAutoPlaySwitch.setOnClickListener(mClickListener);
        mAutoPlaySwitch.setVisibility(View.VISIBLE);

        // Fires for taps on the checkbox itself and for the row toggle in the click listener,
        // reporting 1 or 0; a change made before show has no callback to reach.
        mSwitchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mResultCallback != null) {
                    mResultCallback.onGeneralInfo(ALERT_ACTION_SWITCH_CHECKED,
                            isChecked ? 1 : 0, null);
                }
            }
        });
    }

    private void initOtherViewEvent() {
        LogUtils.d(TAG, "initOtherViewEvent");
        // Retry swaps the play layout for the retry layout and wires the retry layout to the
        // listener, which reports it as a positive press; without retry the play layout shows and
        // gets no listener here.
        if (mIsShowRetry) {
            mPlayLayout.setVisibility(View.GONE);
            mRetryPlayLayout.setVisibility(View.VISIBLE);
            mRetryPlayLayout.setOnClickListener(mClickListener);
        } else {
            mPlayLayout.setVisibility(View.VISIBLE);
            mRetryPlayLayout.setVisibility(View.GONE);
        }
    }

    private void clearCoverBG() {
        // Drops the cover's tint and makes the root visible; this is the fallback whenever no
        // poster backdrop is drawn.
        if (mAlertCover != null) {
            mAlertCover.setBackground(null);
        }
        mAlertDlgView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the background of the root view, not of the cover.
     */
    public void setViewBackground(Drawable background) {
        if (mAlertDlgView != null) {
            mAlertDlgView.setBackground(background);
        }
    }

    /**
     * Stores the current wall-clock time in FrameworkPreference only when the switch exists and is
     * checked; an unchecked or absent switch leaves the stored time untouched.
     */
    public void setAutoPlayTime() {
        if (mSwitchCheck != null && mSwitchCheck.isChecked()) {
            long showTime = System.currentTimeMillis();
            FrameworkPreference.getInstance().setAutoPlayCheckTime(showTime);
            LogUtils.d(TAG, "auto play check time: " + showTime);
        }
    }

    public View asView() {
        return mAlertDlgView;
    }

    public void show(ViewGroup viewGroup, OnAlertResult result) {
        // Calling show again while showing does not add the view twice; it only replaces the
        // callback and reports the switch again.
        if (!mIsShowing) {
            mAlertDlgView.setVisibility(View.VISIBLE);
            viewGroup.addView(mAlertDlgView);
            // addView has given the view its parent's default params, which are FrameLayout or
            // RelativeLayout params for those parents, so the casts hold; the params are then set
            // to fill and centre in the parent, and other parent types keep their defaults.
            if (viewGroup instanceof FrameLayout) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAlertDlgView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (viewGroup instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAlertDlgView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mIsShowing = true;
        }
        mResultCallback = result;
        // Reports the switch's current state at once, so the caller knows it without waiting for a
        // tap; only dialogs that have the switch report it.
        if (mResultCallback != null && mSwitchCheck != null && !mIsShowError) {
            mResultCallback.onGeneralInfo(ALERT_ACTION_SWITCH_CHECKED,
                    mSwitchCheck.isChecked() ? 1 : 0, null);
        }
    }

    /**
     * Order matters: the timestamp is read from the checkbox before the view is detached, and the
     * callback and context are cleared last, after which no tap reaches the caller.
     */
    public void dismiss() {
        setAutoPlayTime();
        removeAlertDlgView();
        mIsShowing = false;
        mResultCallback = null;
        mContext = null;
    }

    /**
     * onStop and onResume only log and change no state.
     */
    public void onStop() {
        LogUtils.d(TAG, "onStop");
    }

    public void onResume() {
        LogUtils.d(TAG, "onResume");
    }

    /**
     * Detaches the cover from its parent inside the inflated layout and forgets it, then detaches
     * the root view.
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

    private void removeAlertDlgView() {
        // Hidden first, then removed only if it has a parent, so for a dialog never shown this
        // only hides the view.
        mAlertDlgView.setVisibility(View.GONE);
        ViewGroup viewGroup = (ViewGroup) mAlertDlgView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mAlertDlgView);
        }
    }

    private void removeAlertCoverView() {
        ViewGroup parent = (ViewGroup) mAlertCover.getParent();
        if (parent != null) {
            parent.removeView(mAlertCover);
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * onGeneralInfo is sent with key ALERT_ACTION_SWITCH_CHECKED, value 1 for checked or 0 for
     * unchecked, and a null extra; or with key ALERT_ACTION_FREE_SERVICE, value 0 and a null extra
     * when the free-service button is tapped.
     */
    public interface OnAlertResult {
        void onPositiveButtonPressed();

        void onNegativeButtonPressed();

        void onGeneralInfo(String key, int value, Object extra);
    }

    public static class Builder {
        private String mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private String mFreeServiceText;
        /**
         * Texts and context come through the constructor and the rest through chained setters;
         * isMobileNet starts true and the other two flags false, so by default create gives the
         * mobile-data dialog.
         */
        private boolean isShowRetry, isShowError, isMobileNet = true;
        private Context mContext;
        private BaseUri mBaseUri;

        public Builder(@NonNull Context context, String message, String positiveText, String negativeText) {
            this.mContext = context;
            this.mMessage = message;
            this.mPositiveText = positiveText;
            this.mNegativeText = negativeText;
        }

        public Builder setFreeServiceText(String mFreeServiceText) {
            this.mFreeServiceText = mFreeServiceText;
            return this;
        }

        public Builder setMobileNet(boolean mobileNet) {
            isMobileNet = mobileNet;
            return this;
        }

        public Builder setShowError(boolean showError) {
            isShowError = showError;
            return this;
        }

        public Builder setShowRetry(boolean showRetry) {
            this.isShowRetry = showRetry;
            return this;
        }

        public Builder setBaseUri(BaseUri uri) {
            this.mBaseUri = uri;
            return this;
        }

        /**
         * Each call builds a new dialog with its own inflated view from the builder's current
         * values.
         */
        public InlinePlayAlertDialog create() {
            return new InlinePlayAlertDialog(this);
        }
    }
}
