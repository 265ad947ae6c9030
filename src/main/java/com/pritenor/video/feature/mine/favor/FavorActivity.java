/*
 * Shows the user's saved favourites in two grids: entries saved within the last seven days and
 * older ones. The local query started in initViewsValue and the cloud sync started in onCreate
 * both hand their list to showFavorEntryListOnUI. On the UI handler, that method rebuilds both
 * wrapper lists, skipping "mini" entries and collapsing duplicate eids, and then posts
 * ACTION_SHOW_FAVOR_UI. onUIRefresh either fills each adapter and resizes its grid or shows the
 * empty view. The item factories read the same two wrapper lists that onDelete trims before asking
 * the manager to delete the selected eids, and item taps end in handleEvent, which opens a link
 * built from the entry.
 */
package com.pritenor.video.feature.mine.favor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.feature.mine.base.MineBaseActivity;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.ui.UIEmptyView;
import com.pritenor.video.feature.mine.ui.UIFavorVideoItem;
import com.pritenor.video.feature.mine.ui.UIMineGridView;
import com.pritenor.video.framework.adapter.UIAdapter;
import com.pritenor.video.framework.impl.IUICreateListener;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FavorActivity extends MineBaseActivity {
    private static final String TAG = "FavorActivity";
    /**
     * uiid handled by onUIRefresh when the action string is empty; each load, delete and
     * initViewsEvent posts it to redraw from the current wrapper lists.
     */
    private static final int ACTION_SHOW_FAVOR_UI = 1;
    /**
     * 7 days in milliseconds: 7*24*60*60*1000 = 604,800,000, computed as int arithmetic and still
     * below the int maximum of 2,147,483,647.
     */
    private static final long WEEK = 7 * 24 * 60 * 60 * 1000;

    private UIViewSwitcher mViewSwitcher;
    private UIEmptyView mUIEmptyView;
    private LinearLayout mFavor_parent;
    private TextView mFavor_text;
    private UIMineGridView mGridview;
    private LinearLayout mFavor_week_parent;
    private TextView mFavor_week_text;
    private UIMineGridView mGridview_week;
    private LinearLayout title_bar;
    private ImageButton title_top_back;
    protected UIAdapter mWeekAdapter;
    protected UIAdapter mAdapter;
    private FavouriteManager.SyncFromCloudListener mCloudListener;
    /**
     * Holds the list most recently handed to the UI; each load replaces it whole instead of
     * merging.
     */
    private ArrayList<FavouriteEntry> mPlayFavorEntryList = new ArrayList<FavouriteEntry>();
    private FavouriteManager mFavouriteManager;
    /**
     * Wrapper lists backing the week and older adapters; setFavorEntryList rebuilds them and
     * onDelete removes selected wrappers from them.
     */
    private ArrayList<MineEntityWrapper> mWeekFavorEntryList = new ArrayList<>();
    private ArrayList<MineEntityWrapper> mFavorEntryList = new ArrayList<>();
    /**
     * Builds week-section items; an out-of-range position still gets an item, bound to a null
     * value, unlike mCreateListener.
     */
    private IUICreateListener mWeekCreateListener = new IUICreateListener() {
        @Override
        public UIBase onCreateUI(Context context, int uiid, int position, ViewGroup parent, int tag) {
            UIFavorVideoItem item = new UIFavorVideoItem(context);
            item.setClickListener(mItemClickListener);
            item.setLongClickListener(mItemLongClickListener);
            item.onUIRefresh("ACTION_SET_VALUE", 0, position < mWeekFavorEntryList.size() ? mWeekFavorEntryList.get(position) : null);
            return item;
        }
    };
    private UIFactory mWeekFactory = new UIFactory(mWeekCreateListener);

    private IUICreateListener mCreateListener = new IUICreateListener() {
        @Override
        public UIBase onCreateUI(Context context, int uiid, final int position, ViewGroup parent, int tag) {
            // Older-section items exist only for valid positions; any other position yields null
            // instead of an item.
            if (position >= 0 && position < mFavorEntryList.size()) {
                UIFavorVideoItem item = new UIFavorVideoItem(context);
                item.setClickListener(mItemClickListener);
                item.setLongClickListener(mItemLongClickListener);
                item.onUIRefresh("ACTION_SET_VALUE", 0, mFavorEntryList.get(position));
                return item;
            } else {
                return null;
            }
        }
    };
    private UIFactory mFactory = new UIFactory(mCreateListener);

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FavorActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager instance is kept for the whole activity and released in onDestroy.
        mFavouriteManager = FavouriteManager.getInstance(this);
        MiuiUtils.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_my_favor);
        mUIEmptyView = new UIEmptyView(this);
        mCloudListener = new FavouriteManager.SyncFromCloudListener() {
            @Override
            public void onSyncFromCloudSuccess(List<FavouriteEntry> cloudFavoriteEntryList) {
                // The cast requires the sync to deliver an ArrayList; the cloud list then replaces
                // whatever the local query last drew.
                showFavorEntryListOnUI((ArrayList<FavouriteEntry>) cloudFavoriteEntryList);
            }

        };

        // Runs alongside the local query from initViewsValue, so the two lists may arrive in
        // either order and the later one is what stays on screen.
        mFavouriteManager.syncFavouriteFromCloud(mCloudListener);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the manager lets the IO task in initViewsValue detect a destroyed activity
        // through its null check.
        mCloudListener = null;
        if(mFavouriteManager != null){
            mFavouriteManager.onDestroy();
        }
        mFavouriteManager = null;
    }
    @Override
    public void initFindViews() {
        super.initFindViews();

        // The switcher wraps the scrolling container and swaps it between loading, main, error and
        // empty views.
        mViewSwitcher = new UIViewSwitcher(this, findViewById(R.id.v_favor_scroll));

        mFavor_week_parent = findViewById(R.id.v_favor_week);
        mFavor_week_text = findViewById(R.id.v_favor_week_text);
        mGridview_week = findViewById(R.id.container_favor_week_view);
        mWeekAdapter = new UIAdapter(this, mWeekFactory);
        mGridview_week.setAdapter(mWeekAdapter);

        mFavor_parent = findViewById(R.id.v_favor);
        mFavor_text = findViewById(R.id.v_favor_text);
        mGridview = findViewById(R.id.container_favor_view);
        mAdapter = new UIAdapter(this, mFactory);
        mGridview.setAdapter(mAdapter);
        title_top_back = findViewById(R.id.title_top_back);
        title_bar = findViewById(R.id.title_bar);
        title_bar.setBackgroundColor(getResources().getColor(R.color.c_0));
        // The dark flag is stored as a string; only "1" switches to the white back icon, and the
        // default "0" or any other value keeps the layout's icon.
        String isDarkMode = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        if (StringUtils.equals(isDarkMode, "1")) {
            title_top_back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_white));
        }
    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        // Loading stays visible until ACTION_SHOW_FAVOR_UI switches to the main or empty view.
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
        setTitleText(getResources().getString(R.string.my_favor));
        mFavor_week_text.setText(R.string.favor_week_video);
        mFavor_text.setText(R.string.favor_video);
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                // Loads on an IO thread. The section split and the redraw request happen on the
                // UI handler.
                final FavouriteManager manager = mFavouriteManager;
                // Returns quietly when onDestroy has already released the manager.
                if (manager == null) {
                    return;
                }
                // The query already leaves out the "mini" category, and setFavorEntryList skips it
                // again for lists coming from the cloud sync.
                showFavorEntryListOnUI(manager.queryAllFavouriteWithoutCategory("mini"));

            }
        });
    }

    /**
     * Hands a loaded list to the UI handler, which splits it into both sections and redraws.
     */
    private void showFavorEntryListOnUI(final ArrayList<FavouriteEntry> list) {
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                // Assigned on the UI handler, so the wrapper lists that the adapters read are
                // rebuilt on the same thread that draws them.
                mPlayFavorEntryList = list;
                setFavorEntryList(mPlayFavorEntryList);
                runUIMessage(ACTION_SHOW_FAVOR_UI, 0);
            }
        });
    }

    private void setFavorEntryList(ArrayList<FavouriteEntry> FavorEntryList) {
        // Both lists are cleared first, so each call rebuilds the sections from scratch.
        mWeekFavorEntryList.clear();
        mFavorEntryList.clear();
        long current_time = System.currentTimeMillis();
        for (FavouriteEntry entry : FavorEntryList) {
            if (TextUtils.equals("mini", entry.getCategory())) {
                continue;
            }
            // Example: an entry saved 3 days ago gives 259,200,000 < 604,800,000 and goes to the
            // week list; one saved exactly 7 days ago fails the strict test and goes to the older
            // list.
            if (current_time - entry.getSave_time() < WEEK) {
                mWeekFavorEntryList.add(new MineEntityWrapper(entry));
            } else {
                mFavorEntryList.add(new MineEntityWrapper(entry));
            }
        }
        //去除重复的item
        filterAddData(mWeekFavorEntryList);
        // Duplicates are removed within each section separately, so an eid present in both
        // sections stays in both.
        filterAddData(mFavorEntryList);
        // Reversal turns the order [A, B, C] produced above into [C, B, A] for display.
        Collections.reverse(mWeekFavorEntryList);
        Collections.reverse(mFavorEntryList);
    }
    /**
     * Drops an entry when a later entry in the same list has the same eid and a strictly newer
     * save time. Example: A(eid 1, t=100), B(eid 2), C(eid 1, t=200) gives [B, C]. Two entries
     * with equal eid and equal save time are both kept.
     */
    private void filterAddData(ArrayList<MineEntityWrapper> entryList) {
        // Removals go to this copy so the indices walked in entryList stay stable during the
        // nested loop.
        ArrayList<MineEntityWrapper> keptEntries = new ArrayList<MineEntityWrapper>();
        keptEntries.addAll(entryList);
        // i is advanced at the end of the body, so the walk behaves like an ordinary loop over
        // every index.
        for (int i = 0; i < entryList.size(); ) {
            FavouriteEntry entry = (FavouriteEntry) entryList.get(i).getData();
            int j = i + 1;
            for (; j < entryList.size(); j++) {
                FavouriteEntry entry1 = (FavouriteEntry) entryList.get(j).getData();
                if (TextUtils.equals(entry.getEid(), entry1.getEid())
                        && entry.getSave_time() < entry1.getSave_time()) {
                    keptEntries.remove(entryList.get(i));
                }
            }
            i++;
        }
        entryList.clear();
        // entryList is refilled in place because the caller and the adapters hold this same list
        // object.
        entryList.addAll(keptEntries);
    }

    @Override
    public void initViewsEvent() {
        super.initViewsEvent();
        // Tapping the error view repeats the whole load: loading view, title texts and a fresh IO
        // query.
        mViewSwitcher.setOnClickListener(UIViewSwitcher.ViewType.ERROR_VIEW, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initViewsValue();
            }
        });
        vEditButton.setVisibility(View.VISIBLE);
        vEditButton.setText(R.string.favor_short_video);
        // The button does double duty: in edit mode it leaves the action mode, otherwise it opens
        // the short-video favourites screen.
        vEditButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInEditMode()) {
                    exitActionMode();
                } else {
                    Intent intent = new Intent(FavorActivity.this, ShortVideoFavorActivity.class);
                    startActivity(intent);
                }
            }
        });
        // If no load has finished yet, both lists are empty and the empty view shows until the
        // next ACTION_SHOW_FAVOR_UI.
        runUIMessage(ACTION_SHOW_FAVOR_UI, 0);
    }

    @Override
    protected void exitActionMode() {
        super.exitActionMode();
        // Restores the label after the base class leaves edit mode.
        vEditButton.setVisibility(View.VISIBLE);
        vEditButton.setText(R.string.favor_short_video);
    }

    @Override
    public void onUIRefresh(String action, int uiid, Object arg) {
        if (TxtUtils.isEmpty(action)) {
            switch (uiid) {
                case ACTION_SHOW_FAVOR_UI:
                    // The main view appears when either section has entries, and each section is
                    // then shown or hidden on its own.
                    if (mWeekFavorEntryList.size() > 0 || mFavorEntryList.size() > 0) {
                        vEditButton.setVisibility(View.VISIBLE);
                        mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
                        if (mWeekFavorEntryList.size() > 0) {
                            mFavor_week_parent.setVisibility(View.VISIBLE);
                            // setData must come before the height pass, which reads the row count
                            // from this adapter.
                            mWeekAdapter.setData(mWeekFavorEntryList);
                            //根据adapter计算出实际高度
                            setGridViewHeightBasedOnChildren(mGridview_week);
                        } else {
                            mFavor_week_parent.setVisibility(View.GONE);
                        }
                        if (mFavorEntryList.size() > 0) {
                            mFavor_parent.setVisibility(View.VISIBLE);
                            mAdapter.setData(mFavorEntryList);
                            //根据adapter计算出实际高度
                            setGridViewHeightBasedOnChildren(mGridview);
                        } else {
                            mFavor_parent.setVisibility(View.GONE);
                        }

                    } else {
                        //当一条都没有时
                        vEditButton.setVisibility(View.VISIBLE);
                        // The empty image follows the same "isDark" flag that picks the back icon.
                        String isDarkMode = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
                        if (StringUtils.equals(isDarkMode, "1")) {
                            mUIEmptyView.setEmptyImage(R.drawable.empty_icon_local_day);
                        } else {
                            mUIEmptyView.setEmptyImage(R.drawable.empty_icon_local_night);
                        }
                        mUIEmptyView.setEmptyText(R.string.local_favorite_empty_title);
                        mViewSwitcher.switchView(UIViewSwitcher.ViewType.EMPTY_VIEW, mUIEmptyView);
                    }
                    break;
            }
        }

    }

    @Override
    protected void onItemClickInNormalMode(MineEntityWrapper wrapper) {
        // The entry travels as the event value, and handleEvent recognises it by its type.
        performOnlineEvent("favourite_item_beclicked", (FavouriteEntry) wrapper.getData());
    }

    @Override
    protected void handleEvent(boolean isBehaviorEvent, String name, Object value) {
        super.handleEvent(isBehaviorEvent, name, value);
        // Values that are not a FavouriteEntry get only the base class handling.
        if (value instanceof FavouriteEntry) {
            String param = null;
            FavouriteEntry entry = (FavouriteEntry) value;
            // Live entries without a target get a LiveTV link built from the eid; with a target,
            // the target is used and the favourites path parameter is appended.
            if (TextUtils.equals(entry.getCategory(), "live")) {
                if (TxtUtils.isEmpty(entry.getTarget())) {
                    param = entry.getEid();
                    CUtils.getInstance().openLink(mContext, VEntitys.createLinkHostUrlParam("LiveTV", "entity/" + param + "&_lp={\"path\":\"收藏\"}"), null, null, null, 0);
                } else {
                    param = entry.getTarget();
                    CUtils.getInstance().openLink(mContext, param + "&_lp={\"path\":\"收藏\"}", null, null, null, 0);
                }

            } else {
                // A non-live entry with an empty target opens nothing.
                if (!TextUtils.isEmpty(entry.getTarget())) {
                    param = entry.getTarget();
                    Bundle data = new Bundle();
                    // Only non-live links carry this Bundle, marking the favourites page as the
                    // source.
                    data.putString("pfrom", "favor");
                    CUtils.getInstance().openLink(mContext, param + "&_lp={\"path\":\"收藏\"}", null, data, null, 0);
                }
            }
        }

    }

    @Override
    protected void onDelete() {
        // Selected wrappers from both sections go into a single eidList, so the manager receives
        // one delete call.
        List<String> eidList = new ArrayList<>();
        ArrayList<MineEntityWrapper> result = new ArrayList<>();
        for (MineEntityWrapper wrapper : mWeekFavorEntryList) {
            if (wrapper.isSelected()) {
                result.add(wrapper);
                eidList.add(((FavouriteEntry) wrapper.getData()).getEid());
            }
        }
        mWeekFavorEntryList.removeAll(result);
        // result is reused, so it is emptied first; otherwise the second removeAll would also
        // receive the week selections.
        result.clear();
        for (MineEntityWrapper wrapper : mFavorEntryList) {
            if (wrapper.isSelected()) {
                result.add(wrapper);
                eidList.add(((FavouriteEntry) wrapper.getData()).getEid());
            }
        }
        mFavorEntryList.removeAll(result);
        // The in-memory lists are already trimmed, so the redraw below shows the deletion without
        // a new query.
        mFavouriteManager.deleteFavouriteByEidList(eidList);
        runUIMessage(ACTION_SHOW_FAVOR_UI, 0);

    }

    @Override
    protected BaseAdapter[] getAdapterList() {
        // Adapters in order older, then week; getListEntity lists week entities first.
        return new BaseAdapter[]{mAdapter, mWeekAdapter};
    }

    @Override
    protected List<MineEntityWrapper> getListEntity() {
        // A new combined list, week entries first, so changing it leaves the section lists
        // untouched.
        ArrayList<MineEntityWrapper> entitys = new ArrayList<>();
        entitys.addAll(mWeekFavorEntryList);
        entitys.addAll(mFavorEntryList);
        return entitys;
    }

    /**
     * Sums the measured height of the first item in each row of three and sets it as the grid's
     * fixed height. Example: 7 items measure positions 0, 3 and 6, which gives three rows. The sum
     * is done on an IO thread, and the layout update is posted to the UI handler.
     */
    private void setGridViewHeightBasedOnChildren(final UIMineGridView gridView) {
        final ListAdapter listAdapter = gridView.getAdapter();
        // Without an adapter the grid keeps its current height.
        if (listAdapter == null) {
            return;
        }
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                // Summed in a local, since several grids may be measured at the same time.
                int height = 0;
                int count = listAdapter.getCount();
                // one item per row of three
                for (int i = 0; i < count; i = i + 3) {
                    View listItem = listAdapter.getView(i, null, gridView);
                    // measure(0, 0) passes unspecified size specs, so each item reports its
                    // natural size.
                    listItem.measure(0, 0);
                    height += listItem.getMeasuredHeight();
                }
                // Copied into a final local so the UI runnable can read the total.
                final int gridHeight = height;
                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = gridView.getLayoutParams();
                        // The exact pixel height replaces any previous value, so the grid can lay
                        // out every row at once.
                        params.height = gridHeight;
                        gridView.setLayoutParams(params);
                    }
                });

            }
        });

    }
    /**
     * Returns a fixed page name; no state is involved.
     */
    @Override
    public String getPageName(){
        return "收藏页V2";
    }

    @Override
    public String getAlias() {
        return "collection";
    }

}
