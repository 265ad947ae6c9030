/*
 * Checks a remote service for a newer app version, then either installs a verified cached APK or
 * downloads one, and drives the notifications, toasts and usage statistics around that. All
 * methods share one AppUpdateEntity, loaded from VEntitys by startData and written back after a
 * version check or a file reset. The interactive version request is kept in mCall, so stopData or
 * a repeat check can cancel it. A typical path is runAppUpdateVersion, then runDownloadApp, which
 * picks either the MIUI market bind-service route or a direct download whose progress and outcome
 * come back through eTask.
 */
package com.pritenor.video.feature.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.entity.AppUpdateEntity;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.ITaskListener;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.CipherUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NotificationUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;
import com.pritenor.video.utils.DownloadUtils;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

public class AppUpdateData extends CBaseData {
    private Call<AppUpdateEntity> mCall;
    private AppUpdateEntity mAppUpdateEntity;


    public AppUpdateData(Context context, IActivityListener listener, Intent intent) {
        super(context, listener, intent);
        // Loading the entity here means every run method can dereference mAppUpdateEntity without
        // its own setup step.
        startData();
    }

    public void startData() {
        mAppUpdateEntity = VEntitys.getAppUpdateEntity();
        // The installed version name stamped here is what the statistics calls later report under
        // version_code.
        mAppUpdateEntity.setCurrentVersionName(AppUtils.getAppVersionName(VApplication.getAppContext()));
    }

    public void stopData() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    public void runAppUpdateVersion() {
        // Cancels any check still in flight, so at most one interactive callback writes into the
        // shared entity.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        mCall = VideoApi.get().getAppUpdateVersion();
        mCall.enqueue(new HttpCallback<AppUpdateEntity>() {
            @Override
            protected void onSuccess(Call<AppUpdateEntity> call, Response<AppUpdateEntity> response) {
                // Server fields are copied one by one into the existing entity rather than
                // replacing it, so local state such as the file entity and the install flags
                // survives. A null body leaves the entity untouched.
                if (response.body() != null) {
                    AppUpdateEntity rc = response.body();
                    mAppUpdateEntity.setUpdateType(rc.getUpdateType());
                    mAppUpdateEntity.setVersionCode(rc.getVersionCode());
                    mAppUpdateEntity.setVersionName(rc.getVersionName());
                    mAppUpdateEntity.setReleaseDate(rc.getReleaseDate());
                    mAppUpdateEntity.setRecentChange(rc.getRecentChange());
                    mAppUpdateEntity.setApkUrl(rc.getApkUrl());
                    mAppUpdateEntity.setApkMD5(rc.getApkMD5());
                    mAppUpdateEntity.setMarketAppId(rc.getMarketAppId());
                    mAppUpdateEntity.setMarketPackageName(rc.getMarketPackageName());
                    mAppUpdateEntity.setMarketRef(rc.getMarketRef());
                    mAppUpdateEntity.setMarketUri(rc.getMarketUri());
                    mAppUpdateEntity.setMarketBindUri(rc.getMarketBindUri());
                    VEntitys.setAppUpdateEntity(mAppUpdateEntity);
                }
                // The listener is refreshed on success, on an empty body and on failure alike, so
                // the screen always hears back once per check.
                IActivityListener listener = getActivityListener();
                if (listener != null) {
                    listener.onUIRefresh("com.pritenor.video.KEY_APP_VERSION", 0, null);
                }
            }

            @Override
            protected void onFail(Call<AppUpdateEntity> call, HttpException e) {
                IActivityListener listener = getActivityListener();
                if (listener != null) {
                    listener.onUIRefresh("com.pritenor.video.KEY_APP_VERSION", 0, null);
                }
            }
        });
    }

    public boolean runDownloadApp() {
        // Needs a non-empty APK URL and an update type above zero; otherwise it returns false
        // without touching the file entity or starting anything.
        if (TxtUtils.isEmpty(mAppUpdateEntity.getApkUrl()) || mAppUpdateEntity.getUpdateType() <= 0) {
            return false;
        }
        resetFileEntity();
        return checkInstallEnvironment();
    }

