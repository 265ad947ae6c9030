/*
 * Renders a user header with avatar, name and account name, or a not-logged-in placeholder when no
 * user is set. Every constructor chains to the three-argument one, which inflates the layout and
 * runs refresh. setUserInfo swaps the user and re-renders.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.framework.ui.UIImageView;

public class UIUserHeadView extends FrameLayout {
    private UIImageView mUserHeadIv;
    private TextView mUserHeadName;
    private TextView mUserHeadIdentity;
    private Context mContext;
    private View mContentView;
    private UserInfo mUserInfo;

    /**
     * Passing null switches the header back to the not-logged-in texts and the default avatar.
     */
    public void setUserInfo(UserInfo user) {
        mUserInfo = user;
        refresh();
    }

    public UIUserHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIUserHeadView(Context context) {
        this(context, null, 0);
    }

    public UIUserHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // With a null root the layout's own root layout params are ignored, and addView gives it
        // default FrameLayout params.
        mContentView = View.inflate(mContext, R.layout.ui_user_head, null);
        addView(mContentView);
        mUserHeadIv = mContentView.findViewById(R.id.ui_img);
        mUserHeadName = mContentView.findViewById(R.id.user_head_name);
        mUserHeadIdentity = mContentView.findViewById(R.id.user_head_identity);
        // mUserInfo is still null here, so the first render is always the not-logged-in state.
        refresh();
    }

    private void refresh() {
        if (mUserInfo == null) {
            showNotLogin();
        } else {
            showLogin();
        }
    }

    private void showLogin() {
        mUserHeadName.setText(mUserInfo.miUserName);
        mUserHeadIdentity.setText(UserManager.getInstance().getAccountName(mContext));
        fetchImage();
    }

    private void showNotLogin() {
        mUserHeadName.setText(R.string.v_not_login);
        mUserHeadIdentity.setText(R.string.v_click_to_login);
        fetchImage();
    }

    private void fetchImage() {
        // A logged-in user without an icon also gets the default avatar, since the check covers
        // both the user and the icon.
        if (mUserInfo != null && mUserInfo.miIcon != null) {
            mUserHeadIv.setImageBitmap(mUserInfo.miIcon);
        } else {
            mUserHeadIv.setImageResource(R.drawable.bg_user_no_head);
        }
    }


}
