/*
 * Shows the account page: a title bar that closes the page, two rows that open the user agreement
 * and the privacy page, and a logout row. One shared listener, eClick, tells the rows apart by
 * comparing the clicked view with the view fields. So initFindViews must have filled those fields
 * before initViewsEvent attaches the listener. The agreement rows open internal addresses from
 * UserUriBuilder through goH5.
 */
package com.pritenor.video.core.feature.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.framework.utils.MiuiUtils;

public class AccountActivity extends CoreOnlineFragmentActivity {
    private static final String TAG = "AccountActivity";

    private View vTitleTop;
    private TextView vTitle;
    private TextView vUserAgreement;
    private TextView vPrivacyCondition;
    private TextView vLogout;

    private static final String BASE_HOST_URI = "file:///android_asset/html/";

    /**
     * Dispatches by view identity, so a click on any view not stored in these fields does nothing.
     */
    View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == vTitleTop) {
                finish();
            } else if (v == vUserAgreement) {
                goH5(UserUriBuilder.getEulaUrl());

            } else if (v == vPrivacyCondition) {
                goH5(UserUriBuilder.getPrivacyUrl());
            } else if (v == vLogout) {
                // Logout is handed to UserManager, and the page then closes because it no longer
                // has a signed-in account to show.
                UserManager.getInstance().logout();
                finish();
            }
        }
    };


    @Override
    protected void initBase() {
        MiuiUtils.setStatusBarDarkMode(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
    }

    /**
     * Actions are only logged, and this page reacts to none of them.
     */
    @Override
    public void runAction(String action, int value, Object object) {
        Log.d(TAG, "runAction: action = " + action);
    }


    @Override
    public void initFindViews() {
        vTitleTop = findViewById(R.id.title_top);
        vTitle = (TextView) findViewById(R.id.title_top_name);
        vUserAgreement = (TextView) findViewById(R.id.v_user_agreement);
        vPrivacyCondition = (TextView) findViewById(R.id.v_privacy_condition);
        vLogout = (TextView) findViewById(R.id.v_logout);
    }

    @Override
    public void initViewsValue() {
        // Runs after the views are found; vTitle is null before initFindViews.
        vTitle.setText(R.string.account_title);
        vTitle.setTextColor(getResources().getColor(R.color.c_black));
    }

    @Override
    public void initViewsEvent() {
        vTitleTop.setOnClickListener(eClick);
        vUserAgreement.setOnClickListener(eClick);
        vPrivacyCondition.setOnClickListener(eClick);
        vLogout.setOnClickListener(eClick);
    }

    // Opens the given uri inside this app's own package
    private void goH5(String url) {
        // Restricting the intent to this package means only this app's own components can resolve
        // the internal scheme address from UserUriBuilder. Without it, the system could offer
        // other apps that handle ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(mContext.getPackageName());
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
    }


    @Override
    public void onUIRefresh(String action, int i, Object o) {
        Log.d(TAG, "onUIRefresh: action = " + action);
    }

    @Override
    public String getPageName() {
        // No page name is reported for this screen.
        return null;
    }
}
