/*
 * Backs a pager that shows the activities able to handle a target intent, five per page, and
 * passes the tapped one to a listener. reBuildList queries the package manager and applies the
 * rules in filterResolveInfoList. It keeps the leading run sharing the first entry's priority and
 * default flag, wraps each entry in DisplayResolvedInfo and sorts by display priority. The pager
 * calls instantiateItem, which reuses or inflates a page and fills its cells through refreshItem;
 * icons and labels load asynchronously through ResolveInfoLoader. Pages removed by destroyItem are
 * kept weakly for reuse, requery rebuilds the list for a new intent, and release stops the loader.
 */
package com.pritenor.video.screenshot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.corevideo.R;
import com.pritenor.video.framework.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ResolverAdapter extends PagerAdapter {

    /**
     * Returned by getItemPosition for pages still in range; its value equals neither
     * POSITION_UNCHANGED (-1) nor POSITION_NONE (-2).
     */
    public static final int POSITION_CHANGED = -3;
    public static final String TAG = "ResolverAdapter";

    /**
     * Cells per page; also the divisor in getCount and the stride in conversePos.
     */
    private static final int PAGE_CELL_COUNT = 5;

    private PackageManager mPm;
    private Context mContext;
    private Intent mTarIntent;
    /**
     * Pages handed back by destroyItem, held weakly; generatorChooserItem takes them from the
     * front.
     */
    private LinkedList<WeakReference<View>> mCachedViews = new LinkedList<>();
    private ShareFragment.OnIntentSelectedListener mListener;
    private List<DisplayResolvedInfo> mData = new ArrayList<>();
    /**
     * When mIsCrop is set, 0 selects the light crop cell layout and any other value the dark one;
     * without crop both use the same layout.
     */
    private int mTheme;
    /**
     * Also passed to the loader as useCustomIcon, so this adapter asks for bundled share icons
     * only in crop mode.
     */
    private boolean mIsCrop;
    private ViewGroup mCurrentView;
    private ResolveInfoLoader mLoader;

    ResolverAdapter(Context context, Intent tarIntent, int themeId, boolean isCrop) {
        mContext = context;
        mPm = context.getPackageManager();
        mTarIntent = tarIntent;
        mTheme = themeId;
        mIsCrop = isCrop;
        mLoader = new ResolveInfoLoader();
        // Built here so getCount is already valid when the pager first asks.
        reBuildList();
    }

    public void release() {
        mLoader.release();
        mListener = null;
        mCurrentView = null;
    }

    public void setOnIntentSelectedListener(ShareFragment.OnIntentSelectedListener l) {
        mListener = l;
    }

    /**
     * Returns false and changes nothing for null, or for an intent that Intent.filterEquals deems
     * equal (action, data, type, component and categories; extras are not compared). Otherwise it
     * rebuilds the list and notifies the pager.
     */
    public boolean requery(Intent targetIntent) {
        if (targetIntent == null || targetIntent.filterEquals(mTarIntent)) {
            return false;
        }
        mTarIntent = targetIntent;
        reBuildList();
        notifyDataSetChanged();
        return true;
    }

    private void reBuildList() {
        mData.clear();
        long tick = System.currentTimeMillis();
        List<ResolveInfo> resolveInfos = mPm.queryIntentActivities(mTarIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null) {
            filterResolveInfoList(resolveInfos);
            List<ResolveInfo> resolveList = new LinkedList<>();
            addResolveListDedupe(resolveList, resolveInfos);
            int n = resolveList.size();
            if (n > 0) {
                ResolveInfo r0 = resolveList.get(0);
                // Trims the list at the first entry whose priority or isDefault differs from the
                // first entry. For example, priorities 0,0,5,0 keep only the first two: everything
                // from the mismatch onward is removed, and n shrinks so both loops stop.
                int i = 1;
                for (; i < n; i++) {
                    final ResolveInfo ri = resolveList.get(i);
                    if (r0.priority != ri.priority ||
                            r0.isDefault != ri.isDefault) {
                        while (i < n) {
                            resolveList.remove(i);
                            n--;
                        }
                    }
                }
                for (i = 0; i < n; i++) {
                    mData.add(new DisplayResolvedInfo(mTarIntent, resolveList.get(i)));
                }
                // The sort is stable, so entries of equal display priority keep the package
                // manager's order.
                if (mData.size() > 0) {
                    DisplayComparator comparator = new DisplayComparator();
                    Collections.sort(mData, comparator);
                }
            }
        }
        Log.i(TAG, "reBuildList cost    " + (System.currentTimeMillis() - tick));
    }

    /**
     * Removes in place, stepping i back after each removal so the element shifted into that index
     * is not skipped. Entries go if not exported, if their activity name is on a fixed exclusion
     * list (two names only from API 24), or if they require a permission this process lacks.
     */
    private void filterResolveInfoList(List<ResolveInfo> list) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (!info.activityInfo.exported) {
                list.remove(i--);
                continue;
            }
            String activityName = info.activityInfo.name;
            if (TextUtils.equals(activityName, "com.xiaomi.midrop.sender.ui.TransmissionActivity")
                    || TextUtils.equals(activityName, "com.linkedin.android.l2m.deeplink.DeepLinkHelperActivity")
                    || TextUtils.equals(activityName, "com.android.mms.ui.ComposeMessageRouterActivity")
                    || TextUtils.equals(activityName, "com.android.midrive.activity.MiDriveActivity")
                    || TextUtils.equals(activityName, "com.xiaomi.scanner.app.ScanActivity")
                    || TextUtils.equals(activityName, "com.xiaomi.channel.share.MLShareToFeedsActivity")
                    || TextUtils.equals(activityName, "com.xiaomi.channel.share.MLShareActivity")
                    || (TextUtils.equals(activityName, "com.baidu.netdisk.ui.ReceiveShareFileActivity") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    || (TextUtils.equals(activityName, "com.baidu.netdisk.p2pshare.ui.ReceiverP2PShareFileActivity") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    || TextUtils.equals(activityName, "cooperation.qlink.QlinkShareJumpActivity")
                    ) {
                list.remove(i--);
                continue;
            }

            String permissionName = info.activityInfo.permission;
            if (!TextUtils.isEmpty(permissionName)
                    && mContext.checkPermission(permissionName, android.os.Process.myPid(),
                    android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                list.remove(i--);
            }
        }
    }

    private static boolean isSameResolvedComponent(ResolveInfo r1, ResolveInfo r2) {
        return TextUtils.equals(r1.activityInfo.packageName, r2.activityInfo.packageName)
                &&
                TextUtils.equals(r1.activityInfo.name, r2.activityInfo.name);
    }

    /**
     * Appends each entry of from unless it matches, by package and activity name, one of the
     * entries that into held when the call began, since intoCount is read once.
     */
    private void addResolveListDedupe(List<ResolveInfo> into, List<ResolveInfo> from) {
        final int fromCount = from.size();
        final int intoCount = into.size();
        for (int i = 0; i < fromCount; i++) {
            final ResolveInfo newInfo = from.get(i);
            boolean found = false;
            for (int j = 0; j < intoCount; j++) {
                final ResolveInfo info = into.get(j);
                if (isSameResolvedComponent(newInfo, info)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                into.add(newInfo);
            }
        }
    }

    /**
     * Orders by descending priority, so 22 precedes 17 and the default of 1 comes last; equal
     * priorities compare as 0.
     */
    public class DisplayComparator implements Comparator<DisplayResolvedInfo> {
        @Override
        public int compare(DisplayResolvedInfo r1, DisplayResolvedInfo r2) {
            return r1.priority == r2.priority ? 0 : r1.priority > r2.priority ? -1 : 1;
        }
    }

    private class DisplayResolvedInfo {
        private Intent mResolvedIntent;
        private ResolveInfo mResolveInfo;
        private int priority = 1;

        public DisplayResolvedInfo(Intent intent, ResolveInfo info) {
            mResolveInfo = info;
            // Copies the target intent and pins it to this activity's component, so a tap launches
            // that activity directly.
            mResolvedIntent = new Intent(intent);
            ActivityInfo ai = mResolveInfo.activityInfo;
            mResolvedIntent.setComponent(new ComponentName(ai.applicationInfo.packageName,
                    ai.name));
            // Known share targets get priorities 10 through 22; the first matching branch wins,
            // and everything else keeps the default 1.
            String activityClass = ai.name;
            String pckName = ai.packageName;
            if (TextUtils.equals(pckName, "com.facebook.katana") || TextUtils.equals(activityClass, "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")) {
                priority = 22;
            } else if (TextUtils.equals(activityClass, "com.whatsapp.ContactPicker")) {
                priority = 21;
            } else if (TextUtils.equals(activityClass, "com.twitter.android.composer.ComposerActivity")
                    || (!TextUtils.isEmpty(pckName) && pckName.startsWith("com.twitter.android"))) {
                priority = 20;
            } else if (TextUtils.equals(activityClass, "flipboard.activities.ShareActivityAlias")) {
                priority = 19;
            } else if (TextUtils.equals(activityClass, "com.linkedin.android.l2m.deeplink.DeepLinkHelperActivity")) {
                priority = 18;
            } else if (TextUtils.equals(activityClass, "com.google.android.apps.hangouts.phone.ShareIntentActivity")
                    || (!TextUtils.isEmpty(pckName) && pckName.startsWith("com.google.android"))) {
                priority = 17;
            } else if (TextUtils.equals(activityClass, "com.tencent.mm.ui.tools.ShareImgUI")) {
                priority = 15;
            } else if (TextUtils.equals(activityClass, "com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                priority = 14;
            } else if (TextUtils.equals(activityClass, "com.tencent.mobileqq.activity.JumpActivity") && TextUtils.equals(pckName, "com.tencent.mobileqq")) {
                priority = 13;
            } else if (TextUtils.equals(activityClass, "com.sina.weibo.composerinde.ComposerDispatchActivity")) {
                priority = 12;
            } else if (TextUtils.equals(pckName, "com.qzone") || TextUtils.equals(activityClass, "com.qzonex.module.operation.ui.QZonePublishMoodActivity")) {
                priority = 11;
            } else if (TextUtils.equals(activityClass, "com.xiaomi.channel.share.MLShareActivity")) {
                priority = 10;
            }
        }

        public Intent getResolvedIntent() {
            return mResolvedIntent;
        }

        public ResolveInfo getResolveInfo() {
            return mResolveInfo;
        }

        /**
         * Identity is package plus activity name, matching hashCode, so CellHolder.needRefresh
         * treats two wrappers of the same activity as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof DisplayResolvedInfo)) return false;
            return isSameResolvedComponent(getResolveInfo(), ((DisplayResolvedInfo) o).getResolveInfo());
        }

        @Override
        public int hashCode() {
            return (mResolveInfo.activityInfo.packageName + mResolveInfo.activityInfo.name).hashCode();
        }
    }

    /**
     * Returns the first still-reachable cached page, discarding collected references. Otherwise it
     * inflates a row of PAGE_CELL_COUNT cells, each with an image layout chosen by theme and crop
     * mode.
     */
    private View generatorChooserItem(ViewGroup container) {
        while (!mCachedViews.isEmpty()) {
            WeakReference<View> viewRef = mCachedViews.remove();
            View v = viewRef != null ? viewRef.get() : null;
            if (v != null) {
                return v;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        ViewGroup ll = (ViewGroup) inflater.inflate(R.layout.chooser_item, container, false);
        for (int i = 0; i < PAGE_CELL_COUNT; i++) {
            View cell;
            ViewGroup group;
            cell = inflater.inflate(R.layout.chooser_item_cell, ll, false);
            group = cell.findViewById(R.id.image_container);
            TextView text = cell.findViewById(R.id.chooser_text);
            int layoutId;
            if (mTheme == 0) {
                layoutId = mIsCrop ? R.layout.chooser_item_cell_imageview_crop_light : R.layout.chooser_item_cell_imageview;
            } else {
                layoutId = mIsCrop ? R.layout.chooser_item_cell_imageview_crop_dark : R.layout.chooser_item_cell_imageview;
            }
            inflater.inflate(layoutId, group);
            ll.addView(cell);
        }
        return ll;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A reused page keeps its old cell contents until refreshItem rebinds them to this
        // position.
        View view = generatorChooserItem(container);
        refreshItem(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every page has PAGE_CELL_COUNT cells, so getChildAt(0) exists for the focus request.
        mCurrentView = (ViewGroup) object;
        mCurrentView.requestFocus();
        mCurrentView.getChildAt(0).requestFocus();
    }

    /**
     * For each cell, computes its index in mData. Cells out of range become invisible and
     * unclickable; the others start an icon and label load only when needRefresh says so.
     */
    public void refreshItem(Object object, int position) {
        ViewGroup page = (ViewGroup) object;
        final int cellCount = page.getChildCount();
        for (int cellPosition = 0; cellPosition < cellCount; cellPosition++) {
            View v = page.getChildAt(cellPosition);
            // A CellHolder is created once per cell and kept as its tag, so reused pages skip the
            // view lookups.
            CellHolder holder = (CellHolder) v.getTag();
            if (holder == null) {
                holder = new CellHolder();
                holder.mIcon = v.findViewById(R.id.chooser_icon);
                holder.mText = v.findViewById(R.id.chooser_text);
                v.setTag(holder);
            }
            // For example, page 2, cell 3 gives 2 * 5 + 3 = 13.
            final int absPosition = conversePos(position, cellPosition);

            if (absPosition < 0 || absPosition >= mData.size()) {
                v.setOnClickListener(null);
                v.setVisibility(View.INVISIBLE);
            } else {
                DisplayResolvedInfo info = mData.get(absPosition);
                if (holder.needRefresh(info)) {
                    holder.mInfo = info;
                    mLoader.loadInfo(page.getContext(), holder.mIcon, holder.mText, holder.mInfo.getResolveInfo(), mIsCrop);
                } else {
                    holder.mInfo = info;
                }
                v.setOnClickListener(holder);
                v.setVisibility(View.VISIBLE);
            }
        }
        // Read back by getItemPosition after notifyDataSetChanged; every page gets this tag
        // through instantiateItem.
        page.setTag(R.id.tag_item_position, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Kept only weakly so the page can still be collected if it is never reused.
        mCachedViews.add(new WeakReference<>(view));
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public int getCount() {
        int size = mData.size();
        // Ceiling division: 10 entries give 2 pages, 11 give 3 and 0 give none.
        return size % PAGE_CELL_COUNT == 0 ? size / PAGE_CELL_COUNT : size / PAGE_CELL_COUNT + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages whose stored index is still below the new page count return POSITION_CHANGED; the
        // rest return POSITION_NONE, so the pager removes them.
        View view = (View) object;
        int position = (int) view.getTag(R.id.tag_item_position);
        if (position < getCount())
            return POSITION_CHANGED;
        return POSITION_NONE;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // Exceptions from the superclass update are logged rather than thrown.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }

    private int conversePos(int unitPos, int cellPos) {
        return unitPos * PAGE_CELL_COUNT + cellPos;
    }

    /**
     * Also serves as the cell's click listener; refreshItem sets mInfo before attaching it.
     */
    private class CellHolder implements View.OnClickListener {
        public ImageView mIcon;
        public TextView mText;
        public DisplayResolvedInfo mInfo;

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Sends a copy, so the listener can alter it without changing the stored intent.
                Intent targetIntent = new Intent(mInfo.getResolvedIntent());
                mListener.onIntentSelected(targetIntent);
            }
        }

        /**
         * Reloads when the cell now shows a different activity or its icon has no drawable yet,
         * e.g. after an earlier load whose result was not applied.
         */
        public boolean needRefresh(DisplayResolvedInfo info) {
            return !info.equals(mInfo) || mIcon.getDrawable() == null;
        }
    }
}
