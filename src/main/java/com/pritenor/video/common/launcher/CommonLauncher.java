/*
 * Opens other apps for ad targets described by LinkEntity params, recording each outcome through
 * AdStatisticsUtil and, on success, a packagestatus UI refresh. launchAppByLink and
 * launchDefaulActivity are the two primitives: the first sends an ACTION_VIEW intent for a
 * deeplink that AppUtils reports the target supports, the second starts a package's launcher
 * activity. Every intent started here also gets the device-hash and session extras from
 * addCommonIntentExtra. launchLinkerAction, launchIntenterAction and launchIntenterWithRetry chain
 * the primitives as fallbacks, the last one polling on the UI handler until the app can be
 * launched. launchIntenterAction starts a download instead when the app is missing and the context
 * is an Activity.
 */
package com.pritenor.video.common.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.CipherUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

public class CommonLauncher {

    private static final String TAG = "CommonLauncher";

    /**
     * Extra keys that addCommonIntentExtra puts on the intents started by launchAppByLink,
     * launchUrlUseBrowser and launchDefaulActivity.
     */
    private static String EXTRA_KEY_MIMD = "mimd";
    private static String EXTRA__SESSION = "_session";

    /**
     * Routes are tried in order: the launcher activity of launch_package_name when auto_launch is
     * "1" and that package is installed; otherwise the deeplink with no package restriction; and
     * if that fails, link_url restricted to package_name.
     */
    public static void launchLinkerAction(final Context context, final LinkEntity target, final List<LinkEntity> targetAddition) {
        try{
            PipPlayLauncher.sendEnterPipBroadcast(context, 7);
            if("1".equals(target.getParams("auto_launch"))  && !TxtUtils.isEmpty(target.getParams("launch_package_name"))
                    && AppUtils.isPackageInstalled(context, target.getParams("launch_package_name"))){
                // Once this branch is chosen, a failed launch is only logged; the deeplink and
                // link_url routes are not tried.
                if (CommonLauncher.launchDefaulActivity(context, target.getParams("launch_package_name"))) {
                    AdStatisticsUtil.getInstance(context)
                            .logAppFirstLaunchDefaultSuccess(target, targetAddition);
                } else {
                    AdStatisticsUtil.getInstance(context)
                            .logAppFirstLaunchDefaultFail(target, targetAddition);
                }
            }else{
                // The same new_task flag, read with true as the second getParams argument, applies
                // to both link attempts below.
                boolean newTask = target.getParams("new_task", true);
                boolean result = launchAppByLink(context, target.getParams("deeplink"),
                                                        null, newTask, target.getParams("request_code"));
                if(result){
                    // The log param can switch off the success statistic for a target; the UI
                    // refresh still runs either way.
                    if(target.getParams("log", true)){
                        AdStatisticsUtil.getInstance(context)
                                .logLinkLaunchResult(LauncherEventKey.EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS, target, targetAddition);
                    }
                    DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1, new String[]{target.getParams("package_name"), LauncherEventKey.EVENT_APP_LAUNCH_SUCCESS});
                    // Only a deeplink launch with auto_launch "1" saves the target under
                    // launch_package_name; the link_url route saves nothing.
                    if("1".equals(target.getParams("auto_launch"))){
                        LauncherInfoSaveUtil.add(context, target.getParams("launch_package_name"), new LauncherInfoEntity(target, targetAddition));
                    }
                }else{
                    // The fallback passes package_name, so its ACTION_VIEW intent is limited to
                    // that app, unlike the deeplink attempt above.
                    result = launchAppByLink(context, target.getParams("link_url"),
                                                    target.getParams("package_name"), newTask, target.getParams("request_code"));
                    if(result){
                        AdStatisticsUtil.getInstance(context)
                                .logLinkLaunchResult(LauncherEventKey.EVENT_APP_OTHER_LAUNCH_DEFAULT_SUCCESS, target, targetAddition);
                        DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1, new String[]{target.getParams("package_name"), LauncherEventKey.EVENT_APP_LAUNCH_SUCCESS});
                    }else{
                        AdStatisticsUtil.getInstance(context)
                                .logLinkLaunchResult(LauncherEventKey.EVENT_APP_OTHER_LAUNCH_DEFAULT_FAIL, target, targetAddition);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void launchIntenterAction(final Context context, final LinkEntity target, final List<LinkEntity> targetAddition) {
        try{
            String appPakageName = target.getParams("package_name");
            if(TextUtils.isEmpty(appPakageName)){
                LogUtils.e(TAG, "launchIntenterAction packageName is empty");
                return;
            }
            LogUtils.d(TAG, "launchIntenterAction packageName:" + appPakageName);
            // An installed app is tried by deeplink, then by launcher activity; a missing app
            // starts a download only when the context is an Activity, and any other context does
            // nothing.
            if(AppUtils.isPackageInstalled(context, appPakageName)){
                PipPlayLauncher.sendEnterPipBroadcast(context, 8);
                boolean result = launchAppByLink(context, target.getParams("deeplink"), appPakageName, true, target.getParams("request_code"));
                if(result){
                    AdStatisticsUtil.getInstance(context)
                            .logAppNotFirstLaunchDeepLinkSuccess(target, targetAddition);
                    DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1, new String[]{appPakageName, LauncherEventKey.EVENT_APP_LAUNCH_SUCCESS});
                }else if(launchDefaulActivity(context, appPakageName)){
                    AdStatisticsUtil.getInstance(context)
                            .logAppNotFirstLaunchDefaultSuccess(target, targetAddition);
                    DataUtils.getInstance().runUIRefresh("com.pritenor.video.packagestatus", -1, new String[]{appPakageName, LauncherEventKey.EVENT_APP_LAUNCH_SUCCESS});
                }else{
                    AdStatisticsUtil.getInstance(context)
                            .logAppNotFirstLaunchDefaultFail(target, targetAddition);
                }
            }else{
                if(context instanceof Activity){
                    AdApkDownloadManger.createLauncherDownloadTask((Activity)context, target, targetAddition);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void launchIntenterWithRetry(final Context context, final LinkEntity target, final List<LinkEntity> targetAddition, final int retryCount) {
        // package_name is preferred and launch_package_name is the fallback; with neither, nothing
        // is scheduled.
        String packageName = target.getParams("package_name");
        if(TextUtils.isEmpty(packageName)){
            packageName = target.getParams("launch_package_name");
            if(TextUtils.isEmpty(packageName)){
                return;
            }
        }
        final String appPakageName = packageName;
        // Traced schedule: retryCount 1 waits 500 ms and 2 to 5 wait 3000 ms each, so the fifth
        // check runs about 12.5 s after the first call; a call with 6 logs logAppLaunchFail and
        // stops.
        int delayCount = 500;
        if(retryCount > 1){
            delayCount = 3000;
        }
        if(retryCount > 5){
            LogUtils.e(TAG, "retry launch intent 5 times fail");
            AdStatisticsUtil.getInstance(context)
                    .logAppLaunchFail(appPakageName, target);
            return;
        }
        // Each attempt runs on the UI handler after the delay; an app that is not yet launchable,
        // or any exception, schedules the next attempt with retryCount + 1.
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                try{
                    // Once canLaunchApp is true the attempt is final: deeplink, then launcher
                    // activity, then a failure log, with no further retries.
                    if(AppUtils.canLaunchApp(context, appPakageName, target.getParams("deeplink"))){
                        LogUtils.d(TAG, "launch intent " + retryCount + " time packageName:" + appPakageName);
                        boolean result = launchAppByLink(context, target.getParams("deeplink"), appPakageName, true, target.getParams("request_code"));
                        if(result){
                            AdStatisticsUtil.getInstance(context)
                                    .logAppFirstLaunchDeepLinkSuccess(target, targetAddition);
                        }else if(launchDefaulActivity(context, appPakageName)){
                            AdStatisticsUtil.getInstance(context)
                                    .logAppFirstLaunchDefaultSuccess(target, targetAddition);
                        }else{
                            AdStatisticsUtil.getInstance(context)
                                    .logAppFirstLaunchDefaultFail(target, targetAddition);
                        }
                    }else{
                        launchIntenterWithRetry(context, target, targetAddition, retryCount + 1);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    launchIntenterWithRetry(context, target, targetAddition, retryCount + 1);
                }
            }
        }, delayCount);
    }

    public static boolean launchAppByLink(Context context, String linkData, String launchPackageName, boolean newTask, String requestCode) {
        try {
            LogUtils.d(TAG, "launchAppByLink linkData:" + linkData + "; newTask = " + newTask);
            // True is returned only when the link is non-empty, haveAppSupportDeepLink accepts it
            // and starting the activity does not throw; any exception is logged and gives false.
            if (TextUtils.isEmpty(linkData)) {
                return false;
            }
            boolean supportDeeplink = AppUtils.haveAppSupportDeepLink(context, launchPackageName, linkData);
            if (supportDeeplink) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW);

                if(newTask) mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mIntent.setData(Uri.parse(linkData));
                addCommonIntentExtra(context, mIntent);
                // With an empty package name the intent stays implicit, so the system picks any
                // handler for the link.
                if (!TextUtils.isEmpty(launchPackageName)) {
                    mIntent.setPackage(launchPackageName);
                }
                // Empty, zero or negative codes, or a non-Activity context, use startActivity; "3"
                // with an Activity uses startActivityForResult with 3. A non-numeric code throws
                // NumberFormatException, which is caught, so nothing starts and false is returned.
                if (TxtUtils.isEmpty(requestCode) || Integer.valueOf(requestCode) <= 0
                        || !(context instanceof Activity)) {
                    context.startActivity(mIntent);
                } else {
                    ((Activity) context).startActivityForResult(mIntent, Integer.valueOf(requestCode));
                }
                return true;
            }
        }catch (Exception ex){
            LogUtils.e(TAG, "launchAppByLink:" + ex);
        }
        return false;
    }

    public static void launchUrlUseBrowser(Context context, String url){
        // An empty URL returns at once; a failure to start, such as no matching activity, is
        // printed and ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CATEGORY_BROWSABLE limits resolution to activities that accept links opened from a
            // browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            addCommonIntentExtra(context, intent);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void addCommonIntentExtra(Context context, Intent it){
        // A null intent is left alone; otherwise the MD5 of DeviceUtils.getImeiId and
        // UserManager's saved session are added.
        if(it != null){
            it.putExtra(EXTRA_KEY_MIMD, CipherUtils.MD5(DeviceUtils.getImeiId(context)));
            it.putExtra(EXTRA__SESSION, UserManager.getInstance().getSavedSession());
        }
    }

    public static boolean launchDefaulActivity(Context context, String packageName) {
        try{
            final PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a missing package or one without a
            // launcher activity; setFlags then throws, the exception is logged and false is
            // returned.
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addCommonIntentExtra(context, launchIntent);
            context.startActivity(launchIntent);
            return true;
        }catch (Exception ex){
            LogUtils.e(TAG, ex);
        }
        return false;
    }

}
