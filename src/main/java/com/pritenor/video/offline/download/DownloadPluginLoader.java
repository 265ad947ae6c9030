/*
 * Keeps a process-wide registry of offline vendor plugins keyed by vendor name, along with
 * callbacks waiting for a vendor to become available. prepareDownloadVendorDex sorts the vendors
 * of enabled entries into a queue to load now, while a free network is available, and a list to
 * retry later through reloadUnLoadedDownloadPlugin. A delayed runnable drains the queue one vendor
 * per run. For each vendor it calls checkPlugin, then delivers the registry result to any waiting
 * callbacks. Each callback schedules the next run, and a found vendor additionally triggers a sync
 * and restart of its downloads on the worker thread.
 */
package com.pritenor.video.offline.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.offline.IOfflineVendor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理下载相关的Vendor插件对象及其加载回调。
 * @see IOfflineVendor
 *
 */
public class DownloadPluginLoader {

    private static final String TAG = "DownloadPluginLoader";
    private static DownloadPluginLoader mSingleton;
    private Context mContext;

    // key是vendor的名字
    private HashMap<String, ArrayList<OfflineVendorLoadCallback>> mLoadedListener = new LinkedHashMap<>();

    // key为vendor的名字
    private HashMap<String, IOfflineVendor> mOfflineVendors = new LinkedHashMap<>();

    /**
     * Queue of vendors to process. Each run of mLoadExistDownloadVendor removes the head.
     */
    private final List<String> mUnHandledVendors = new ArrayList<>();
    /**
     * Vendors deferred because no free network was available when they were prepared.
     */
    private final List<String> mUnLoadedVendor = new ArrayList<>();

    private DownloadPluginLoader(Context context) {
        mContext = context.getApplicationContext();

    }

    /**
     * Created lazily on the first call from that call's application context, so no Activity is
     * retained. Later calls ignore their context argument.
     */
    public static DownloadPluginLoader getInstance(Context context) {
        if (mSingleton == null) {
            mSingleton = new DownloadPluginLoader(context);
        }
        return mSingleton;
    }

    public void init() {

    }

    public IOfflineVendor getOfflineVendor(String vendorName) {
        return mOfflineVendors.get(vendorName);
    }

    /**
     * Moves deferred vendors into the processing queue without duplicates, then schedules
     * processing. It returns false and schedules nothing when no vendor was deferred.
     */
    public boolean reloadUnLoadedDownloadPlugin() {
        if (mUnLoadedVendor.size() > 0) {
            for (String vendorName : mUnLoadedVendor) {
                if (!mUnHandledVendors.contains(vendorName)) {
                    mUnHandledVendors.add(vendorName);
                }
            }
            mUnLoadedVendor.clear();
            loadDownloadPluginAccordingList();
            return true;
        }

        return false;
    }

    /**
     * Returns the live map itself, so changes made by the caller affect the registry.
     */
    public HashMap<String, IOfflineVendor> getAllOfflineVendors() {
        return mOfflineVendors;
    }

