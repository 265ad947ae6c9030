/*
 * Request body for the self-start case: the BaseClientInfo fields plus an applicationInfo block
 * carrying the platform name, package name and version code. Through the constructor here, the
 * block is created once per process and shared by every request.
 */
package com.xiaomi.ad.sdk.common.model.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.ad.sdk.common.util.AndroidUtils;

/**
 * 用于自启动的情况下请求的情况
 *
 */
public class ApplicationClientInfo extends BaseClientInfo {
    @SerializedName("applicationInfo")
    public ApplicationInfo applicationInfo;

    public ApplicationClientInfo(Context context) {
        super(context);
        applicationInfo = ApplicationInfo.getInstance(context);
    }

    public static class ApplicationInfo {
        private static volatile ApplicationInfo mInstance;

        @SerializedName("platform")
        private String mPlatform;
        @SerializedName("packageName")
        private String mPackageName;
        @SerializedName("version")
        private int mVersion;

        /**
         * The constructor is public, so an instance built directly is separate from the cached one
         * returned by getInstance.
         */
        public ApplicationInfo(Context context) {
            String packageName = context.getPackageName();
            mPlatform = AndroidUtils.getPlatformName();
            mPackageName = packageName;
            mVersion = AndroidUtils.getVersionCode(context, mPackageName);
        }

        /**
         * Lazily creates the cached instance under the class lock. Later calls return that same
         * instance whatever context they pass.
         */
        public static ApplicationInfo getInstance(Context context) {
            if (mInstance == null) {
                synchronized (ApplicationInfo.class) {
                    if (mInstance == null) {
                        mInstance = new ApplicationInfo(context);
                    }
                }
            }
            return mInstance;
        }
    }
}
