/*
 * Keeps one process-wide theme state and resolves app resources either from a separately installed
 * theme package or from the app itself. init reads the expected theme id and the chosen package
 * name. createPackageContext then opens that package's Context and accepts it only if its theme_id
 * string equals the expected id. Otherwise both contexts fall back to the application and the
 * stored package name is cleared. The getters map an app resource id to the same-named entry of
 * the same type in the theme package, and fall back when no theme is active or nothing matches.
 * Most getters read the contexts init sets, so init must be called first.
 */
package com.pritenor.video.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;

import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.log.LogUtils;

public class ThemeUtils {

	private static ThemeUtils mInstance;

	private static final String RES_ANIM = "anim";
	private static final String RES_ARRAY = "array";
	private static final String RES_BOOL = "bool";
	private static final String RES_COLOR = "color";
	private static final String RES_DIMEN = "dimen";
	private static final String RES_DRAWABLE = "drawable";
	private static final String RES_INTEGER = "integer";
	private static final String RES_LAYOUT = "layout";
	private static final String RES_STRING = "string";
	private static final String RES_ID = "id";
	private static final String RES_STYLE = "style";
	private static final String RES_ATTR = "attr";
	private static final String RES_XML = "xml";
	private static final String RES_STYLEABLE = "styleable";

	/**
	 * Expected theme id from FrameworkConfig; a theme package is accepted only when its own
	 * theme_id string equals this value.
	 */
	private String mThemeId;
	private String mThemePackageName;
	private LayoutInflater mApplicationInflater;
	private LayoutInflater mThemeInflater;
	private Context mThemeContext;
	private Context mApplicationContext;
	/**
	 * True only after createPackageContext has validated a theme package; every getter checks it
	 * before looking into mThemeContext.
	 */
	private boolean isTheme;

	/**
	 * Creates the single instance lazily. The second null check inside the lock stops two racing
	 * threads from each constructing one.
	 */
	public static ThemeUtils getInstance() {
		if (mInstance == null)
			synchronized (ThemeUtils.class) {
				if (mInstance == null) {
					mInstance = new ThemeUtils();
				}
			}
		return mInstance;
	}

	public boolean init(Context context) {
		mApplicationContext = context;
		mThemeId = FrameworkConfig.getInstance().getThemeId();
		mThemePackageName = FrameworkPreference.getInstance().getThemePackageName();
		return createPackageContext();
	}
	
	/**
	 * Lists and logs the package names that share this process's uid; the result can be null.
	 */
	public String[] getThemePackage() {
		String[] packageNames = mApplicationContext.getPackageManager().getPackagesForUid(Process.myUid());
		if (packageNames != null) {
			int size = packageNames.length;
			for (int i = 0; i < size; i++) {
				LogUtils.d(this, "getThemePackage", "packageName= " + packageNames[i]);
			}
		}
		return packageNames;
	}
	
	public boolean isApplyTheme() {
		return isTheme;
	}
	
	public String getApplyTheme() {
		return mThemePackageName;
	}
	
	/**
	 * Returns false without reinitialising when the requested package is already the stored one.
	 * Otherwise it persists the new package, reruns init with it and notifies DataUtils.
	 */
	public boolean setApplyTheme(Context context, String packageName) {
		if (TxtUtils.equals(FrameworkPreference.getInstance().getThemePackageName(), packageName)) {
			return false;
		}
		FrameworkPreference.getInstance().setThemePackageName(packageName);
		init(context);
		DataUtils.getInstance().onThemeChanged(packageName);
		return true;
	}