    /**
     * 检测vendor插件，如果已经存在，则直接回调，如果不存在，则登记回调等待加载
     *
     * @param vendorName
     * @param resultCallback
     */
    public void checkPlugin(final String vendorName, final OfflineVendorLoadCallback resultCallback) {
        // A registered vendor is reported at once, posted to the UI handler. Otherwise the
        // callback waits in mLoadedListener until notifyLoadCallbackByVendor runs for this name.
        final IOfflineVendor f_vendor = mOfflineVendors.get(vendorName);
        if (f_vendor != null) {
            if (resultCallback != null) {
                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onLoaded(f_vendor);
                    }
                });
            }
            return;
        }

        registerLoadCallback(vendorName, resultCallback);
    }


    /**
     * Null callbacks are ignored. Repeated registrations of the same callback are kept, so it
     * would be called once per registration.
     */
    private void registerLoadCallback(String vendorName, OfflineVendorLoadCallback callback) {
        if (callback != null) {
            ArrayList<OfflineVendorLoadCallback> loadCallbacks = mLoadedListener.get(vendorName);
            if (loadCallbacks == null) {
                loadCallbacks = new ArrayList<>();
                mLoadedListener.put(vendorName, loadCallbacks);
            }
            loadCallbacks.add(callback);
        }
    }

    private void notifyLoadCallbackByVendor(final String vendorName, final IOfflineVendor vendor) {
        // Snapshots the callbacks, then installs a fresh list in the map before posting. Callbacks
        // registered after this point are kept for a later notification and are not lost when the
        // old list is cleared.
        final ArrayList<OfflineVendorLoadCallback> loadCallbacks = mLoadedListener.get(vendorName);
        final CopyOnWriteArrayList<OfflineVendorLoadCallback> runCallbacks
                = new CopyOnWriteArrayList<OfflineVendorLoadCallback>(loadCallbacks != null
                ? loadCallbacks : new ArrayList<OfflineVendorLoadCallback>());
        if (loadCallbacks != null && loadCallbacks.size() >= 1) {
            //clear the callbacks
            ArrayList<OfflineVendorLoadCallback> callbacks = new ArrayList<OfflineVendorLoadCallback>();
            mLoadedListener.put(vendorName, callbacks);

            // A non-null vendor sends onLoaded to every waiting callback, and null sends
            // onLoadError. Each call is posted to the UI handler, so it runs only after this
            // method returns.
            if (vendor != null) {
                for (final OfflineVendorLoadCallback callback : runCallbacks) {
                    AsyncTaskUtils.runOnUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(vendor);
                        }
                    });
                }
            } else {
                for (final OfflineVendorLoadCallback callback : runCallbacks) {
                    AsyncTaskUtils.runOnUIHandler(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadError();
                        }
                    });
                }
            }

            runCallbacks.clear();
            loadCallbacks.clear();
        }
    }


    /**
     * Prepare the download vendor dex. Vendors are queued while a free network is
     * available, otherwise they are kept for a later reload; queued vendors are
     * loaded one after another.
     *
     * @param enAble list the download enable dex
     */
    public void prepareDownloadVendorDex(ArrayList<OfflineEntity> enAble) {
        // Both lists are reset first, so a call replaces any earlier plan. The free-network check
        // is repeated for each entity. Duplicate vendor names across entities are queued only
        // once. A null or empty list leaves both lists and any scheduled run untouched.
        if (enAble != null && enAble.size() > 0) {
            mUnHandledVendors.clear();
            mUnLoadedVendor.clear();
            for (OfflineEntity entity : enAble) {
                if (DownloadServiceUtils.isAvailableFreeNetwork()) {
                    if (!mUnHandledVendors.contains(entity.getVendorName())) {
                        mUnHandledVendors.add(entity.getVendorName());
                    }
                } else {
                    if (!mUnLoadedVendor.contains(entity.getVendorName())) {
                        mUnLoadedVendor.add(entity.getVendorName());
                    }
                }
            }

            loadDownloadPluginAccordingList();
        }
    }

    /**
     * Removing the pending runnable before reposting it means repeated calls within the 3-second
     * delay start only one run. If the main UI handler is unavailable, the task is scheduled
     * through AsyncTaskUtils.
     */
    private void loadDownloadPluginAccordingList() {
        if (mUnHandledVendors.size() > 0) {
            Handler mainUiHandler = DownloadServiceUtils.getMainUIHandler();
            if (mainUiHandler == null) {
                AsyncTaskUtils.removeCallbacks(mLoadExistDownloadVendor);
                AsyncTaskUtils.runOnUIHandler(mLoadExistDownloadVendor, 3000L);
            } else {
                mainUiHandler.removeCallbacks(mLoadExistDownloadVendor);
                mainUiHandler.postDelayed(mLoadExistDownloadVendor, 3000L);
            }
        }
    }

    private Runnable mLoadExistDownloadVendor = new Runnable() {
        @Override
        public void run() {

            /*
               handle one vendor at a time, the next one is scheduled
               after the current one is loaded or failed
             */
            if (mUnHandledVendors.size() > 0) {
                // Takes the head of the queue. remove(Object) drops the first occurrence, which is
                // that same head entry.
                final String vendorName = mUnHandledVendors.get(0);
                mUnHandledVendors.remove(vendorName);
                if (!TextUtils.isEmpty(vendorName)) {
                    checkPlugin(vendorName, new DownloadPluginLoader.OfflineVendorLoadCallback() {
                        @Override
                        public void onLoaded(IOfflineVendor vendor) {
                            if (vendor != null) {
                                // sync the vendor's download info and restart its downloads

                                Handler workThreadHandler = DownloadServiceUtils.getWorkThreadHandler();

                                if (DownloadService.OLDL_DEBUG) {
                                    Log.d(TAG, "Vendor name: " + vendorName
                                            + "'s plugin is loaded");
                                }

                                // The sync and restart are posted 5 seconds later on the worker
                                // thread, or on the IO thread when there is no worker handler. The
                                // restart allows at most one concurrent download for the vendor.
                                Runnable loadTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (DownloadService.OLDL_DEBUG) {
                                            Log.d(TAG, "Try to sync and recover all download task for " +
                                                    "vendor: " + vendorName);
                                        }
                                        DownloadServiceUtils.syncVendorDownloadInfo(vendorName);
                                        DownloadServiceUtils.startStopAllVendorDownloads(vendorName,
                                                true, 1);
                                    }
                                };

                                if (workThreadHandler != null) {
                                    workThreadHandler.postDelayed(loadTask, 5000L);
                                } else {
                                    AsyncTaskUtils.runOnIOThread(loadTask, 5000L);
                                }
                            }
                            // Both outcomes schedule the next run after 3 seconds, and the chain
                            // stops once a run finds the queue empty.
                            AsyncTaskUtils.runOnUIHandler(mLoadExistDownloadVendor, 3000L);
                        }

                        @Override
                        public void onLoadError() {
                            Log.e(TAG, "Load " + vendorName + " DEX failed");
                            AsyncTaskUtils.runOnUIHandler(mLoadExistDownloadVendor, 3000L);
                        }

                    });
                    // Nothing here loads a plugin, so the waiting callbacks get the outcome now
                    // and the error path schedules the next vendor.
                    notifyLoadCallbackByVendor(vendorName, mOfflineVendors.get(vendorName));
                }
            }
        }
    };

    public interface OfflineVendorLoadCallback {
        void onLoaded(IOfflineVendor vendor);

        void onLoadError();
    }

    /**
     * Base for per-vendor download listeners that stores the vendor name and context given at
     * construction. Subclasses supply the IOfflineVendor.OnOfflineListener methods.
     */
    public static abstract class OfflineDownloadListener implements IOfflineVendor.OnOfflineListener {
        protected String mVendorName = "";
        protected Context mContext;

        public OfflineDownloadListener(Context context, String vendorName) {
            mVendorName = vendorName;
            mContext = context;
        }

        public String getVendorName() {
            return mVendorName;
        }

        public void setVendorName(String vendorName) {
            mVendorName = vendorName;
        }

        public Context getContext() {
            return mContext;
        }
    }
}
