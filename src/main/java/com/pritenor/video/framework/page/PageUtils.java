package com.pritenor.video.framework.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Which page of the app is current and which referrer ("ref") led to it, for the reports. A page
 * hands its ref on to the page it opens through the intent extra "ref".
 */
public class PageUtils {

    public static final String EXTRA_REF = "ref";
    /** Intent param: 1 forces online, 2 forces local. */
    public static final String EXTRA_LOCAL = "local";

    /** A page of the app: its name, the ref it was opened with, and its report alias. */
    public interface IPage {
        String getPageName();

        String getCallingAppRef();

        String getAlias();
    }

    /** A page that may show local or online content. */
    public interface IPageSource {
        boolean isLocal();
    }

    private static PageUtils sInstance;

    private String mCurrentAppPage = "";
    private String mCurrentAppRef = "";
    private String mAppRef2 = "";
    private String mAppOnlineStartRef = "";
    private String mCurrentChannelId = "";
    private boolean mIsLocal;
    private boolean mMainTabShown;
    private final Map<String, String> mPageMap = new HashMap<>();

    public static synchronized PageUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PageUtils();
        }
        return sInstance;
    }

    public String getAppRef(Intent intent) {
        String ref = intent == null ? null : intent.getStringExtra(EXTRA_REF);
        return ref == null ? "" : ref;
    }

    public String getAppRef(Context context) {
        return context instanceof Activity ? getAppRef(((Activity) context).getIntent()) : "";
    }

    public String getAppRef(Fragment fragment) {
        return getAppRef(fragment.getActivity());
    }

    public void setAppRef(Intent intent, String ref) {
        if (intent != null) {
            intent.putExtra(EXTRA_REF, ref);
        }
    }

    public int getLocalParam(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(EXTRA_LOCAL, 0);
    }

    public void onCreatePage(Intent intent, String pageName) {
        onResumePage(intent, pageName);
    }

    public void onResumePage(Intent intent, String pageName) {
        mCurrentAppPage = pageName;
        mCurrentAppRef = getAppRef(intent);
    }

    public String getCurrentAppPage() {
        return mCurrentAppPage;
    }

    public String getCurrentAppRef() {
        return mCurrentAppRef;
    }

    public String getCurrentAppRef2() {
        return mAppRef2;
    }

    public void setAppRef2(String ref) {
        mAppRef2 = ref;
    }

    public String getAppOnlineStartRef() {
        return mAppOnlineStartRef;
    }

    public void setAppOnlineStartRef(String ref) {
        mAppOnlineStartRef = ref;
    }

    public String getCurrentChannelId() {
        return mCurrentChannelId;
    }

    public void setCurrentChannelId(String channelId) {
        mCurrentChannelId = channelId;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setIsLocal(boolean isLocal) {
        mIsLocal = isLocal;
    }

    public void setMainTabShown(boolean shown) {
        mMainTabShown = shown;
    }

    public String getPageMap(String key) {
        return mPageMap.get(key);
    }

    public void setPageMap(String key, String value) {
        mPageMap.put(key, value);
    }
}
