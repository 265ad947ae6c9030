/*
 * Context wrapper based on the application context that sends package manager and system service
 * lookups to the wrapped outer context while it is held, and to the application context after
 * releaseActivity(). Layout inflaters it returns are cloned into this wrapper. The reported
 * package name can be overridden through setPackageName.
 */
package com.pritenor.videoplayer.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.pritenor.video.common.manager.ActivityFocusManager;
import com.pritenor.video.framework.log.LogUtils;

public class PluginContext extends ContextWrapper {
	private Context miContext;

	private Context globalContext;

	private String mPackageName;

	public PluginContext(Context outContext) {
		super(outContext.getApplicationContext());
		LogUtils.d(TAG, "new PluginContext");
		miContext = outContext;
		globalContext = miContext.getApplicationContext();
	}

	private static final String TAG = "PluginContext";

	public Context getAppContext() {
		return globalContext;
	}
	public Activity getHostActivity() {
		// When the outer context has been released or is not an Activity, the currently focused
		// activity from ActivityFocusManager is returned instead.
		if (miContext != null && miContext instanceof Activity) {
			LogUtils.d(TAG, "getHostActivity");
			return (Activity) miContext;
		} else {
			LogUtils.e(TAG, "getHostActivity miContext is null");
			return ActivityFocusManager.getInstance().getCurrentFocusActivity();
		}
	}

	@Override
	public String getPackageName() {
		// A null or empty override falls back to the application's own package name.
		return TextUtils.isEmpty(mPackageName) ? globalContext.getPackageName()
				: mPackageName;
	}

	@Override
	public PackageManager getPackageManager() {
		return miContext != null ? miContext.getPackageManager() : globalContext.getPackageManager();
	}

	@Override
	public Object getSystemService(String name) {
		LogUtils.trackerLog(TAG, "getSystemService:" + name);
		Object service = miContext != null ? miContext.getSystemService(name) : globalContext.getSystemService(name);
		if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			// Cloning into this wrapper makes views inflated through it get this wrapper as their
			// context, not the outer one.
			return ((LayoutInflater) service).cloneInContext(this);
		}
		return service;
	}

	public void setPackageName(String packageName) {
		LogUtils.e(TAG, "setPackageName:" + packageName);
		this.mPackageName = packageName;
	}


	public void releaseActivity() {
		LogUtils.e(TAG, "releaseActivity");
		miContext = null;
	}
}
