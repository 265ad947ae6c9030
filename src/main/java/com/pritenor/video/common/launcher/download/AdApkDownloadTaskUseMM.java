/*
 * Hands an APK download for one ad target link to the market app, then tracks its status and
 * progress. The constructor reads the app id, package name and ref from the target's parameters
 * and records the installed market app's version code. startDownload starts the download through
 * the market SDK or a bound download service, and stores the target in LauncherInfoSaveUtil under
 * the package name. Pause, resume and stop send service intents keyed by those same three values.
 * The nested receiver turns market result broadcasts into onDownloadStatusChanged calls, which
 * update the cached status and progress and notify statistics, UI refresh listeners and
 * AdApkDownloadManger.
 */
package com.pritenor.video.common.launcher.download;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.launcher.CommonLauncher;
import com.pritenor.video.common.launcher.LauncherInfoEntity;
import com.pritenor.video.common.launcher.LauncherInfoSaveUtil;
import com.pritenor.video.common.launcher.PipPlayLauncher;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.market.sdk.MarketManager;
import com.xiaomi.market.IAppDownloadManager;

import java.util.List;

public class AdApkDownloadTaskUseMM implements AdApkDownloadTask{
    private static final String TAG = "AdApkDownloadTaskUseMM";
    private Context mContext;
    private LinkEntity mTarget;
    private List<LinkEntity> mTargetAddition;
    private String appId;
    private String packageName;
    private String ref;
    private  int mProgress;
    /**
     * Starts at -1, the same value set for codes 0, -3 and unknown codes; getDownloadStatus
     * reports it without asking the market.
     */
    private int mCurrentStatus = -1;
    /**
     * Set when the code-5 branch pauses the download itself; the next code-5 report outside that
     * branch resumes it once and clears the flag.
     */
    private boolean justPause =false;
    private String params;
    /**
     * Stays 0 when the market package is not installed, which keeps the self-pause branch in
     * onDownloadStatusChanged from ever running.
     */
    private int mMiMarketVersionCode;