	private boolean createPackageContext() {
		// Starts true; each failing branch below clears it and then reaches the shared fallback.
		isTheme = true;
		if (TxtUtils.isEmpty(mThemeId) || TxtUtils.isEmpty(mThemePackageName)) {
			isTheme = false;
		} else {
			try {
				mThemeContext = mApplicationContext.createPackageContext(mThemePackageName, Context.CONTEXT_IGNORE_SECURITY);
				// Finds the theme package's own string named like this app's theme_id, since the
				// two packages number their resources independently.
				int resId = getResourceValue(R.string.theme_id, RES_STRING);
				if (resId != 0) {
					String themeId = mThemeContext.getResources().getString(resId);
					if (!TxtUtils.equals(mThemeId, themeId)) {
						isTheme = false;
					} else {
						mApplicationInflater = LayoutInflater.from(mApplicationContext);
						mThemeInflater = LayoutInflater.from(mThemeContext);
						LogUtils.d(this, "createPackageContext", "isTheme= " + isTheme + "  mThemeId= " + mThemeId + "  mThemePackageName= " + mThemePackageName);
						// Only this successful path returns early with the theme context kept.
						return isTheme;
					}
				} else {
					isTheme = false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.catchException(this, e);
				isTheme = false;
			}
		}
		// Fallback: both contexts and both inflaters point at the application, so later lookups
		// resolve app resources.
		mApplicationInflater = LayoutInflater.from(mApplicationContext);
		mThemeContext = mApplicationContext;
		mThemeInflater = mApplicationInflater;
		// Clearing the stored name means a later init finds no theme until setApplyTheme stores a
		// package again.
		FrameworkPreference.getInstance().setThemePackageName(mThemePackageName = "");
		LogUtils.d(this, "createPackageContext", "isTheme= " + isTheme + "   mThemeId= " + mThemeId);
		return isTheme;
	}

	/**
	 * Translates an app id into the theme package's id by entry name. For example, an id named
	 * app.pkg:drawable/icon gives icon, which getIdentifier then searches for as type resType in
	 * the theme package. It returns 0 when there is no theme context or no match.
	 */
	private int getResourceValue(int id, String resType) {
		if (mThemeContext != null) {
			String resourceName = mApplicationContext.getResources().getResourceName(id);
			String lastResourceName = resourceName.substring(resourceName.lastIndexOf("/") + 1);
			if(!TxtUtils.isEmpty(lastResourceName)){
				int resId = mThemeContext.getResources().getIdentifier(lastResourceName, resType, mThemeContext.getPackageName());
				if (resId == 0) {
					LogUtils.e(this, "getResourcesValue", "resId= " + id + "  resName= " + lastResourceName + "  themeResId= " + resId);
				}
				return resId;
			}
		}
		return 0;
	}
		
	/**
	 * The returned id belongs to the theme package when a match exists; otherwise the given app id
	 * comes back unchanged.
	 */
	public int getResourceId(int id, String resType) {
		if(isTheme){
			int resId = getResourceValue(id, resType);
			if(resId != 0) return resId;
		}
		return id;
	}

	/**
	 * Inflates the matching theme layout with no parent. When no theme is active or nothing
	 * matches, it returns null rather than the app layout, so the caller must inflate its own.
	 */
	public View getLayout(int id) {
		if(isTheme){
			int resId = getResourceValue(id, RES_LAYOUT);
			if(resId != 0) return mThemeInflater.inflate(mThemeContext.getResources().getLayout(resId), null);
		}
		return null;
	}
	
	public int getId(int id) {
		if(isTheme){
			int resId = getResourceValue(id, RES_ID);
			if(resId != 0) return resId;
		}
		return id;
	}

	/**
	 * A matched string comes from the theme package's resources; otherwise the original id is read
	 * from the app.
	 */
	public String getString(int id) {
		if(isTheme){
			int resId = getResourceValue(id, RES_STRING);
			if (resId != 0) return mThemeContext.getResources().getString(resId);
		}
		return mApplicationContext.getResources().getString(id);
	}
	
	/**
	 * Uses the same theme-first lookup as getString, with the app's color as the fallback.
	 */
	public int getColor(int id) {
		if(isTheme){
			int resId = getResourceValue(id, RES_COLOR);
			if(resId != 0) return mThemeContext.getResources().getColor(resId);
		}
		return mApplicationContext.getResources().getColor(id);
	}
	
	/**
	 * A matched drawable comes from the theme package; otherwise the app's drawable for the
	 * original id is returned.
	 */
	public Drawable getDrawable(int id) {
		if(isTheme){
			int resId= getResourceValue(id, RES_DRAWABLE);
			if(resId != 0) return mThemeContext.getResources().getDrawable(resId);
		}
		return mApplicationContext.getResources().getDrawable(id);
	}

}
