/*
 * Request body for the app-launch case: the shared device, user and SDK fields from
 * BaseClientInfo, plus an appInfo block with the host app's package name and version code. The
 * appInfo block is a lazily created per-process instance, so every AppClientInfo serializes the
 * same object.
 */
package com.xiaomi.ad.sdk.common.model.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;

/**
 * {@link AppClientInfo}的所有信息都来源于应用端，这里主要指需要启动应用的才会使用的请求体
 *
 */
public class AppClientInfo extends BaseClientInfo {
    @SerializedName("appInfo")
    private AppInfo mAppInfo;

    public AppClientInfo(Context context) {
        super(context);
        mAppInfo = AppInfo.getInstance(context);
    }

    public static class AppInfo {
        private static volatile AppInfo mInstance;

        @SerializedName("packageName")
        private String mPackageName;
        @SerializedName("version")
        private int mVersion;

        private AppInfo(Context context) {
            mPackageName = context.getPackageName();
            mVersion = AndroidUtils.getVersionCode(context, mPackageName);
        }

        /**
         * Double-checked locking on a volatile field. The values come from the first caller's
         * context only, and later contexts are ignored.
         */
        public static AppInfo getInstance(Context context) {
            if (mInstance == null) {
                synchronized (ApplicationClientInfo.ApplicationInfo.class) {
                    if (mInstance == null) {
                        mInstance = new AppInfo(context);
                    }
                }
            }
            return mInstance;
        }
    }
}