    public AdApkDownloadTaskUseMM(Context context,LinkEntity target,List<LinkEntity> targetAddition){
        mContext =  context;
        mTarget = target;
        mTargetAddition = targetAddition;
        appId = mTarget.getParams("app_id");
        packageName = mTarget.getParams("package_name");
        ref = mTarget.getParams("app_ref");
        // Falls back to a fixed ref when the target has none, so the pause, resume and cancel
        // intents always carry a non-empty ref.
        if(TextUtils.isEmpty(ref)){
            ref = "midavia";
        }
        // getPackageInfo throws when the market package is absent; the exception is caught so
        // construction still succeeds with version code 0.
        try {
            PackageManager m = context.getPackageManager();
            PackageInfo pkgInfo = m.getPackageInfo("com.xiaomi.market", 0);
            mMiMarketVersionCode = pkgInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startDownload(Context context) {
        try {
            // 0 is the fallback passed to parseInt when the target has no market_style value.
            int miMarketStyle = FormatUtils.parseInt(mTarget.getParams("market_style"), 0);
            // The constructor's context is used for binding the service; the caller's context is
            // used only to start the market Activity for style 2.
            startDownloadWithBindService(mContext, mTarget.getLink(), miMarketStyle, context);
            // The boolean result is ignored, so the record is saved even when the link was empty.
            // DownloadReceiver needs this record to rebuild the task from later broadcasts.
            LauncherInfoSaveUtil.add(mContext, packageName, new LauncherInfoEntity(mTarget, mTargetAddition));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 通过市场 SDK 或 bindService 调起小米应用市场下载
     * @param context
     * @param miMarketBindUrl 应用市场下载链接
     * @param style 市场样式，为 2 时以 Activity 打开市场页，否则使用浮窗下载
     * @param activityContext context对象
     * @return 链接为空时返回 false
     */
    public boolean startDownloadWithBindService(final Context context, final String miMarketBindUrl, int style, Context activityContext) {
        LogUtils.d(this, "startDownloadWithBindService", "miMarketBindUrl " + (TxtUtils.isEmpty(miMarketBindUrl) ? "is null" : "is not null"));
        if (TxtUtils.isEmpty(miMarketBindUrl)) return false;
        // On the SDK path, the market_data parameter of the link is required; without it nothing
        // is started, but the method still returns true.
        if (MiuiUtils.isUseMarketSDK(mContext)) {
            LinkEntity linkEntity = new LinkEntity(miMarketBindUrl);
            String marketDataUrl = linkEntity.getParams("market_data");
            if (!TxtUtils.isEmpty(marketDataUrl)) {
                if (style == 2) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(marketDataUrl));
                        intent.setPackage("com.xiaomi.market");
                        activityContext.startActivity(intent);
                        LogUtils.d(this, "SDK startDownloadWithBindService", "success = " +true);
                    } catch (Exception e) {
                        LogUtils.catchException(this, e);
                    }
                } else {
                    // The float-card result is only logged; it does not affect the return value or
                    // the status.
                    boolean result = MarketManager.getManager().getFloatCardManager().downloadByFloat(marketDataUrl);
                    LogUtils.d(this, "SDK startDownloadWithBindService", "success = " + result);
                }
            }
        } else {
            // Binding is asynchronous, so returning true only means a bind was requested; the
            // download call happens later in onServiceConnected.
            Intent intent = new Intent("com.xiaomi.market.service.AppDownloadService");
            intent.setPackage("com.xiaomi.market");
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    LogUtils.d(AdApkDownloadTaskUseMM.this, "onServiceConnected", "start  ComponentName=" + name);
                    IAppDownloadManager appDownloadManager = IAppDownloadManager.Stub.asInterface(service);
                    LinkEntity linkEntity = new LinkEntity(miMarketBindUrl);
                    Bundle bundle = new Bundle();
                    // The bundle fields are copied from the query parameters of the market link
                    // itself, not from mTarget.
                    bundle.putString("senderPackageName", context == null ? "" : context.getPackageName());
                    bundle.putBoolean("show_cta", true);
                    bundle.putString("appId", linkEntity.getParams("appId"));
                    bundle.putString("packageName", linkEntity.getParams("package_name"));
                    bundle.putString("ext_mimarket_external_url", linkEntity.getParams("ext_mimarket_external_url"));
                    bundle.putString("ext_marketType", linkEntity.getParams("marketType"));
                    bundle.putString("appClientId", linkEntity.getParams("app_clientid"));
                    bundle.putString("appSignature", linkEntity.getParams("app_signature"));
                    bundle.putString("ref", linkEntity.getParams("app_ref"));
                    bundle.putString("nonce", linkEntity.getParams("nonce"));
                    bundle.putString("extra_query_params", linkEntity.getParams("extra_query_params"));
                    bundle.putString("ext_apkChannel", linkEntity.getParams("ext_apkChannel"));
                    try {
                        appDownloadManager.download(bundle) ;
                        LogUtils.d(AdApkDownloadTaskUseMM.this, "bindService onServiceConnected", "success");
                    } catch (RemoteException e) {
                        LogUtils.d(AdApkDownloadTaskUseMM.this, "bindService onServiceConnected", "error");
                        e.printStackTrace();
                    }
                    // Unbinding right after the single download call means each startDownload
                    // makes its own short-lived connection.
                    try {
                        context.unbindService(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    LogUtils.d(AdApkDownloadTaskUseMM.this, "bindService onServiceDisconnected", "ComponentName=" + name);
                }
            }, Context.BIND_AUTO_CREATE);
        }
        return true;
    }
    @Override
    public void installPackage() {
    }

