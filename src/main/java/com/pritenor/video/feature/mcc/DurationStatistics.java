/*
 * Measures how long the first registered root activity stays in use and reports each span through
 * CReport.reportMCCDuration. A successful registerRootActivity stores the class name and the start
 * time, then subscribes a listener to app status changes. Going to background reports the elapsed
 * time and zeroes the start, coming to foreground restarts the clock, and destroying the root
 * reports and clears both fields. unregisterRootActivity unsubscribes the listener and forgets the
 * name, and all of this state lives in two static fields.
 */
package com.pritenor.video.feature.mcc;

import android.app.Activity;
import android.text.TextUtils;

import com.pritenor.video.core.CReport;
import com.pritenor.video.framework.FrameworkApplication;

import java.text.DecimalFormat;

/**
 * MCC 模式下时长统计
 * 只统计指定类,不统计子类、子子类
 */
public class DurationStatistics {
    /**
     * Shared by every root, so the same instance can be added and removed by register and
     * unregister.
     */
    private static FrameworkApplication.OnAppStatusChangedListener mAppStatusChangedListener = new FrameworkApplication.OnAppStatusChangedListener() {
        @Override
        public void onAppBackground() {
            // Reports only when the registered root is among the running activities, so a
            // background move without it open reports nothing.
            for (String name : FrameworkApplication.getRunningActivitysName()) {
                if (TextUtils.equals(name,mRootClassName)) {
                    long duration = System.currentTimeMillis()-mStartTime;
                    CReport.reportMCCDuration(duration);
                    // A zero start marks the span as already reported, which the destroy callback
                    // checks to avoid reporting twice.
                    mStartTime = 0;
                    break;
                }
            }

        }

        @Override
        public void onAppForeground(Activity activity) {

            // Restarts the clock even if nothing was reported, so time spent in background is
            // never counted.
            mStartTime  = System.currentTimeMillis();
        }

        @Override
        public void onAcivityDestoryed(Activity activity) {
            // For example, start 1000, background at 6000 reports 5000 and zeroes the start;
            // destroying the root while still in background then returns here without a second
            // report.
            if (mStartTime==0) {
                return;
            }
            String className = activity.getClass().getName();
            if (TextUtils.equals(className,mRootClassName)) {
                long duration = System.currentTimeMillis()-mStartTime;
                CReport.reportMCCDuration(duration);
                mRootClassName = null;
                mStartTime = 0;
            }
        }
    };
    private static String mRootClassName;//根界面名称
    private static long mStartTime;//开始时间 毫秒



    /**
     * A root registered while another is held is ignored until the held name is cleared by destroy
     * or unregister.
     */
    public static void registerRootActivity(String className) {
        //第一次注册 才有效
        if (TextUtils.isEmpty(mRootClassName)) {
            mRootClassName = className;
            mStartTime = System.currentTimeMillis();
            FrameworkApplication.addAppStatusChangedListener(mAppStatusChangedListener);
        }

    }

    /**
     * A class name other than the held root leaves the listener and name untouched.
     */
    public static void unregisterRootActivity(String className) {
        //根界面销毁时
        if (TextUtils.equals(mRootClassName,className)) {
            FrameworkApplication.unRegisterStatusChangedListener(mAppStatusChangedListener);
            mRootClassName = null;
        }

    }

    /**
     * With the "#.00" pattern, 3.456 gives "3.46" and 0.25 gives ".25", since the integer digit is
     * optional.
     */
    private static String getDurationStr(float duration) {
        DecimalFormat df=new DecimalFormat("#.00");
        return df.format(duration);
    }
}
