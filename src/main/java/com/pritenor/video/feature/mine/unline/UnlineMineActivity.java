/*
 * Local-mode personal-center activity. It switches to the main online screen whenever the online
 * server is on. At startup initFindViews finds the loading view and calls runAction. runAction
 * shows the user declaration if it has not been accepted, then moves to the permission step.
 * grantPermission either finishes setup or requests permissions with code 1; the permission result
 * and activity-result callbacks both lead back to it. Back-key presses are always consumed here
 * and handled as a double-press exit.
 */
package com.pritenor.video.feature.mine.unline;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.core.ext.CoreFragmentActivity;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.PermissionUtils;
import com.pritenor.video.framework.utils.ToastUtils;

public class UnlineMineActivity extends CoreFragmentActivity {

    private UILoadingView vUILoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unline_activity_mine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so enabling the online server elsewhere hands over to the main
        // link, without splash, when this screen returns.
        if (Settings.isOnlineServerOn(this)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_splash", false);
            String host = VEntitys.createLinkHost("Main");
            VUtils.getInstance().openLink(this, host, null, bundle, "Launcher", 0);
        }

    }

    @Override
    protected void initBase() {
        MiuiUtils.setStatusBarDarkMode(this, true);
    }

    @Override
    public void onUIRefresh(String type, int status, Object extras) {

    }

    @Override
    public void runAction(String action, int intParams, Object objParams) {
        if (VApplication.isUserDeclarationAccepted()) {
            grantPermission();
        } else {
            // The splash covers the screen while the declaration is pending; vUILoadingView is set
            // in initFindViews before it calls runAction.
            vUILoadingView.showSplash(null);
            // The in-app agreement dialog is shown only when MIUI declaration is unsupported or
            // showDeclare returns false.
            if (!(MiuiUtils.isSupportMiuiDeclare(mContext) && MiuiUtils.showDeclare(this))) {
                CoreDialogUtils.showUserAgree(mContext, R.string.v_clause_title, R.string.v_clause_info_one, R.string.v_clause_info_two, R.string.v_clause_tip,
                        view -> {
                            CoreDialogUtils.dismiss(mContext);
                            VApplication.setUserDeclarationAcceptedOrOnce(true);
                            grantPermission();
                        }, view -> {
                            CoreDialogUtils.dismiss(mContext);
                            finish();
                        }, false);
            }
        }
    }


    /**
     * The setup finishes only once every permission is granted; request code 1 is also handled in
     * onActivityResult by calling this method again.
     */
    private void grantPermission() {
        if (PermissionUtils.isAllPermissionGrant(this)) {
            VApplication.initPermissionModule();
            vUILoadingView.hideAll();
        } else {
            PermissionUtils.requestAllPermissions(this, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first runnable runs on a grant and does the same setup as grantPermission; the
        // second calls grantPermission again, which requests the permissions again.
        PermissionUtils.onRequestPermissionsResult(this, new Runnable() {
            @Override
            public void run() {
                VApplication.initPermissionModule();
                vUILoadingView.hideAll();
            }
        }, new Runnable() {
            @Override
            public void run() {
                grantPermission();
            }
        }, requestCode, permissions, grantResults);
    }

    @Override
    public void initFindViews() {
        vUILoadingView = findViewById(R.id.ui_loadingview);
        // runAction ignores its arguments, so the placeholders carry no meaning.
        runAction("", 0, null);
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 短时间内再次按返回键退出应用
            if (EventUtils.isTimeInterval(2500)) {
                VUtils.getInstance().exitApp();
            } else {
                ToastUtils.getInstance().showToast(R.string.t_exit_app);
            }
            // Back is always consumed, so super.onKeyDown never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                grantPermission();
                break;
            // This result is acted on only when MIUI CTA is in use: resultCode 1 accepts the
            // declaration and continues, 0 closes the activity, and any other code is ignored.
            case 999:
                if (MiuiUtils.isUseMiuiCta()) {
                    if (1 == resultCode) {
                        VApplication.setUserDeclarationAcceptedOrOnce(true);
                        grantPermission();
                    } else if (resultCode == 0) {
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public String getPageName() {
        return "个人中心V2Activity(本地模式)";
    }
}