    @Override
    public void stopDownload() {
        // Removing the saved record makes DownloadReceiver drop any later broadcasts for this
        // package.
        try {
            Intent intent = new Intent("com.xiaomi.market.DOWNLOAD_CANCEL");
            intent.putExtra("appId", appId == null ? "" : appId);
            intent.putExtra("packageName", packageName != null ? packageName : "");
            intent.putExtra("ref", ref);
            intent.putExtra("senderPackageName", mContext.getPackageName());
            intent.setPackage("com.xiaomi.market");
            mContext.startService(intent);
            LauncherInfoSaveUtil.remove(mContext, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumeDownload() {
        // Status and progress are left unchanged here; they change only when the market reports
        // back through DownloadReceiver.
        try {
            Intent intent = new Intent("com.xiaomi.market.DOWNLOAD_RESUME");
            intent.putExtra("appId", appId == null ? "" : appId);
            intent.putExtra("packageName", packageName != null ? packageName : "");
            intent.putExtra("ref", ref);
            intent.putExtra("senderPackageName", mContext.getPackageName());
            intent.setPackage("com.xiaomi.market");
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void pauseDownload() {
        try {

            Intent intent = new Intent("com.xiaomi.market.DOWNLOAD_PAUSE");
            intent.putExtra("appId", appId == null ? "" : appId);
            intent.putExtra("packageName", packageName != null ? packageName : "");
            intent.putExtra("ref", ref);
            intent.putExtra("senderPackageName", mContext.getPackageName());
            intent.setPackage("com.xiaomi.market");
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDownloadStatus(DownloadStatusCallBack callBack) {
        LogUtils.d(TAG, "getDownloadStatus:"+ mCurrentStatus);
        callBack.downloadStatusResult(mCurrentStatus);
    }

    @Override
    public int getDownloadProgress() {
        return mProgress;
    }

    /**
     * code is the broadcast's errorCode extra and errorCode is its status extra, as passed by
     * DownloadReceiver.
     */
    @Override
    public void onDownloadStatusChanged(int code,int errorCode,int progress) {
        LogUtils.d(TAG, "code:"+ code + "  progress:" + progress);
        switch (code) {
            case 0:
                mCurrentStatus = -1;
                break;
            case 1:
                mCurrentStatus = 2;
                // The statistics event for download start is logged each time code 1 arrives.
                AdStatisticsUtil.getInstance(mContext).logAppDownloadStart(mTarget, mTargetAddition);
                break;
            case -3:
                mCurrentStatus = -1;
                break;
            // Progress report. For example, progress 40 with errorCode 0 and justPause false sets
            // status 2, sends a running refresh and stores 40. Progress 100 sets status 3 and
            // sends no running refresh.
            case 5:
                mCurrentStatus = 2;
                if(progress ==100){
                    mCurrentStatus = 3;
                }
                // Runs only when the market's version code is above the threshold and errorCode is
                // -3. It sets status 4, pauses through the manager and marks justPause.
                if(mMiMarketVersionCode > 1914280  &&  errorCode == -3){
                    mCurrentStatus = 4;
                    AdApkDownloadManger.pauseDownload(packageName);
                    AdStatisticsUtil.getInstance(mContext).logAppDownloadPause(mTarget, mTargetAddition);
                    justPause = true;
                    DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,new String[]{mTarget.getParams("package_name"),"APP_DOWNLOAD_PAUSE"});
                }else{
                    if(progress !=100){
                        DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,new String[]{mTarget.getParams("package_name"),"APP_DOWNLOAD_RUNING"});
                    }
                    if(justPause){
                        AdApkDownloadManger.resumeDownload(packageName);
                        AdStatisticsUtil.getInstance(mContext).logAppDownloadResume(mTarget, mTargetAddition);
                        justPause = false;
                    }
                }
                // Progress is stored in every code-5 branch, including the self-pause branch.
                this.mProgress = progress;
                AdApkDownloadManger.downloading(packageName);
                break;
            case -1:
                // Keeps the reported progress and reports status 2.
                mCurrentStatus = 2;
                this.mProgress = progress;
                break;
            case -8:
                // Drops the task from the manager but leaves the status and progress unchanged.
                AdApkDownloadManger.removeDownload(packageName);
                break;
            case -2:
                // Failure: status -1 when errorCode is 0, otherwise 1. A failed refresh is sent in
                // both cases.
                if(errorCode == 0){
                    mCurrentStatus = -1;
                }else {
                    mCurrentStatus = 1;
                }
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,new String[]{mTarget.getParams("package_name"),"APP_DOWNLOAD_FAILED"});
                break;
            case 2:
                mCurrentStatus = 3;
                AdStatisticsUtil.getInstance(mContext).logAppDownloadSuccess(mTarget, mTargetAddition);
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,new String[]{mTarget.getParams("package_name"),"APP_DOWNLOAD_SUCCESS"});
                // Forces progress to 100 whatever the broadcast carried.
                this.mProgress = 100;
                AdApkDownloadManger.complete(packageName);

                break;
            case 3:
                mCurrentStatus = 3;
                AdStatisticsUtil.getInstance(mContext).logAppInstallStart(mTarget, mTargetAddition);
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,new String[]{mTarget.getParams("package_name"),"APP_INSTALL_START"});
                AdApkDownloadManger.install(packageName);
                break;
            case 4:
                // Install success: status 6, statistics and refresh events, then the task and its
                // saved record are removed.
                mCurrentStatus = 6;
                AdStatisticsUtil.getInstance(mContext).logAppInstallSuccess(mTarget, mTargetAddition);
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_BANNER_ACTION", -1,null);
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1,new String[]{mTarget.getParams("package_name"),"APP_INSTALL_SUCCESS"});
                int autoLaunch = FormatUtils.parseInt(mTarget.getParams("auto_launch"), 0);
                // With auto_launch set to 1, the app enters picture-in-picture and launches the
                // installed app before the record is removed.
                if (autoLaunch == 1) {
                    //进入画中画后启动已安装的应用
                    PipPlayLauncher.sendEnterPipBroadcast(mContext, 8);
                    CommonLauncher.launchIntenterWithRetry(mContext, mTarget, mTargetAddition,1);
                    LauncherInfoSaveUtil.remove(mContext, mTarget.getParams("package_name"));
                }
                AdApkDownloadManger.removeDownload(packageName);
                LauncherInfoSaveUtil.remove(mContext, packageName);
                AdApkDownloadManger.installSuccess(packageName);
                break;
            case -5:
                //保持当前状态不变
                break;
            default:
                mCurrentStatus = -1;
                break;
        }
        LogUtils.d(TAG, "code=" + code + "  getDownloadStatus:" + mCurrentStatus);
    }
    /**
     * Routes market result broadcasts to the task registered for the reported package.
     */
    public static class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT".equals(intent.getAction())) {
                    int code = intent.getIntExtra("errorCode", 0);
                    String packageName = intent.getStringExtra("packageName");
                    // progress 可能以 int 或 float 形式传入
                    int progress = intent.getIntExtra("progress", Math.round(intent.getFloatExtra("progress", 0f)));
                    int extra_state_code = intent.getIntExtra("status", 0);

                    Log.d(TAG,"onReceive: progress=="+progress+"   code===="+code+"   extra_state_code=="+extra_state_code);
                    if(TextUtils.isEmpty(packageName)){
                        return;
                    }
                    // Broadcasts are ignored for packages with no saved record, including packages
                    // removed by stopDownload or after a successful install.
                    LauncherInfoEntity result = LauncherInfoSaveUtil.getByDownloadId(context, packageName);
                    if(result == null || result.getTarget() == null){
                        Log.d(TAG,"onReceive: ");
                        return;
                    }
                    // When the manager holds no task for the package, a new task is built from the
                    // saved record and registered, so status tracking continues.
                    AdApkDownloadTask adApkDownloadTask = AdApkDownloadManger.getDownloadTask(packageName);
                    if(adApkDownloadTask == null ){
                        adApkDownloadTask = new AdApkDownloadTaskUseMM(context, result.getTarget(), result.getTargetAddition());
                        AdApkDownloadManger.downloadMap.put(packageName,adApkDownloadTask);
                    }
                    adApkDownloadTask.onDownloadStatusChanged(code,extra_state_code,progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
