/*
 * A list card that shows the user's avatar and name, with a VIP expiry time, an error line or a
 * hint line under them, or a placeholder when no user is logged in. initFindViews binds the views
 * and starts the card in the logged-out state. Afterwards, updateView fills the avatar and name,
 * while updateVipTime, setErrorText and setVipHintText choose which of the three text lines is
 * visible. updateVipTime sets mVipStatusNormal and setErrorText clears it. That flag and the login
 * state decide what a tap does: open the account page, open feedback carrying mOrderId, or request
 * a system login.
 */
package com.pritenor.video.feature.mine.vip.card;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIVipAccount extends UIRecyclerBase implements View.OnClickListener {

    private static final String TAG = "UIVipAccount";

    private View mAccountLayout;

    private ImageView mVipHead;
    private ImageView mVipFlag;
    private TextView mVipName;
    private TextView mVipTime;
    private TextView mErrorText;
    private TextView mVipHint;

    private String mOrderId;

    /**
     * Starts true, so a logged-in tap opens the account page until setErrorText is called.
     */
    private boolean mVipStatusNormal = true;

    public UIVipAccount(Context context, ViewGroup parent, int type) {
        super(context, parent, R.layout.ui_vip_account, type);
    }

    @Override
    public void initFindViews() {
        mAccountLayout = findViewById(R.id.vip_account_layout);

        mVipHead = findViewById(R.id.vip_head);
        mVipFlag = findViewById(R.id.vip_flag);
        mVipName = findViewById(R.id.vip_name);
        mVipTime = findViewById(R.id.vip_time);
        mErrorText = findViewById(R.id.error_hint);
        mVipHint = findViewById(R.id.tv_vip_hint);
        // Runs after every findViewById above, because initCardStatus writes to those views.
        initCardStatus();
    }

    @Override
    public void initViewsEvent() {
        mAccountLayout.setOnClickListener(this);
    }

    /**
     * An empty or null time only hides the time and the VIP flag; the status flag and the error
     * and hint lines are left as they were.
     */
    public void updateVipTime(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            mVipTime.setVisibility(View.GONE);
            mVipFlag.setVisibility(View.GONE);
        } else {
            mVipStatusNormal = true;
            mVipHint.setVisibility(View.GONE);
            mErrorText.setVisibility(View.GONE);
            mVipTime.setVisibility(View.VISIBLE);
            // The shown text is the expiry label from resources, then ": ", then timeString
            // exactly as passed.
            mVipTime.setText(mContext.getResources().getString(R.string.vip_expirt_time) + ": " + timeString);
            mVipFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null userInfo or a logged-out user resets the card. The logged-in branch changes only the
     * avatar and name, never the time, flag or error lines.
     */
    public void updateView(UserInfo userInfo) {
        if (null == userInfo) {
            initCardStatus();
            return;
        }
        if (UserManager.getInstance().isLoginXiaomiAccount()) {
            if (userInfo.miIcon != null) {
                mVipHead.setImageBitmap(userInfo.miIcon);
            } else {
                mVipHead.setImageResource(R.drawable.bg_user_no_head);
            }
            mVipName.setText(userInfo.miUserName);
        } else {
            initCardStatus();
        }
    }

    /**
     * Shows only the hint line under the name. It does not reset mVipStatusNormal.
     */
    private void initCardStatus() {
        mVipHead.setImageResource(R.drawable.bg_user_no_head);
        mVipFlag.setVisibility(View.GONE);
        mVipName.setText(R.string.v_not_login);
        mVipTime.setVisibility(View.GONE);
        mErrorText.setVisibility(View.GONE);
        mVipHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIRefresh(String message, int flags, Object extra) {

    }

    /**
     * Until updateVipTime shows a time again, taps on a logged-in card open feedback instead of
     * the account page.
     */
    public void setErrorText(int errorHint) {
        mVipStatusNormal = false;
        mVipTime.setVisibility(View.GONE);
        mVipHint.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
        mErrorText.setText(mContext.getResources().getString(errorHint));
    }

    /**
     * Takes a string resource id. It leaves mVipStatusNormal and the VIP flag unchanged.
     */
    public void setVipHintText(int hint) {
        mVipTime.setVisibility(View.GONE);
        mErrorText.setVisibility(View.GONE);
        mVipHint.setVisibility(View.VISIBLE);
        mVipHint.setText(hint);
    }

    /**
     * Expects a View visibility constant such as View.GONE.
     */
    public void setErrorHintVisibility(int visibility) {
        mErrorText.setVisibility(visibility);
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    @Override
    public void onClick(View v) {
        if (v == mAccountLayout) {
            if (UserManager.getInstance().isLoginXiaomiAccount()) {
                if (mVipStatusNormal) {
                    UserManager.getInstance().startAccountActivity(mContext);
                } else {
                    // VIP status error: open feedback with the order id attached
                    Bundle bundle = new Bundle();
                    // If setOrderId was never called, the key holds null and String.valueOf puts
                    // the text "null" into the hint.
                    bundle.putString("ORDER_ID", mOrderId);
                    bundle.putString("VIP_HINT", mContext.getString(R.string.vip_feedback_hint,String.valueOf(mOrderId)));
                    VUtils.getInstance().openLink(mContext, "fv://UserFeedback?vip_feed_back=1&1=3", null,
                            bundle, null, 2019);
                }
            } else {
                // requestSystemLogin needs an Activity, so with any other context the tap is only
                // logged.
                if (mContext instanceof Activity) {
                    UserManager.getInstance().requestSystemLogin((Activity) mContext, null);
                } else {
                    Log.d(TAG, "create: context not instanceof Activity");
                }
            }
        }
    }

}
