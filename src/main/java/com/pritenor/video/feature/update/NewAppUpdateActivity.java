/*
 * Shows the app-update dialog and drives it through an AppUpdateData helper that initViewsValue
 * creates and every other method reads through mData. The launching intent's run_action extra
 * picks the step runAction performs: it either checks the version, or hands a downloaded APK to
 * background or notification install and closes. onUIRefresh reads the resulting AppUpdateEntity
 * and wires the close icon and the update button to click listeners chosen by update type.
 * isCanBack gates the back key. A skipped version and its skip time are kept in VPreference, so
 * later auto_finish launches can close silently for seven days.
 */
package com.pritenor.video.feature.update;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VPreference;
import com.pritenor.video.VUtils;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.entity.AppUpdateEntity;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class NewAppUpdateActivity extends CoreOnlineFragmentActivity {


    /**
     * Values for the run_action intent extra; runAction matches each of them.
     */
    public static final String ACTION_AUTO_INSTALL = "ACTION_AUTO_INSTALL";
    public static final String ACTION_NOTIFY_INSTALL = "ACTION_NOTIFY_INSTALL";
    public static final String ACTION_ON_UIREFRESH = "ACTION_ON_UIREFRESH";
    private TextView mTvContent;
    private TextView mTvTitle;
    private TextView mTvTitleVersion;
    private Button mBtnUpdate;
    private ImageView mIvClose;
    /**
     * 标记用户能否退出app 比如app下载时
     */
    private boolean isCanBack;


    /**
     * Created in initViewsValue and kept on later calls. runAction, onUIRefresh, onDestroy and all
     * three click listeners dereference it, so they depend on initViewsValue having run first.
     */
    private AppUpdateData mData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation ids turn off the enter transition; finish does the same for the exit
        // transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_new_app_update);

    }

    @Override

    protected boolean isCanFocus() {
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mData.stopData();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initBase() {
    }

    @Override
    public void runAction(String action, int code, Object entity) {
        // While a download is running, the page only shows a toast and closes. Otherwise back is
        // allowed until a version result is drawn, because onUIRefresh clears isCanBack again.
        if ("com.pritenor.video.KEY_APP_VERSION".equals(action)) {
            if (mData.getAppUpdateEntity().isDownloading()) {//表示 正在下载 不能去做任何操作
                ToastUtils.getInstance().showToast(R.string.t_downloading_new_version);//提示当前正在下载
                finish();
            } else {
                isCanBack = true;//其他时候 可以返回
                mData.runAppUpdateVersion();
            }
        } else if (ACTION_AUTO_INSTALL.equals(action)) {
            // The two install actions differ only in the mode string passed to runInstallApk; the
            // page closes right after in both cases.
            mData.runInstallApk("INSTALL_BACKGROUND");
            finish();
        } else if (ACTION_NOTIFY_INSTALL.equals(action)) {
            mData.runInstallApk("INSTALL_NOTIFY");
            finish();
        } else if (ACTION_ON_UIREFRESH.equals(action)) {
            // Redraws from the entity already held in mData without starting a new version check.
            onUIRefresh("com.pritenor.video.KEY_APP_VERSION", 0, null);
        }
    }

    @Override
    public void initFindViews() {
        mTvContent = (TextView) findViewById(R.id.tv_content_update);
        mTvTitle = (TextView) findViewById(R.id.tv_title_update);
        mTvTitleVersion = (TextView) findViewById(R.id.tv_title_version);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mBtnUpdate = (Button) findViewById(R.id.btn_update_now);
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setTranslucentStatus(mContext, true);
        if (mData == null) {
            mData = new AppUpdateData(mContext, this, getIntent());
        }
        // Reads the run_action extra, passing KEY_APP_VERSION as the fallback argument to
        // TxtUtils.isEmpty.
        String action = TxtUtils.isEmpty(getIntent().getStringExtra("run_action"), "com.pritenor.video.KEY_APP_VERSION");
        runAction(action, 0, null);
    }

    @Override
    public void initViewsEvent() {
        // Lets long release notes scroll inside the content TextView.
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onUIRefresh(String action, int code, Object entity) {
        // Drops refreshes that arrive after the context is gone or the page is destroyed, so dead
        // views are never touched.
        if (mContext == null || isDestroy()) {
            return;
        }
        if ("com.pritenor.video.KEY_APP_VERSION".equals(action)) {
            //正常流程 不可以直接退出
            isCanBack = false;//不可以退出
            AppUpdateEntity data = mData.getAppUpdateEntity();
            // Reports the shown dialog with its update type and current version name, flagged as
            // not silent.
            MiDevUtils.addStatistics("v2_user", "appupdate", MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", data.getUpdateType()), MiDevUtils.getParams("version_code", data.getCurrentVersionName()), MiDevUtils.getParams("silence", false)));
            // Type 1 only offers update or exiting the app. Types 2 and 3 offer update or skip.
            // Any other value means there is no newer version.
            switch (data.getUpdateType()) {
                case 1://强制更新
                    mIvClose.setOnClickListener(eExitApp);
                    mBtnUpdate.setOnClickListener(eUpdate);
                    break;
                case 2://提示更新
                    //判断是否 静默后台静默启动
                    if (getIntent().getBooleanExtra("auto_finish", false)) {
                        if (isSkipThisTime(data)) {
                            finish();
                            return;
                        }
                    }
                    mIvClose.setOnClickListener(eSkipUpdate);
                    mBtnUpdate.setOnClickListener(eUpdate);
                    break;
                case 3://静默更新
                    if (getIntent().getBooleanExtra("auto_finish", false)) {
                        if (isSkipThisTime(data)) {
                            finish();
                            return;
                        }
                    }
                    mIvClose.setOnClickListener(eSkipUpdate);
                    mBtnUpdate.setOnClickListener(eUpdate);
                    break;
                default://最新版本
                {
                    // An auto_finish launch with nothing to update returns RESULT_OK to the caller
                    // and closes without showing the dialog.
                    if (getIntent().getBooleanExtra("auto_finish", false)) {
                        setResult(Activity.RESULT_OK);
                        finish();
                        return;
                    }
                    mTvTitle.setText(R.string.t_no_new_version);
                    View.OnClickListener click = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    };
                    mBtnUpdate.setText(mContext.getResources().getText(R.string.v_ok));
                    mBtnUpdate.setOnClickListener(click);
                    mIvClose.setOnClickListener(click);
                }
                break;
            }
            // Content and version text are filled for every case that did not return early,
            // including the no-update case.
            mTvContent.setText(data.getRecentChange());
            mTvTitleVersion.setText(data.getVersionCode());
        }

    }

    /**
     * Close action for type 1: logs a cancel click, closes this page, then exits the whole app
     * through VUtils.
     */
    private View.OnClickListener eExitApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MiDevUtils.addStatistics("v2_user", "appupdate_user", MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mData.getAppUpdateEntity().getUpdateType()), MiDevUtils.getParams("version_code", mData.getAppUpdateEntity().getCurrentVersionName()), MiDevUtils.getParams("click", "CLICK_CANCEL")));

            finish();
            VUtils.getInstance().exitApp();
        }
    };
    private View.OnClickListener eUpdate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MiDevUtils.addStatistics("v2_user", "appupdate_user", MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mData.getAppUpdateEntity().getUpdateType()), MiDevUtils.getParams("version_code", mData.getAppUpdateEntity().getCurrentVersionName()), MiDevUtils.getParams("click", "CLICK_UPDATE")));

            // Marks the download for install when it completes. A true result from runDownloadApp
            // is answered with a downloading toast.
            mData.getAppUpdateEntity().setInstallNow(true);
            if (mData.runDownloadApp()) {
                ToastUtils.getInstance().showToast(R.string.t_downloading_new_version);
            }
            //强制更新不能关闭
            switch (mData.getAppUpdateEntity().getUpdateType()) {
                // Type 1 keeps the dialog open after the click; every other type closes it.
                case 1:
                    break;
                default://其他情况 可以选择跳过
                    finish();
                    break;
            }
        }
    };
    private View.OnClickListener eSkipUpdate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //差异化 上报数据
            if (3 == mData.getAppUpdateEntity().getUpdateType()) {//只有静默更新才可以点击背景后台下载
                // Type 3 turns the skip into a background download: if none is running, one is
                // started with installNow cleared.
                MiDevUtils.addStatistics("v2_user", "appupdate_user", MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mData.getAppUpdateEntity().getUpdateType()), MiDevUtils.getParams("version_code", mData.getAppUpdateEntity().getCurrentVersionName()), MiDevUtils.getParams("click", "CLICK_BACKGROUND")));

                if (!mData.getAppUpdateEntity().isDownloading()) {//表示当前 没有 任务 则自己发起一次
                    mData.getAppUpdateEntity().setInstallNow(false);
                    mData.runDownloadApp();
                }
            } else//其他情况则是  取消
            {
                MiDevUtils.addStatistics("v2_user", "appupdate_user", MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mData.getAppUpdateEntity().getUpdateType()), MiDevUtils.getParams("version_code", mData.getAppUpdateEntity().getCurrentVersionName()), MiDevUtils.getParams("click", "CLICK_CANCEL")));

            }
            // isSkipThisTime reads both of these values. Saving them on every skip starts a new
            // seven-day window for this version.
            VPreference.getInstance().setAppUpdateVersion(mData.getAppUpdateEntity().getVersionCode());//记录最新版本
            VPreference.getInstance().setAppUpdateSkiptime(System.currentTimeMillis()); //记录跳过时间
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while isCanBack is false, for example once onUIRefresh has drawn a
        // version result; other keys pass through.
        if ((KeyEvent.KEYCODE_BACK == keyCode)) {
            if (!isCanBack) {//不能退出
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断当前选择此版本 是否是跳过本次
     */
    private boolean isSkipThisTime(AppUpdateEntity dataModel) {
        // Returns true only when the saved version equals this entity's version and the skip is
        // under seven days old. 7*24*60*60*1000 is 604800000 ms, which still fits in an int. A
        // skip saved three days ago (259200000 ms back) is newer than now minus 604800000, so it
        // returns true.
        if (EntityUtils.isNotNull(dataModel) &&
                TxtUtils.equals(dataModel.getVersionCode(), VPreference.getInstance().getAppUpdateVersion()) &&
                VPreference.getInstance().getAppUpdateSkiptime() > System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    @Override
    public String getPageName() {
        return "版本升级页面V2";
    }
}
