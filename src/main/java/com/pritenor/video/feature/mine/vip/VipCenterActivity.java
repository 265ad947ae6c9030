/*
 * Member-center screen that closes itself when no account is signed in and hosts the membership
 * fragment found in its container. It offers two text links, one to the purchase-record page and
 * one to a members' feed channel, both opened through VUtils.openLink. Activity results are passed
 * on to the hosted fragment, which handles purchase results itself.
 */
package com.pritenor.video.feature.mine.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.CCodes;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;

/**
 * 会员中心页面
 */
public class VipCenterActivity extends CoreOnlineFragmentActivity {
    private static final String TAG = "VipCenterActivity";
    private TextView vPurchaseRecord;
    private UITitleSwitcherBar mVUITitleSwitcherBar;
    private Fragment mFragment;
    private TextView vGoToCinema;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        // Reports this page to UITracker as soon as it is created.
        UITracker.tracePage(this);
    }


    @Override
    protected void initBase() {
        // With no account from UserManager, the screen is finished at once instead of being shown.
        if (UserManager.getInstance().getAccount(this) == null) {
            finish();
        }
    }


    public static Intent createIntent(Context context) {
        return new Intent(context, VipCenterActivity.class);
    }

    @Override
    public void initFindViews() {
        mVUITitleSwitcherBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
        vPurchaseRecord = (TextView) findViewById(R.id.ui_purchase_record);
        vGoToCinema = (TextView) findViewById(R.id.v_goto_cinema);
        mFragmentManager = getSupportFragmentManager();
        // The fragment is looked up once here; if none is in the container, mFragment stays null
        // and results are not forwarded.
        mFragment = mFragmentManager.findFragmentById(R.id.vip_fragment_container);
    }


    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(this, true);
        // The back image closes the screen; the title bar shows the member-center title with its
        // bottom line turned off.
        mVUITitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setTitle(R.string.v_clubber_center, null)
                .setBottomLine(false);
    }


    @Override
    public void initViewsEvent() {
        vPurchaseRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //付费记录
                String linkHost = VEntitys.createLinkHost("PurchaseRecord");
                // The purchase-record page is reached through a link host built by VEntitys, so
                // openLink decides how it is opened.
                VUtils.getInstance().openLink(VipCenterActivity.this, linkHost, null, null, null, 0);
            }
        });

        vGoToCinema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //会员频道
                String linkHost = CCodes.SCHEME_FV + "://Feed?url=feed/op-video-pay-recom&title=会员频道";
                // The feed link carries the feed path and a title as query parameters on the app's
                // own scheme.
                VUtils.getInstance().openLink(VipCenterActivity.this, linkHost, null, null, null, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the activity first; forwarding them lets the fragment check the order
        // after a payment screen returns.
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUIRefresh(String action, int resultCode, Object obj) {

    }

    @Override
    public void runAction(String action, int arg1, Object obj) {

    }

    @Override
    public String getPageName() {
        return "会员中心V2";
    }
}
