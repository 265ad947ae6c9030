/*
 * Cancels Retrofit calls bound to an Activity once that Activity is destroyed.
 * attachActivityLifecycle files a weak reference to each call under the Activity's toString() key
 * in the singleton's map. The singleton registers a status listener with FrameworkApplication. On
 * an activity-destroyed event, that listener cancels every live, not yet canceled call under the
 * key and then removes the key.
 */
package com.pritenor.video.common.net;

import android.app.Activity;
import android.content.Context;

import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 请求生命周期的管理, 绑定到activity的生命周期，当activity销毁时，取消对应的请求.
 */
public class CallLifecycleManager {
    private static final String TAG = "CallLifecycleManager";
    /**
     * Weak references mean registering a call here does not keep it reachable; a call that has
     * been collected is skipped at cancel time.
     */
    private Map<String, List<WeakReference<Call>>> mCancelOnDestoryCallMap = new HashMap<>();
    private FrameworkApplication.OnAppStatusChangedListener mOnAppStatusChangedListener = new FrameworkApplication.OnAppStatusChangedListener() {

        @Override
        public void onAppForeground(Activity activity) {
            // do nothing
        }

        @Override
        public void onAppBackground() {
            // do nothing
        }

        @Override
        public void onAcivityDestoryed(Activity activity) {
            // activity destory is invoked when activity is destoryed.
            if(activity != null) {
                cancelAllCalls(activity.toString());
            }
        }
    };

    private CallLifecycleManager() {
        FrameworkApplication.addAppStatusChangedListener(mOnAppStatusChangedListener);
    }

    private static CallLifecycleManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The singleton, and with it the listener registration, is created when
     * attachActivityLifecycle first calls getInstance.
     */
    private static class Holder {
        private static CallLifecycleManager INSTANCE = new CallLifecycleManager();
    }

    public static void attachActivityLifecycle(Context context, Call call) {
        // Only Activity contexts are tracked; an application context or null registers nothing, so
        // such calls are never canceled here.
        if(context != null && context instanceof Activity) {
            String contextInfo = context.toString();
            Map<String, List<WeakReference<Call>>> cancelOnDestoryCallMap = getInstance().mCancelOnDestoryCallMap;
            List<WeakReference<Call>> calls = cancelOnDestoryCallMap.get(contextInfo);
            if (calls == null) {
                calls = new ArrayList<>();
            }
            calls.add(new WeakReference<>(call));
            // Writing the list back is what stores a newly created list; for an existing list it
            // replaces the entry with itself.
            cancelOnDestoryCallMap.put(contextInfo, calls);
        }
    }

    /**
     * cancel all request that has bind the specify context.
     *
     * @param contextInfo activity information.
     */
    private static void cancelAllCalls(String contextInfo) {
        Map<String, List<WeakReference<Call>>> cancelOnDestoryCallMap = getInstance().mCancelOnDestoryCallMap;
        List<WeakReference<Call>> calls = cancelOnDestoryCallMap.get(contextInfo);
        if (calls != null) {
            for (WeakReference<Call> call : calls) {
                Call currentCall = call.get();
                if (currentCall != null && !currentCall.isCanceled()) {
                    try {
                        currentCall.cancel();
                        LogUtils.networkLog(TAG, "call is cancel " + currentCall);
                    } catch (Throwable e) {
                        LogUtils.e(TAG, " cancel " + currentCall +" error");
                        e.printStackTrace();
                    }
                }
            }
            // The key is dropped even if no call was canceled, so entries for destroyed activities
            // do not stay in the map.
            cancelOnDestoryCallMap.remove(contextInfo);
        }
    }
}
