/*
 * Loads an activity's icon and label for a ResolveInfo on a background pool and binds them to an
 * ImageView and TextView, caching results by a "package#activity" key. loadInfo records in
 * mCacheKey which key each icon view last asked for. On a cache hit it binds at once; otherwise a
 * LoadTask loads in the background and onPostExecute passes the result to setResult. setResult
 * binds only when that key still matches the view's latest request, so a reused view is not
 * overwritten by an older load. needApplyResult caches every non-null result, and release empties
 * both maps and stops the pool.
 */
package com.pritenor.video.screenshot;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.corevideo.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.PriorityThreadFactory;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResolveInfoLoader {

    public static final String TAG = "ResolveInfoLoader";

    /**
     * Applied to a CircleImageView only when the icon came from the package manager; custom icons
     * get an inset of 0.
     */
    private static final int DEFAULT_CIRCLE_DRAWABLE_INSET = -10;

    /**
     * Core size 1 with an unbounded queue means the queue never fills, so the pool does not grow
     * past its core thread and loads run one at a time in submission order.
     */
    private ThreadPoolExecutor mExecutor;
    /**
     * Maps an icon view's id (see LoadingInfo.getViewId) to the key of its most recent request;
     * setResult removes the entry once a result has been bound.
     */
    private Map<Integer, String> mCacheKey = Collections.synchronizedMap(new HashMap<>());
    /**
     * Results by key, filled in needApplyResult, including results that arrive too late to be
     * shown.
     */
    private Map<String, LoadResult> mCacheResult = new HashMap<>();

    public ResolveInfoLoader() {
        mExecutor = new ThreadPoolExecutor(1, 2, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new PriorityThreadFactory("thread-pool", android.os.Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * Clears both maps and shuts the pool down, dropping queued loads; a load that still completes
     * finds no key for its view, so it is cached but not bound.
     */
    public void release() {
        try {
            mCacheKey.clear();
            mCacheResult.clear();
            mExecutor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadInfo(Context context, ImageView icon, TextView label, ResolveInfo resolve, boolean useCustomIcon) {
        if (resolve == null) return;
        String key = generateKey(resolve);
        LoadingInfo loadingInfo = new LoadingInfo(icon, label, resolve, useCustomIcon);
        // Recorded before the cache lookup so that any older task still running for this view is
        // later rejected by needApplyResult.
        mCacheKey.put(loadingInfo.getViewId(), key);
        LoadResult cacheResult = mCacheResult.get(key);
        if (cacheResult != null) {
            // The cached result is shared: it is pointed at this request's views, replacing
            // whatever LoadingInfo it held before.
            cacheResult.setLoadingInfo(loadingInfo);
            setResult(cacheResult);
            Log.d(TAG, "load from cache");
        } else {
            Log.d(TAG, "load from file");
            submit(context, loadingInfo);
        }
    }

    private void submit(Context context, LoadingInfo loadingInfo) {
        new LoadTask(context).executeOnExecutor(mExecutor, loadingInfo);
    }

    /**
     * Binds icon and label only when the result still matches the view's latest request; a
     * CircleImageView gets inset 0 for a custom icon and DEFAULT_CIRCLE_DRAWABLE_INSET otherwise.
     */
    private void setResult(LoadResult result) {
        if (!needApplyResult(result)) {
            return;
        }
        ImageView icon = result.mLoadingInfo.getIconView();
        if (icon != null) {
            if (icon instanceof CircleImageView) {
                int inset = result.mIsCustomIcon ? 0 : DEFAULT_CIRCLE_DRAWABLE_INSET;
                ((CircleImageView) icon).setDrawableInset(inset, false);
            }
            icon.setImageDrawable(result.mIcon);
        }
        TextView label = result.mLoadingInfo.getLabelView();
        if (label != null) {
            label.setText(result.mLabel);
        }
        // Clearing the entry means any later result for this view is turned away until loadInfo
        // records a new request.
        mCacheKey.remove(result.mLoadingInfo.getViewId());
    }

    /**
     * Caches the result first, then tests it. For example, a view asks for "p#A" and is reused for
     * "p#B" before A finishes; A's key no longer equals the stored "p#B", so A is cached but not
     * shown.
     */
    private boolean needApplyResult(LoadResult result) {
        if (result != null && result.mLoadingInfo != null) {
            mCacheResult.put(generateKey(result.mLoadingInfo.mResolve), result);
            String key = generateKey(result.mLoadingInfo.mResolve);
            return TextUtils.equals(key, mCacheKey.get(result.mLoadingInfo.getViewId()));
        } else {
            return false;
        }
    }

    /**
     * Builds "package#activity", e.g. package "x.y" with activity "x.y.Send" gives "x.y#x.y.Send";
     * a null ResolveInfo gives an empty key.
     */
    private static String generateKey(ResolveInfo resolve) {
        StringBuilder builder = new StringBuilder();
        if (resolve != null) {
            builder.append(resolve.activityInfo.packageName);
            builder.append("#");
            builder.append(resolve.activityInfo.name);
        }
        return builder.toString();
    }

    /**
     * Runs on mExecutor: doInBackground loads off the main thread, and onPostExecute passes the
     * result to setResult on the main thread.
     */
    private class LoadTask extends AsyncTask<LoadingInfo, Void, LoadResult> {

        /**
         * Held weakly so a queued task does not keep the context alive; a collected context yields
         * a null icon and label.
         */
        private WeakReference<Context> mContextRef;

        LoadTask(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        protected LoadResult doInBackground(LoadingInfo... params) {
            LoadingInfo info = params[0];
            LoadResult result = null;
            // A null LoadingInfo produces a null result, which needApplyResult turns away.
            if (info != null) {
                IconResult icon = loadIcon(info);
                CharSequence label = loadLabel(info.mResolve);
                result = new LoadResult(icon.drawable, label, icon.isCustomIcon).setLoadingInfo(info);
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            setResult(result);
        }

        /**
         * With mUseCustomIcon set, a few known activity and package names map to bundled
         * drawables; anything else falls back to the package manager icon, and isCustomIcon
         * becomes false. With no context the drawable is null and isCustomIcon stays true; on an
         * exception the drawable reached so far is returned.
         */
        private IconResult loadIcon(LoadingInfo info) {
            Drawable d = null;
            boolean isCustomIcon = true;
            try {
                ResolveInfo resolve = info.mResolve;
                Context context = mContextRef.get();
                if (context == null) {
                    return new IconResult(d, isCustomIcon);
                }
                if (info.mUseCustomIcon) {
                    String resolveClass = resolve.activityInfo.name;
                    String resolvePackage = resolve.activityInfo.packageName;
                    Resources res = context.getResources();
                    if (TextUtils.equals(resolveClass, "com.tencent.mm.ui.tools.ShareImgUI")) {
                        d = res.getDrawable(R.drawable.ic_share_wechat);
                    } else if (TextUtils.equals(resolveClass, "com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                        d = res.getDrawable(R.drawable.ic_share_wechat_moments);
                    } else if (TextUtils.equals(resolveClass, "com.tencent.mobileqq.activity.JumpActivity")
                            && TextUtils.equals(resolvePackage, "com.tencent.mobileqq")) {
                        d = res.getDrawable(R.drawable.ic_share_qq);
                    } else if (TextUtils.equals(resolveClass, "com.sina.weibo.composerinde.ComposerDispatchActivity")) {
                        d = res.getDrawable(R.drawable.ic_share_weibo);
                    } else if (TextUtils.equals(resolvePackage, "com.qzone")
                            || TextUtils.equals(resolveClass, "com.qzonex.module.operation.ui.QZonePublishMoodActivity")) {
                        d = res.getDrawable(R.drawable.ic_share_qzone);
                    }
                }
                if (d == null) {
                    isCustomIcon = false;
                    d = resolve.loadIcon(context.getPackageManager());
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
            return new IconResult(d, isCustomIcon);
        }

        /**
         * Prefers a string resource in this app named "<package>_<activity>". getIdentifier
         * returns 0 when none exists, and lookup errors are ignored; both fall back to the package
         * manager label.
         */
        private CharSequence loadLabel(ResolveInfo resolve) {
            Context context = mContextRef.get();
            if (context != null) {
                try {
                    Resources res = context.getResources();
                    int resid = res.getIdentifier(resolve.activityInfo.packageName + "_" + resolve.activityInfo.name, "string", context.getPackageName());
                    if (resid != 0) {
                        return res.getString(resid);
                    }
                } catch (Exception ignore) {
                }
                return resolve.loadLabel(context.getPackageManager());
            }
            return null;
        }
    }

    /**
     * Describes one request; the views are held weakly so a pending load does not pin them.
     */
    private static class LoadingInfo {
        final WeakReference<ImageView> mIcon;
        final WeakReference<TextView> mLabel;
        final ResolveInfo mResolve;
        final boolean mUseCustomIcon;


        public LoadingInfo(ImageView icon, TextView label, ResolveInfo info) {
            this(icon, label, info, true);
        }

        public LoadingInfo(ImageView icon, TextView label, ResolveInfo info, boolean useCustomIcon) {
            mIcon = new WeakReference<>(icon);
            mLabel = new WeakReference<>(label);
            mResolve = info;
            mUseCustomIcon = useCustomIcon;
        }

        /**
         * Uses the icon view's hashCode as its identity in mCacheKey; once the icon view is
         * collected this returns 0.
         */
        public int getViewId() {
            ImageView icon = getIconView();
            return icon != null ? icon.hashCode() : 0;
        }

        public ImageView getIconView() {
            return mIcon != null ? mIcon.get() : null;
        }

        public TextView getLabelView() {
            return mLabel != null ? mLabel.get() : null;
        }

        public void setIcon(Drawable d) {
            ImageView icon = getIconView();
            if (icon != null) {
                icon.setImageDrawable(d);
            }
        }

        public void setLabel(CharSequence label) {
            TextView labelView = getLabelView();
            if (labelView != null) {
                labelView.setText(label);
            }
        }

    }

    /**
     * mLoadingInfo is not final so that a cached result can be pointed at whichever views asked
     * for it last.
     */
    private static class LoadResult {
        LoadingInfo mLoadingInfo;
        final Drawable mIcon;
        final CharSequence mLabel;
        final boolean mIsCustomIcon;

        public LoadResult(Drawable icon, CharSequence label, boolean isCustomIcon) {
            mIcon = icon;
            mLabel = label;
            mIsCustomIcon = isCustomIcon;
        }

        LoadResult setLoadingInfo(LoadingInfo loadingInfo) {
            mLoadingInfo = loadingInfo;
            return this;
        }
    }

    /**
     * Pairs the drawable with whether it came from the bundled set rather than the package
     * manager.
     */
    private class IconResult {
        final Drawable drawable;
        final boolean isCustomIcon;

        public IconResult(Drawable drawable, boolean isCustomIcon) {
            this.drawable = drawable;
            this.isCustomIcon = isCustomIcon;
        }
    }

}