    private void resetFileEntity() {
        // The MD5 here is of the URL string, not of file content. The same URL therefore always
        // yields the same FileEntity arguments, which lets checkApkExists find an APK cached by an
        // earlier run.
        String apkMD5 = CipherUtils.MD5(mAppUpdateEntity.getApkUrl());
        mAppUpdateEntity.setFileEntity(new FileEntity(mAppUpdateEntity.getApkUrl(),
                FrameworkConfig.getInstance().getApkPath(), apkMD5, ".apk", 0));
        VEntitys.setAppUpdateEntity(mAppUpdateEntity);
    }

    /**
     * Returns false only when an immediate install was launched. It returns true when a download
     * was started, and also when a verified APK is cached but isInstallNow is off, in which case
     * nothing happens.
     */
    private boolean checkInstallEnvironment() {
        if (checkMIUIMarket()) {
            downloadApk();
        } else {
            if (checkApkExists()) {
                if (mAppUpdateEntity.isInstallNow()){
                    runInstallApk("INSTALL");
                    return false;
                }
            } else {
                downloadApk();
            }
        }
        return true;
    }

    private boolean checkMIUIMarket() {
        Context context = VApplication.getAppContext();
        if (context == null) {
            return false;
        }
        // The market route needs both the silent-install flag and MIUI's forced-install setting;
        // with no application context it falls back to the direct-download route.
        return (mAppUpdateEntity.isSilentlyInstall()
                && MiuiUtils.isForceMMApkInstallEnabled(context));
    }

    private boolean checkApkExists() {
        // A cached file counts only if it exists and its content MD5 equals the server's apkMD5,
        // so a partial or corrupt file fails and is downloaded again.
        return (EntityUtils.isNotNull(mAppUpdateEntity.getFileEntity()) && FileUtils.existsFile(mAppUpdateEntity.getFileEntity().getFilePath())
                && TxtUtils.equals(mAppUpdateEntity.getApkMD5(), CipherUtils.MD5(new File(mAppUpdateEntity.getFileEntity().getFilePath()))));
    }

