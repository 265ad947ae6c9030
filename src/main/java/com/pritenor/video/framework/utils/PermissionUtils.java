/*
 * Checks and requests runtime permissions through reflection, so the platform methods are called
 * only when the passed object's class exposes them. checkSelfPermission and requestPermissions
 * cache the looked-up Method in static fields and underlie the helpers that test or request a
 * fixed list or the storage permission. The result handlers read the grant array from the activity
 * callback: one only reports whether everything was granted, the other runs a callback or shows a
 * dialog offering retry, exit or the app's settings page.
 */
package com.pritenor.video.framework.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.framework.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 运行时权限工具类
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 1;
    public static final int REQUEST_CODE_LOCATION = 20;
    private static final String TAG = "PermissionUtils";

    /**
     * Each Method is looked up once on the class of the first object passed and reused for all
     * later calls.
     */
    private static Method CHECK_SELF_PERMISSION;
    private static Method REQUEST_PERMISSIONS;

    /**
     * Set only when AppMagicConfig.isForMiUi is true; isAllPermissionGrant and
     * requestAllPermissions iterate it and need it set.
     */
    private static String[] RUNTIME_PERMISSIONS;
    static {
        if (AppMagicConfig.isForMiUi) {
            RUNTIME_PERMISSIONS = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.GET_ACCOUNTS,
            };
        }
    }

    /**
     * Stops at the first permission that does not check as granted.
     */
    public static boolean isAllPermissionGrant(Context activity) {
        for (String permission : RUNTIME_PERMISSIONS) {
            if (!checkSelfPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the missing permissions are requested; when all are granted the array is empty and
     * requestPermissions returns without asking.
     */
    public static void requestAllPermissions(Activity activity, int requestCode) {
        ArrayList<String> needRequestPermissions = new ArrayList<String>();
        for (String permission : RUNTIME_PERMISSIONS) {
            if (!checkSelfPermission(activity, permission)) {
                needRequestPermissions.add(permission);
            }
        }
        String[] array = new String[needRequestPermissions.size()];
        requestPermissions(activity, needRequestPermissions.toArray(array), requestCode);
    }

    /**
     * 申请存储权限
     */
    public static void requestStoragePermissions(Activity activity, int requestCode) {
        // Same pattern applied to WRITE_EXTERNAL_STORAGE alone.
        ArrayList<String> needRequestPermissions = new ArrayList<String>();
        if (!checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            needRequestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        String[] array = new String[needRequestPermissions.size()];
        requestPermissions(activity, needRequestPermissions.toArray(array), requestCode);
    }

    /**
     * 检查授权结果是否全部通过
     */
    public static boolean onRequestPermissionsResult(
            Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A null or empty result array counts as granted, which includes the empty arrays the
        // platform delivers when a request is interrupted.
        if (null == grantResults || grantResults.length <= 0) {
            return true;
        }

        for (int grantResult : grantResults) {
            if (PackageManager.PERMISSION_GRANTED != grantResult) {
                return false;
            }
        }
        return true;
    }

    public static void onRequestPermissionsResult(final Activity activity, Runnable grant,
                                                  final Runnable requestPermission,
                                                  int requestCode, String[] permissions, int[] grantResults) {
        // Starts true so a null grantResults runs grant; grant must be non-null in that case and
        // when all entries are granted.
        boolean isGrant = true;
        if (null != grantResults)
            for (int i = 0; i < grantResults.length; i++) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    // Only the first denied entry is examined: if
                    // SDKUtils.equalAPI_23_MARSHMALLOW() holds and the system would no longer show
                    // a rationale for it, the settings dialog replaces the retry dialog and
                    // neither callback runs.
                    if (SDKUtils.equalAPI_23_MARSHMALLOW() &&
                            !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        showForceGrantPermissionDialog(activity);
                        return;
                    }
                    isGrant = false;
                    break;
                }
            }
        if (isGrant) {
            grant.run();
        } else {
            // One listener dismisses and reruns requestPermission when it is non-null; the other
            // dismisses and finishes the activity.
            DialogUtils.showGrantPermissionDialog(activity,
                    R.string.permission_title,
                    R.string.permission_content,
                    R.string.permission_refuse, R.string.permission_retry,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismiss(activity);
                            if (requestPermission != null) {
                                requestPermission.run();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismiss(activity);
                            activity.finish();
                        }
                    });
        }
    }


    /**
     * 通过反射调用checkSelfPermission检查权限，方法不存在时视为已授权
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        try {
            // getMethod finds public methods including inherited ones; when the lookup fails the
            // permission counts as granted.
            if (null == CHECK_SELF_PERMISSION) {
                CHECK_SELF_PERMISSION = context.getClass().
                        getMethod("checkSelfPermission", String.class);
            }
        } catch (NoSuchMethodException nme) {
            return true;
        }
        try {
            // Any failure while invoking, such as a later context whose class does not fit the
            // cached Method, prints the stack trace and reports not granted.
            int result = (Integer) CHECK_SELF_PERMISSION.invoke(context, permission);
            return result == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Null or empty input returns before any reflection.
        if (null == permissions || permissions.length <= 0) {
            return;
        }

        for (String permission : permissions) {
        }

        try {
            // Lookup and invocation share one try, so any failure is printed and swallowed and no
            // request is made.
            if (null == REQUEST_PERMISSIONS) {
                REQUEST_PERMISSIONS = activity.getClass().
                        getMethod("requestPermissions", String[].class, int.class);
            }
            REQUEST_PERMISSIONS.invoke(activity, permissions, requestCode);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 用户选择"不再询问"后系统不再弹出权限框，
     * 需要弹框提示用户手动去设置中打开权限
     */
    private static void showForceGrantPermissionDialog(Activity activity) {
        DialogUtils.showGrantPermissionDialog(activity,
                R.string.permission_title,
                R.string.permission_content2,
                R.string.permission_refuse, R.string.permission_open_settings,
                v -> {
                    DialogUtils.dismiss(activity);
                    Intent localIntent = new Intent();
                    // Level 9 and up opens the app's details page through a package URI; the lower
                    // branch targets the older settings component with the package name as an
                    // extra.
                    if (Build.VERSION.SDK_INT >= 9) {
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        localIntent.setAction(Intent.ACTION_VIEW);
                        localIntent.setClassName("com.android.settings",
                                "com.android.settings.InstalledAppDetails");
                        localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                    }
                    // Request code 1, the same value as REQUEST_CODE, comes back in
                    // onActivityResult when the user returns from settings.
                    activity.startActivityForResult(localIntent, 1);
                }, v -> {
                    // As in the retry dialog, this listener dismisses and finishes the activity.
                    DialogUtils.dismiss(activity);
                    activity.finish();
                });
    }
}
