/*
 * Keeps one shared registry of IActivityListener objects, in a strongly held list and a weakly
 * held list, plus a string-keyed object map. runUIAction, runUIRefresh, onThemeChanged and the two
 * finish methods broadcast to every listener in both lists, strong list first. Only runUIRefresh
 * posts to the UI handler; the others call listeners on the caller's thread while holding this
 * object's monitor. Map entries can be written to and read back from files through EntityUtils
 * serialization and FileUtils. Three static flags carry UI state, and runUIFinish resets the two
 * resolution flags.
 */
package com.pritenor.video.framework.utils;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 缓存管理工具类
 *
 */
public class DataUtils {

    private final static String TAG = "DataUtils";

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a
     * half-built instance through the unlocked first check.
     */
    private static volatile DataUtils mInstance;
    
    /**
     * These flags are static, so any DataUtils instance, including ones made through the public
     * constructor, reads and writes the same values.
     */
    private static boolean sIsInputShow;
    private static boolean sShowResolutionSwitch;
    private static boolean sShowResolutionDeclaration;

    private List<IActivityListener> mUIList;
    /**
     * A weakly held listener can be garbage collected while still registered; its reference stays
     * in the list and dispatch skips it when get() returns null.
     */
    private List<WeakReference<IActivityListener>> mWeakUIList;

    /**
     * addData never stores null keys or values, so a null from getData means the key is absent.
     */
    private Map<String, Object> mData;

