/*
 * Shows a full-width popup with OK and Cancel buttons, and uses the static checkCtaControl to
 * decide whether it may appear at all. The popup is allowed only when three settings checks pass,
 * Cancel has been pressed fewer than 3 times, and at least 72 hours have passed since the last
 * Cancel. showAtLocation records the parent and offsets so that onShow, onHide and
 * onConfigurationChanged can dismiss the popup and show it again elsewhere while it is still
 * allowed. OK clears the local flag, Cancel stores a counter and a timestamp, and both then notify
 * the optional listener.
 */
package com.pritenor.video.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritenor.video.common.R;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.impl.OnShowHideListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.MiuiUtils;

public class CtaPopupWindow extends PopupWindow implements View.OnClickListener, OnShowHideListener<Integer> {
    private static final String TAG = CtaPopupWindow.class.getSimpleName();
    /**
     * Set by either button; once true, every repositioning path stops showing the popup again.
     */
    boolean mIsPopUserClicked = false;
    private Context mContext;
    private TextView mOkButton;
    private TextView mCancelButton;
    onClickListener mOutListener;
    private View mParent;
    private int mPopX;
    private int mPopY;

    /**
     * Shared by all instances and loaded lazily from VideoDataORM in checkCtaControl while it
     * still reads 0.
     */
    private static int mCtaToastCount;
    private static long mRecentCtaToastTime;
    private static final String CTA_TOAST_COUNT = "CTA_TOAST_COUNT";
    private static final String CTA_RECENT_TOAST_TIME = "CTA_RECENT_TOAST_TIME";

    public CtaPopupWindow(Context context, onClickListener onClickListener) {
        super(context);
        this.mContext = context;
        this.mOutListener = onClickListener;

        View view = LayoutInflater.from(context).inflate(R.layout.cta_control_view, null, false);
        mOkButton = view.findViewById(R.id.ok_btn);
        mCancelButton = view.findViewById(R.id.cancel_btn);

        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.pop_anim_style);
    }

    public CtaPopupWindow(Context context) {
        this(context, null);
    }


    @Override
    public void onHide(Integer param) {
        // Only repositions a popup that is already on screen.
        if (!isShowing()) {
            return;
        }
        // The three-argument call resolves to the showAtLocation(View, int, int) overload below,
        // so NO_GRAVITY (0) becomes the x offset, param becomes the y offset, and the gravity is
        // chosen there from the full-screen state.
        if (mParent != null && !isActivityDestroyed() && !mIsPopUserClicked && CtaPopupWindow.checkCtaControl(mContext)) {
            // Animation is turned off so that the dismiss and the re-show read as a jump rather
            // than an exit and entry.
            setAnimationStyle(0);
            dismiss();
            showAtLocation(mParent, Gravity.NO_GRAVITY, param);
        }
    }

    @Override
    public void onShow(Integer param) {
        // Same logic as onHide: the popup moves to x = 0 and y = param only while it is showing
        // and still allowed.
        if (!isShowing()) {
            return;
        }

        if (mParent != null && !isActivityDestroyed() && !mIsPopUserClicked && CtaPopupWindow.checkCtaControl(mContext)) {
            setAnimationStyle(0);
            dismiss();
            showAtLocation(mParent, Gravity.NO_GRAVITY, param);
        }
    }

    /**
     * The context must be an Activity, or the casts below throw ClassCastException. A null context
     * counts as destroyed, and isDestroyed is consulted only on API 17 and above.
     */
    public boolean isActivityDestroyed() {
        if (mContext == null) {
            return true;
        }
        if (((Activity) mContext).isFinishing()) {
            return true;
        }

        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) mContext).isDestroyed();
    }

    @Override
    public void onClick(View v) {
        if (v == mOkButton) {
            mIsPopUserClicked = true;
            dismiss();
            // After this, checkCtaControl fails its first condition, so the popup is not
            // repositioned or re-shown.
            Settings.setAlertLocalCta(mContext.getApplicationContext(),false);
            if (mOutListener != null) {
                mOutListener.onPositivePressed();
            }

        } else if (v == mCancelButton) {
            mIsPopUserClicked = true;
            dismiss();
            // For example, the third Cancel makes the count 3, and checkCtaControl then returns
            // false permanently. The stored time starts the 72-hour wait.
            mCtaToastCount++;
            VideoDataORM.addSetting(mContext.getApplicationContext(), CTA_TOAST_COUNT, String.valueOf(mCtaToastCount));

            VideoDataORM.addSetting(mContext.getApplicationContext(), CTA_RECENT_TOAST_TIME, String.valueOf(System.currentTimeMillis()));

            if (mOutListener != null) {
                mOutListener.onNegativePressed();
            }
        }
    }

    /**
     * Returns false unless all three settings checks pass. It then rejects a count of 3 or more
     * and a last Cancel less than 72 hours ago.
     */
    public static boolean checkCtaControl(Context context) {
        if (Settings.isAlertNetworkOn(context) && Settings.isAlertLocalCta(context) && MiuiUtils.isMIUIV8Above()) {
            //check show count
            if (mCtaToastCount == 0) {
                // A stored value of 0 is read again on every call, because 0 also means the value
                // has not been loaded yet.
                mCtaToastCount = VideoDataORM.getSettingIntValue(context.getApplicationContext(), CTA_TOAST_COUNT, 0);
            }

            if (mCtaToastCount >= 3) {
                LogUtils.d(TAG, "checkCtaControl : show count times more than 3, return");
                return false;
            }

            //check show time Interval
            mRecentCtaToastTime = VideoDataORM.getSettingLongValue(context, CTA_RECENT_TOAST_TIME, -1L);
            // 72 h is 259,200,000 ms. For example, a Cancel 48 hours ago gives a difference below
            // this value, so the method returns false.
            if ((System.currentTimeMillis() - mRecentCtaToastTime) < 72 * 60 * 60 * 1000L) {
                LogUtils.d(TAG, "checkCtaControl : show time interval moore than 72hours, return");
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns true when any one of the three settings checks is off, which is the negation of the
     * first gate in checkCtaControl. Count and time are not considered.
     */
    public static boolean isConfirmCta(Context mContext) {
        if (mContext == null) {
            return false;
        }
        return !Settings.isAlertNetworkOn(mContext)
                || !Settings.isAlertLocalCta(mContext)
                || !MiuiUtils.isMIUIV8Above();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Stored after super so that later repositioning can reuse the parent and the offsets.
        this.mParent = parent;
        this.mPopX = x;
        this.mPopY = y;
    }

    public void showAtLocation(View parent, int x, int y) {
        boolean isFullScreen = AppUtils.isFullScreen(mContext, null);
        // Full screen anchors the popup at the bottom right; otherwise it is stretched
        // horizontally along the bottom.
        showAtLocation(parent, isFullScreen ? Gravity.RIGHT | Gravity.BOTTOM : Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, x, y);
    }

    /**
     * Unlike onShow and onHide, this also shows a popup that is not currently showing, as long as
     * it was shown once before (mParent is set) and is still allowed.
     */
    public void onConfigurationChanged(boolean isFullScreen) {
        if (mParent != null && !isActivityDestroyed() && !mIsPopUserClicked && CtaPopupWindow.checkCtaControl(mContext)) {
            if (isShowing()) {
                dismiss();
            }
            showAtLocation(mParent, isFullScreen ? Gravity.RIGHT | Gravity.BOTTOM : Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, mPopX, mPopY);
        }
    }

    public interface onClickListener {
        void onPositivePressed();

        void onNegativePressed();
    }
}
