/*
 * Shows the signed-in user's name and avatar at the top of a feed, with a message entry and an
 * unread badge. On ACTION_SET_VALUE it either asks the saved account type to check the stored
 * session, which reports through callback, or draws the account state at once. A tap on the layout
 * logs a click and then starts login or opens the account screen. The callback stores the returned
 * user, redraws, and forwards to the listener from setLoginCallback, which onDestroy clears.
 */
package com.pritenor.video.core.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.account.AccountTypeContans;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.account.AccountActivity;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.account.LoginDialogUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.impl.IAccountAction;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.ViewUtils;

public class UICardAccountBar extends UIRecyclerBase implements View.OnClickListener{

    private static final String TAG = "UICardAccountBar";

    private UIImageView vUIIcon;
    private TextView vTitle;
    private ImageView message;
    private TextView mTvMessage;
    private View mLayoutMessage;

    private ViewGroup vLayout;
    private ImageView vArrow;
    private UserInfo mUserInfo;
    /**
     * Outer listener, notified only after this card has updated itself.
     */
    private AccountFactory.IAccountResultCallback mIAccountResultCallback;

    /**
     * Account handler from AccountFactory, replaced on each session check or login.
     */
    private IAccountAction iAccountAction;

    public UICardAccountBar(Context context, ViewGroup parentView, int pos) {
        super(context, parentView, R.layout.ui_card_accountbar, pos);

    }