    private void downloadApk() {
        boolean isDowning;
        if (checkMIUIMarket()) {
            isDowning = DownloadUtils.getInstance().startDownloadWithBindService(mAppUpdateEntity.getMarketBindUri(),
                    mAppUpdateEntity.isInstallNow() ? mAppUpdateEntity.isSilentlyInstall() : true, true);
        } else {
            // The direct download streams through AppUpdateDownloadToDo and reports progress,
            // completion and errors to eTask.
            isDowning = DownloadUtils.getInstance().startDownloadApk(mAppUpdateEntity.getApkUrl(), eTask,
                    mAppUpdateEntity, new AppUpdateDownloadToDo());
        }
        // Records whether the download start was accepted; eTask's finish and error callbacks
        // clear it again.
        mAppUpdateEntity.setDownloading(isDowning);
        MiDevUtils.addStatistics("v2_user", "appupdate_download",
                MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mAppUpdateEntity.getUpdateType()),
                        MiDevUtils.getParams("version_code", mAppUpdateEntity.getCurrentVersionName()), MiDevUtils.getParams("download_state", "DOWNLAOD"),
                        MiDevUtils.getParams("silence", mAppUpdateEntity.isSilentlyInstall())));
    }

    public void runInstallApk(String pState) {
        if (EntityUtils.isNotNull(mAppUpdateEntity)) {
            MiDevUtils.addStatistics("v2_user", "appupdate_install",
                    MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mAppUpdateEntity.getUpdateType()),
                            MiDevUtils.getParams("version_code", mAppUpdateEntity.getCurrentVersionName()), MiDevUtils.getParams("install_state", TxtUtils.isEmpty(pState, "INSTALL")),
                            MiDevUtils.getParams("silence", mAppUpdateEntity.isSilentlyInstall())));
            if (checkMIUIMarket()) {
                // On the market route the install is handed back to the bind service with both
                // flags true, and no local file is checked.
                DownloadUtils.getInstance().startDownloadWithBindService(mAppUpdateEntity.getMarketBindUri(), true, true);
            } else {
                // Both local paths require a verified cached APK and an application context and
                // quietly return without either. Silent mode calls installApk, while the user path
                // calls installApkByUser.
                if (mAppUpdateEntity.isSilentlyInstall()) {
                    if (!checkApkExists()) {
                        return;
                    }
                    Context context = VApplication.getAppContext();
                    if (context == null) {
                        return;
                    }
                    AppUtils.installApk(context, mAppUpdateEntity.getFileEntity().getFilePath());
                } else if (checkApkExists()) {
                    Context context = VApplication.getAppContext();
                    if (context == null) {
                        return;
                    }
                    AppUtils.installApkByUser(context, mAppUpdateEntity.getFileEntity().getFilePath());
                }
            }
        }
    }

    public void runAppUpdateVersionSilently() {
        // Uses a local Call rather than mCall, so stopData cannot cancel it and it leaves a
        // running interactive check alone.
        Call<AppUpdateEntity> call = VideoApi.get().getAppUpdateVersion();
        call.enqueue(new HttpCallback<AppUpdateEntity>() {
            @Override
            protected void onSuccess(Call<AppUpdateEntity> call, Response<AppUpdateEntity> response) {
                // Unlike runAppUpdateVersion, this replaces the shared entity wholesale with the
                // server body, discarding earlier local state. A null body stores null and ends
                // here.
                mAppUpdateEntity = response.body();
                if (mAppUpdateEntity != null) {
                    Context context = VApplication.getAppContext();
                    if (context == null) {
                        return;
                    }
                    mAppUpdateEntity.setCurrentVersionName(AppUtils.getAppVersionName(context));
                    MiDevUtils.addStatistics("v2_user", "appupdate",
                            MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mAppUpdateEntity.getUpdateType()),
                                    MiDevUtils.getParams("version_code", mAppUpdateEntity.getCurrentVersionName()), MiDevUtils.getParams("silence", true)));

                    // Forcing both flags steers runDownloadApp and the eTask callbacks onto their
                    // silent paths; the boolean result is ignored.
                    if (mAppUpdateEntity.getUpdateType() > 0 ) {
                        mAppUpdateEntity.setInstallNow(true);
                        mAppUpdateEntity.setSilentlyInstall(true);
                        runDownloadApp();
                    }
                }

            }

            @Override
            protected void onFail(Call<AppUpdateEntity> call, HttpException e) {

            }
        });
    }

    public void noticeAppUpdateDownloadFinished(String pTitle, String pInfo) {
        // Tapping the notification opens an activity for this action with run_action set to
        // ACTION_NOTIFY_INSTALL; setPackage limits resolution to this app.
        Intent intent = new Intent("com.pritenor.video.ACTION_APP_UPDATE");
        intent.putExtra("run_action", "ACTION_NOTIFY_INSTALL");
        Context activity = getContext();
        // Prefers the screen's context and falls back to the application context once that is
        // gone.
        Context context = activity == null ? VApplication.getAppContext() : activity;
        intent.setPackage(context.getPackageName());
        // Request code 1000 with FLAG_UPDATE_CURRENT updates any earlier pending intent in place
        // instead of adding another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1000,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = NotificationUtils.getInstance().getAppUpdateBuilder();
        builder.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher).
                setTicker(TxtUtils.isEmpty(pTitle, "")).setContentTitle(pTitle).setContentInfo(pInfo).setContentIntent(contentIntent).setWhen(System.currentTimeMillis());
        // Uses notification id 1000, the same as the progress notice, so the finished message
        // replaces the progress bar.
        NotificationUtils.getInstance().sendNotice("", null, 1000, builder.build());
    }

    public void noticeAppUpdateDownloading(String pTitle, int what) {
        Notification.Builder builder = NotificationUtils.getInstance().getAppUpdateBuilder();
        builder.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher).
                setTicker(TxtUtils.isEmpty(pTitle, "")).setContentTitle(pTitle).setProgress(10, what, false).setWhen(System.currentTimeMillis());
        NotificationUtils.getInstance().sendNotice("", null, 1000, builder.build());
    }

    /**
     * Receives the events of the direct download started in downloadApk and reads the shared
     * entity's flags to decide what the user sees.
     */
    private ITaskListener eTask = new ITaskListener() {
        @Override
        public void onTaskBegin(String pAction, Object pObject) {
        }

        @Override
        public void onTaskProgress(String pAction, int what, Object pObject) {
            Context context = getContext();
            if (context == null) {
                context = VApplication.getAppContext();
            }
            LogUtils.d(this, "onTaskProgress", "action= " + pAction + "  what= " + what);
            if (EntityUtils.isNotNull(mAppUpdateEntity)) {
                // The progress bar appears only for downloads that install now and are not silent;
                // silent and background downloads show nothing.
                if (mAppUpdateEntity.isInstallNow() && !mAppUpdateEntity.isSilentlyInstall()) {
                    noticeAppUpdateDownloading(context.getResources().getString(R.string.v_app_downloading), what);
                }
            }
        }

        @Override
        public void onTaskFinished(String pAction, Object pObject, Object extra) {
            LogUtils.d(this, "onTaskFinished", "AppUpdateActivity=" + getContext() + "  mListener=" + getActivityListener());
            MiDevUtils.addStatistics("v2_user", "appupdate_download",
                    MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mAppUpdateEntity.getUpdateType()),
                            MiDevUtils.getParams("version_code", mAppUpdateEntity.getCurrentVersionName()), MiDevUtils.getParams("download_state", "DOWNLOAD_FINISHED"),
                            MiDevUtils.getParams("silence", mAppUpdateEntity.isSilentlyInstall())));
            mAppUpdateEntity.setDownloading(false);
            // The checksum is verified again after the download, so an install starts only on a
            // file whose MD5 matches the server's.
            if (checkApkExists()) {
                if (mAppUpdateEntity.isInstallNow()) {
                    if (mAppUpdateEntity.isSilentlyInstall()) {
                        runInstallApk("INSTALL_POWER");
                    } else {
                        Context context = VApplication.getAppContext();
                        if (context != null) {
                            // In the non-silent case, a tappable notification is posted for later
                            // and the installer is also opened right away.
                            noticeAppUpdateDownloadFinished(context.getResources().getString(R.string.v_app_downloaded),
                                    context.getResources().getString(R.string.v_app_click_to_install));
                        }
                        runInstallApk("INSTALL");
                    }
                }
            } else {
                // A failed checksum is shown only to a user who is waiting on an interactive
                // download.
                if (mAppUpdateEntity.isInstallNow() && !mAppUpdateEntity.isSilentlyInstall()) {
                    ToastUtils.getInstance().showToast(R.string.v_app_check_failed);
                }
            }
            IActivityListener listener = getActivityListener();
            if (listener != null) {
                listener.onUIRefresh("com.pritenor.video.KEY_APP_VERSION", 0, null);
            }
        }

        @Override
        public void onTaskError(String pAction, Object pObject, int what) {
            MiDevUtils.addStatistics("v2_user", "appupdate_download",
                    MiDevUtils.getParamsMap(MiDevUtils.getParams("appupdate_type", mAppUpdateEntity.getUpdateType()),
                            MiDevUtils.getParams("version_code", mAppUpdateEntity.getCurrentVersionName()), MiDevUtils.getParams("download_state", "DOWNLOAD_ERROR"),
                            MiDevUtils.getParams("silence", mAppUpdateEntity.isSilentlyInstall())));
            mAppUpdateEntity.setDownloading(false);
            // Errors from silent or background downloads leave no visible trace beyond the
            // statistic and the cleared downloading flag.
            if (mAppUpdateEntity.isInstallNow() && !mAppUpdateEntity.isSilentlyInstall()) {
                ToastUtils.getInstance().showToast(R.string.v_app_download_failed);
            }
            IActivityListener listener = getActivityListener();
            if (listener != null) {
                listener.onUIRefresh("com.pritenor.video.KEY_APP_VERSION", 0, null);
            }
        }
    };

    public AppUpdateEntity getAppUpdateEntity() {
        return mAppUpdateEntity;
    }
}