    public static DataUtils getInstance() {
        if (null == mInstance) {
            synchronized (DataUtils.class) {
                if (null == mInstance) {
                    mInstance = new DataUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each new instance starts with empty registries and an empty map; the static flags keep their
     * current values.
     */
    public DataUtils() {
        if (null == mUIList) {
            mUIList = new LinkedList<IActivityListener>();
        }

        if (null == mWeakUIList) {
            mWeakUIList = new LinkedList<WeakReference<IActivityListener>>();
        }

        if (null == mData) {
            mData = new HashMap<String, Object>();
        }

        mUIList.clear();
        mWeakUIList.clear();
        mData.clear();
    }

    public synchronized boolean addUI(IActivityListener ui) {
        // contains uses equals, so a listener equal to one already registered is rejected and
        // false is returned.
        if (null != ui && ! mUIList.contains(ui)) {
            LogUtils.d(TAG, "addUI", "ui= " + ui);
            mUIList.add(ui);
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean addUI(WeakReference<IActivityListener> weakUI) {
        // WeakReference does not override equals, so duplicates are detected per reference object:
        // two different references to the same listener are both added. A reference whose listener
        // is already collected is rejected.
        if (null != weakUI && null != weakUI.get() && ! mWeakUIList.contains(weakUI)) {
            LogUtils.d(TAG, "addUI", "ui= " + weakUI.get());
            mWeakUIList.add(weakUI);
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean removeUI(IActivityListener ui) {
        if (null != ui && mUIList.contains(ui)) {
            LogUtils.d(TAG, "removeUI", "ui= " + ui);
            mUIList.remove(ui);
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean removeUI(WeakReference<IActivityListener> weakUI) {
        // Removal needs the same reference object with its listener still alive; once the listener
        // is collected this returns false and the entry stays in the list.
        if (null != weakUI && null != weakUI.get() && mWeakUIList.contains(weakUI)) {
            LogUtils.d(TAG, "removeUI", "ui= " + weakUI.get());
            mWeakUIList.remove(weakUI);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the registries are cleared; mData is left as it is.
     */
    public synchronized void removeUI() {
        LogUtils.d(TAG, "removeUI", "all");
        mUIList.clear();
        mWeakUIList.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect later broadcasts.
     */
    public List<IActivityListener> getUIList() {
        return mUIList;
    }

    public List<WeakReference<IActivityListener>> getWeakUIList() {
        return mWeakUIList;
    }

    /**
     * 执行界面活动
     *
     * @param action
     * @param obj
     */
    public synchronized void runUIAction(String action, int what, Object obj) {
        LogUtils.d(TAG, "runUIAction", "action= " + action + "  what= " + what + "  obj= " + obj);

        {
            // Iterating a copy lets a listener call addUI or removeUI from runAction without a
            // ConcurrentModificationException. This works because the monitor is reentrant on the
            // same thread, and such changes apply only from the next broadcast.
            for (IActivityListener ui : new LinkedList<IActivityListener>(mUIList)) {
                ui.runAction(action, what, obj);
            }
        }

        {
            for (WeakReference<IActivityListener> weakUI : new LinkedList<WeakReference<IActivityListener>>(mWeakUIList)) {
                IActivityListener ui = weakUI.get();
                if (null != ui) {
                    ui.runAction(action, what, obj);
                }
            }
        }
    }

    /**
     * 刷新界面
     *
     * @param action
     * @param obj
     */
    public synchronized void runUIRefresh(final String action, final int what, final Object obj) {
        // The lock covers posting and, later on the UI handler, copying the lists. The loops
        // below run on those copies without holding it.
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                // This logs when the handler runs the task, which can be later than the call that
                // posted it.
                LogUtils.d(TAG, "runUIRefresh", "action= " + action + "  what= " + what + "  obj= " + obj);

                final List<IActivityListener> uiList;
                final List<WeakReference<IActivityListener>> weakUIList;
                synchronized (DataUtils.this) {
                    uiList = new LinkedList<IActivityListener>(mUIList);
                    weakUIList = new LinkedList<WeakReference<IActivityListener>>(mWeakUIList);
                }

                // Listeners added or removed during these callbacks do not change this pass,
                // because only the copies are iterated.
                for (IActivityListener strongUI : uiList) {
                    strongUI.onUIRefresh(action, what, obj);
                }

                for (WeakReference<IActivityListener> weakUI : weakUIList) {
                    IActivityListener ui = weakUI.get();
                    if (null != ui) {
                        ui.onUIRefresh(action, what, obj);
                    }
                }
            }
        });
    }

    /**
     * 关闭界面
     */
    public synchronized void runUIFinish() {
    	// Both resolution flags are cleared before finishing, so those declarations count as not
    	// shown afterwards.
    	sShowResolutionSwitch = false;
        sShowResolutionDeclaration = false;
    	
        LogUtils.d(TAG, "runUIFinish", "all");

        // Only listeners that are Activities are finished. The registries are not emptied, so
        // listeners stay registered until they remove themselves.
        for (int i = 0, s = mUIList.size(); i < s; i++) {
            IActivityListener ui = mUIList.get(i);
            if (ui instanceof Activity) {
                ((Activity) ui).finish();
            } else if (ui instanceof FragmentActivity) {
                ((FragmentActivity) ui).finish();
            }
        }

        for (int i = 0, s = mWeakUIList.size(); i < s; i++) {
            IActivityListener ui = mWeakUIList.get(i).get();
            if (null != ui) {
                if (ui instanceof Activity) {
                    ((Activity) ui).finish();
                } else if (ui instanceof FragmentActivity) {
                    ((FragmentActivity) ui).finish();
                }
            }
        }
    }

    /**
     * 关闭界面
     */
    public synchronized void runUIFinishExcept(IActivityListener except) {
        LogUtils.d(TAG, "runUIFinishExcept", "all");

        for (int i = 0, s = mUIList.size(); i < s; i++) {
            IActivityListener ui = mUIList.get(i);
            // except is compared by identity; passing null finishes every registered Activity.
            if (ui != except) {
                if (ui instanceof Activity) {
                    ((Activity) ui).finish();
                } else if (ui instanceof FragmentActivity) {
                    ((FragmentActivity) ui).finish();
                }
            }
        }

        for (int i = 0, s = mWeakUIList.size(); i < s; i++) {
            IActivityListener ui = mWeakUIList.get(i).get();
            if (null != ui && ui != except) {
                if (ui instanceof Activity) {
                    ((Activity) ui).finish();
                } else if (ui instanceof FragmentActivity) {
                    ((FragmentActivity) ui).finish();
                }
            }
        }
    }

    /**
     * 切换主题
     *
     * @param packageName
     */
    public synchronized void onThemeChanged(String packageName) {
        LogUtils.d(TAG, "onThemeChanged", "themePackageName= " + packageName);

        // Listeners get no argument; the package name is only logged.
        for (int i = 0, s = mUIList.size(); i < s; i++) {
            mUIList.get(i).onThemeChanged();
        }

        for (int i = 0, s = mWeakUIList.size(); i < s; i++) {
            IActivityListener ui = mWeakUIList.get(i).get();
            if (null != ui) {
                ui.onThemeChanged();
            }
        }
    }

    /**
     * A null key or value is rejected with false; otherwise any earlier value under the same key
     * is replaced.
     */
    public boolean addData(String key, Object obj) {
        if (null == key || null == obj) {
            return false;
        }

        LogUtils.trackerLog(TAG, "addData key= " + key + "  obj= " + obj);
        mData.put(key, obj);
        return true;
    }
    
    public Object getData(String key) {
        Object obj = mData.get(key);
        LogUtils.trackerLog(TAG, "getData key= " + key + "  obj= " + obj);
        return obj;
    } 

    public Object removeData(String key) {
        Object obj = mData.remove(key);
        LogUtils.trackerLog(TAG, "removeData key= " + key + "  obj= " + obj);
        return obj;
    }

    public void removeData() {
        LogUtils.d(TAG, "removeData", "all");
        mData.clear();
    }

    /**
     * This writes the serialized form of the value currently stored under key; the map is not
     * changed and the result is FileUtils.saveFile's.
     */
    public boolean saveData(String key, String path) {
        Object obj = getData(key);
        LogUtils.trackerLog(TAG, "saveData key= " + key + "  filePath= " + path + "  obj= " + obj);
        return FileUtils.saveFile(EntityUtils.serializable(obj), path);
    }

    public boolean loadData(String key, String path) {
        LogUtils.trackerLog(TAG, "loadData key= " + key + "  filePath= " + path);
        // If deserialization yields null, addData returns false and any entry already under key is
        // kept.
        return addData(key, EntityUtils.unserializable(FileUtils.loadFile(path)));
    }

    public boolean deleteData(String key, String path) {
        LogUtils.trackerLog(TAG, "deleteData key= " + key + "  filePath= " + path);
        // The map entry is removed first, whether or not the file deletion succeeds.
        removeData(key);
        return FileUtils.deleteFile(path);
    }

    /**
     * Unlike saveData, this never touches the map.
     */
    public boolean saveDataOnly(String path, Object obj) {
        LogUtils.d(TAG, "saveDataOnly", "filePath= " + path + "  obj= " + obj);
        return FileUtils.saveFile(EntityUtils.serializable(obj), path);
    }

    public Object loadDataOnly(String path) {
        Object obj = EntityUtils.unserializable(FileUtils.loadFile(path));
        LogUtils.d(TAG, "loadDataOnly", "filePath= " + path + "  obj= " + obj);
        return obj;
    }

    public void setInputShow(boolean ifShow) {
        sIsInputShow = ifShow;
    }

    public boolean isInputShow() {
        return sIsInputShow;
    }

    public void showResolutionSwitchDeclaration(boolean ifShow) {
        sShowResolutionSwitch = ifShow;
    }

    public boolean hasShownResolutionSwitchDeclaration() {
        return sShowResolutionSwitch;
    }

    public void showResolutionSuggestionDeclaration(boolean ifShow) {
        sShowResolutionDeclaration = ifShow;
    }

    public boolean hasShownResolutionSuggestionDeclaration() {
        return sShowResolutionDeclaration;
    }

}