    @Override
    public void initFindViews() {
        vLayout = (ViewGroup) findViewById(R.id.v_layout);
        vUIIcon = (UIImageView) findViewById(R.id.ui_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        message = (ImageView) findViewById(R.id.iv_message);
        mLayoutMessage = findViewById(R.id.v_message);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    public void initViewsValue() {
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_MEDIUM);
    }

    @Override
    public void initViewsEvent() {
        super.initViewsEvent();
        mLayoutMessage.setOnClickListener(this);
    }

    @Override
    public void onUIRefresh(String action, int arg, Object obj) {

        if ("ACTION_SET_VALUE".equals(action)) {

            if (obj instanceof FeedRowEntity) {
                // When both isForMiUi and IS_MIUI_SYSTEM are set, the state is drawn first, and
                // the session check below may draw it again.
                if (AppMagicConfig.isForMiUi && AppConfig.IS_MIUI_SYSTEM) {
                    showAccount();
                }
                // A saved session with no user loaded yet starts a check of that account type, and
                // the result arrives in callback. With no session, or with a user already set, the
                // state is drawn directly. A saved auth type of -1 skips both the check and the
                // draw.
                if (!TxtUtils.isEmpty(UserManager.getInstance().getSavedSession()) && mUserInfo == null) {
                    if (UserManager.getInstance().getSavedAuthType() != -1) {
                        iAccountAction = new AccountFactory().create(mContext, AccountTypeContans.getType(UserManager.getInstance().getSavedAuthType()));
                        iAccountAction.checkUserInfo(mContext, callback);
                    }
                } else {
                    showAccount();
                }
                vLayout.setOnClickListener(eClick);
            }
        }
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tap is counted before the branch.
            StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK,
                    CEntitys.getLinkEntity(CEntitys.createLinkHost("MiAccount", "op-mine")), null);
            // Without isForMiUi, a server login opens the account screen and otherwise the login
            // dialog shows; with it, login runs for the MI type and mContext must be an Activity
            // for the cast.
            if (!AppMagicConfig.isForMiUi) {
                if (UserManager.getInstance().isLoginServer()) {
                    Intent intent = new Intent(mContext, AccountActivity.class);
                    mContext.startActivity(intent);
                } else {
                    LoginDialogUtils.showLoginDialog(mContext, callback);
                }
            } else {
                iAccountAction = new AccountFactory().create(mContext, AccountTypeContans.Type.MI);
                // A null handler skips the login.
                if (iAccountAction != null) {
                    iAccountAction.login((Activity) mContext, callback);
                }
            }
        }
    };

    public void setUserInfo(UserInfo info) {
        mUserInfo = info;
        showAccount();
    }

    AccountFactory.IAccountResultCallback callback = new AccountFactory.IAccountResultCallback() {

        @Override
        public void onLoginSuccess(int type, UserInfo userInfo) {
            setUserInfo(userInfo);
            showAccount();
            if (mIAccountResultCallback != null) mIAccountResultCallback.onLoginSuccess(type, userInfo);
        }

        @Override
        public void onFailed(int type, int errorCode, String errMsg) {
            // On failure the dialog views are reset and the user is cleared, so the card falls
            // back to the default head with an empty name or the not-logged-in text.
            Log.d(TAG, "onFailed: msg = " + errMsg);
            LoginDialogUtils.resetViewStatus();
            setUserInfo(null);
            showAccount();
            if (mIAccountResultCallback != null) mIAccountResultCallback.onFailed(type, errorCode, errMsg);
        }
    };

    private void showAccount() {
        // Logged in means the isForMiUi flag with a logged-in system account, or any saved auth
        // type other than -1. When logged in with no user loaded yet, the default head and an
        // empty name show; a user without an icon bitmap shows the no-head image.
        if ((UserManager.getInstance().isLoginXiaomiAccount() && AppMagicConfig.isForMiUi) || UserManager.getInstance().getSavedAuthType() != -1) {
            if (mUserInfo == null) {
                vUIIcon.setImageResource(R.drawable.bg_user_head);
                vTitle.setText("");
            } else {
                vTitle.setText(mUserInfo.miUserName);
                if (mUserInfo.miIcon == null) {
                    vUIIcon.setImageResource(R.drawable.bg_user_no_head);
                } else {
                    vUIIcon.setImageBitmap(mUserInfo.miIcon);
                }
            }
        } else {
            // Not logged in: default head and the not-logged-in text.
            vUIIcon.setImageResource(R.drawable.bg_user_head);
            vTitle.setText(R.string.v_not_login);
        }

    }

    public void setBackgroundColor(String color) {
        // Parses the color string and passes it to the int overload, which colors the root view.
        setBackgroundColor(ViewUtils.parseColor(color));
    }

    public void setBackgroundColor(int color) {
        vView.setBackgroundColor(color);
    }

    /**
     * Dark mode uses black text and light mode white; the null checks let this run before the
     * views exist.
     */
    public void setDarkMode(boolean dark) {
        if (dark) {
            if (vTitle != null)
                vTitle.setTextColor(mContext.getResources().getColor(R.color.c_black));
            if (vArrow != null)
                vArrow.setImageResource(R.drawable.ic_arrow_v11_b);
        } else {
            if (vTitle != null)
                vTitle.setTextColor(mContext.getResources().getColor(R.color.c_white));
            if (vArrow != null)
                vArrow.setImageResource(R.drawable.ic_arrow_v11_w);
        }
    }


    public void setLoginCallback(AccountFactory.IAccountResultCallback callback) {
        mIAccountResultCallback = callback;
    }

    public void onDestroy() {
        mIAccountResultCallback = null;
    }

    /**
     * The null check lets this run before initFindViews has found the icon.
     */
    public void setIconDark(boolean iconDark) {
        if (!iconDark) {
            if (message != null)
                message.setImageResource(R.drawable.ic_mine_message);
        } else {
            if (message != null)
                message.setImageResource(R.drawable.ic_mine_message_w);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the message entry uses this listener, wired in initViewsEvent.
        if (view.getId() == R.id.v_message) {
            CUtils.getInstance().openLink(mContext, CEntitys.createLinkHost("MessageCenter", "op-mine"), null, null, null, 0);
        }
    }

    public void setMessageCount(int count) {
        // With the unread setting off, the badge stays hidden whatever the count.
        if (!CPreference.getInstance().getMessageCenterUnreadSetting()) {
            mTvMessage.setVisibility(View.GONE);
            return;
        }

        if (count < 1) {
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
            String text;
            // Counts from 1 to 99 show as they are, 100 or more shows 99+ (250 becomes 99+), and
            // zero or a negative count hides the badge.
            if (count < 100) {
                text = count+"";
            } else {
                text = "99+";
            }
            mTvMessage.setText(text);
        }
    }
}
