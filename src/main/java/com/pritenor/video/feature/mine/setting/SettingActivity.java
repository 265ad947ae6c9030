/*
 * Hosts the general settings page: it adds a SettingFragment built from the intent extras, gates
 * use on the user declaration and runtime permissions, and on back may relaunch the app at a new
 * entry. The online-service value seen at setup is kept across recreation and compared on back; if
 * it changed, DataUtils.runUIFinish runs and a link opens Main without splash or UnlineServer. An
 * intent whose data equals launch_by_group_settings makes back finish instead. checkClause runs at
 * setup and on each new intent, and its outcomes return through onRequestPermissionsResult and
 * onActivityResult.
 */
package com.pritenor.video.feature.mine.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.PermissionUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;

public class SettingActivity extends CoreOnlineAppCompatActivity {

    /**
     * Bundle key for mOriginalOnLineServiceValue, so the comparison in onBackPressed survives
     * activity recreation.
     */
    private static final String ONLINE_SERVICE = "ONLINE_SERVICE";
    /**
     * Compared with the whole intent data string in handleIntent, not with a part of the URI.
     */
    private static final String FROM_GROUP_SETTINGS = "launch_by_group_settings";


    private UITitleSwitcherBar vUITitleSwitcherBar;
    private SettingFragment mFragment;


    private boolean mOriginalOnLineServiceValue;  //在线服务选择中的初始值

    private boolean isFromGroupSettings = false;  //是否来自群组设定页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so checkClause and handleIntent read the new intent, not the one
        // that started the activity.
        setIntent(intent);
        checkClause();
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the default back handling has already run before any relaunch link
        // is opened.
        super.onBackPressed();
        if (isFromGroupSettings) {
            finish();
        } else if (mOriginalOnLineServiceValue != Settings.isOnlineServerOn(this)) {
            DataUtils.getInstance().runUIFinish();
            if (Settings.isOnlineServerOn(this)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_splash", false);
                VUtils.getInstance().openLink(this, VEntitys.createLinkHost("Main"), null, bundle, "Launcher", 0);
            } else {
                VUtils.getInstance().openHostLink(this, "UnlineServer", null, "Launcher", 0);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
        } else {
            MiuiUtils.setStatusBarDarkMode(mContext, false);
        }
        Intent intent = new Intent();
        intent.setAction("onMultiWindowModeChanged");
        intent.putExtra("isInMultiWindowMode", isInMultiWindowMode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ONLINE_SERVICE, mOriginalOnLineServiceValue);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the value recorded at first setup, so a change made before recreation still
        // counts on back.
        mOriginalOnLineServiceValue = savedInstanceState.getBoolean(ONLINE_SERVICE);
    }

    @Override
    protected void initBase() {
        super.initBase();
        if (AppUtils.isInMultiWindowMode(this)) {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
        } else {
            MiuiUtils.setStatusBarDarkMode(mContext, false);
        }
    }

    @Override
    public void initFindViews() {
        vUITitleSwitcherBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
        int titleRes = R.string.v_setting;
        // Launched with the action miui.intent.action.APP_SETTINGS, the title shows app_name
        // instead of v_setting.
        if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("miui.intent.action.APP_SETTINGS")) {
            titleRes = R.string.app_name;
        }
        vUITitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray, null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                })
                .setTitle(titleRes, null);
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(mContext, true);
        mFragment = new SettingFragment();
        // The launch extras become the fragment's arguments; getExtras can return null, leaving
        // the fragment without arguments.
        mFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.v_fragment_layout, mFragment).commit();
        // Baseline for onBackPressed, read before the user can change anything on this page.
        mOriginalOnLineServiceValue = Settings.isOnlineServerOn(this);
        checkClause();
    }

    /**
     * An accepted declaration goes straight to permissions. Otherwise the dialog is shown unless
     * MiuiUtils reports declaration support and showDeclare returns true; a declaration result is
     * then handled by the 999 branch of onActivityResult.
     */
    private void checkClause() {
        if (VApplication.isUserDeclarationAccepted()) {
            grantPermission();
        } else {
            if (!MiuiUtils.isSupportMiuiDeclare(mContext) || !MiuiUtils.showDeclare(this)) {
                CoreDialogUtils.showUserAgree(mContext, R.string.v_clause_title, R.string.v_clause_info_one,
                        R.string.v_clause_info_two, R.string.v_clause_tip,
                        v -> {
                            // Accepting records the declaration, starts statistics with the
                            // application and moves on to permissions; rejecting closes the dialog
                            // and finishes the activity.
                            CoreDialogUtils.dismiss(mContext);
                            VApplication.setUserDeclarationAcceptedOrOnce(true);
                            UIStatistics.init(VApplication.getApplication());
                            grantPermission();
                        },
                        v -> {
                            CoreDialogUtils.dismiss(mContext);
                            finish();
                        },
                        false);
            }
        }
        // Either way the intent is read, which sets isFromGroupSettings.
        handleIntent(getIntent());
    }

    /**
     * Initializes the permission module only when every permission is granted; otherwise it
     * requests them all with request code 1.
     */
    private void grantPermission() {
        if (PermissionUtils.isAllPermissionGrant(this)) {
            VApplication.initPermissionModule();
        } else {
            PermissionUtils.requestAllPermissions(this, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first Runnable initializes the permission module; the second calls grantPermission
        // again, which re-checks and may request once more.
        PermissionUtils.onRequestPermissionsResult(this, new Runnable() {
            @Override
            public void run() {
                VApplication.initPermissionModule();
            }
        }, new Runnable() {
            @Override
            public void run() {
                grantPermission();
            }
        }, requestCode, permissions, grantResults);
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void onUIRefresh(String pAction, int pEventId, Object pObj) {

    }

    @Override
    public void runAction(String pAction, int pFrom, Object pObj) {

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public String getAlias() {
        return "setting";
    }

    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        // Any other data, including none, resets the flag to false, so a new intent without the
        // marker brings back the online-service check on back.
        if (data != null && TextUtils.equals(data.toString(), FROM_GROUP_SETTINGS)) {
            isFromGroupSettings = true;
        } else {
            isFromGroupSettings = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Code 1 is the request code grantPermission passes to requestAllPermissions; an
                // activity result for it re-runs the permission check.
                grantPermission();
                break;
            case 999:
                // result of the MIUI CTA declaration: 1 accepted, 0 rejected
                if (MiuiUtils.isUseMiuiCta()) {
                    // Result codes other than 1 or 0 leave the activity as it is.
                    if (1 == resultCode) {
                        VApplication.setUserDeclarationAcceptedOrOnce(true);
                        grantPermission();
                    } else if (0 == resultCode) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }
}
