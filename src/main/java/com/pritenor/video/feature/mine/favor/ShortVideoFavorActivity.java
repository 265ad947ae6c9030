/*
 * Shows the user's favourite short videos in three grids: saved within a day, within a week, and
 * earlier. A sync listener registered in onCreate receives the favourites list, keeps only "mini"
 * entries, sorts them into the three groups by save time, drops some same-eid duplicates, reverses
 * each group and posts ACTION_SHOW_FAVOR_UI so onUIRefresh can lay out the sections. A long press
 * enters edit mode, in which taps toggle selection, a select-all bar and a delete bar act on all
 * three groups, and mSelectCount and isAllSelected track the selection. Back, cancel and delete
 * all leave edit mode through exitEditorMode, which redraws the sections.
 */
package com.pritenor.video.feature.mine.favor;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.feature.detail.NewShortVideoDetailActivity;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.history.widget.UIEditBottomBar;
import com.pritenor.video.feature.mine.history.widget.UIEditTopBar;
import com.pritenor.video.feature.mine.ui.UIEmptyView;
import com.pritenor.video.feature.mine.ui.UIFavorShortVideoItem;
import com.pritenor.video.feature.mine.ui.UIMineGridView;
import com.pritenor.video.feature.mine.unline.SettingsSwitcherUtils;
import com.pritenor.video.framework.adapter.UIAdapter;
import com.pritenor.video.framework.impl.IUICreateListener;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Desc: 短视频收藏页
 */
public class ShortVideoFavorActivity extends CoreOnlineAppCompatActivity {

    /**
     * Message code passed to runUIMessage after each sync and after leaving edit mode; onUIRefresh
     * rebuilds the three sections when it receives it with an empty action.
     */
    private static final int ACTION_SHOW_FAVOR_UI = 1;

    /**
     * True from a long press that calls startEditorMode until the next exitEditorMode; it decides
     * whether a tap opens a video or toggles its selection.
     */
    private boolean mIsInEditMode = false;
    private FavouriteManager mFavouriteManager;

    /**
     * Created once in onCreate and reused by onResume, so every sync result goes through the same
     * grouping path.
     */
    private FavouriteManager.SyncFromCloudListener mCloudListener;
    /**
     * Lets onResume skip the resume that follows onCreate, since onCreate has already started a
     * sync.
     */
    private boolean mIsFirstGetData = true;

    /**
     * Last list delivered by the sync; deleteAction edits only the three grouped lists below and
     * leaves this one as it is.
     */
    private ArrayList<FavouriteEntry> mPlayFavorEntryList = new ArrayList<>();

    /**
     * Wrappers for entries saved less than a day ago, less than a week ago, and earlier;
     * initFavorEntryList clears and refills these same list objects rather than replacing them.
     */
    private ArrayList<MineEntityWrapper> mTodayFavorEntryList = new ArrayList<>();
    private ArrayList<MineEntityWrapper> mWeekFavorEntryList = new ArrayList<>();
    private ArrayList<MineEntityWrapper> mEarlierFavorEntryList = new ArrayList<>();

    private UIViewSwitcher mViewSwitcher;
    private UIEmptyView mUIEmptyView;

    private UITitleSwitcherBar vUITitleSwitcherBar;

    private UIEditTopBar mUISelectAllBar;
    private UIEditBottomBar mEditBottomBar;

    private LinearLayout mFavorTodayParent;
    private UIMineGridView mTodayGridView;
    private TextView vTodayText;
    private LinearLayout mFavorWeekParent;
    private UIMineGridView mWeekGridView;
    private TextView vWeekText;
    private LinearLayout mFavorEarlierParent;
    private UIMineGridView mEarlierGridView;
    private TextView vEalierView;

    /**
     * Count of selected wrappers, kept by hand next to their selected flags: zeroed on entering or
     * leaving edit mode, moved by one per tap, and set to the total by select-all. The delete bar
     * check and the title text read it.
     */
    private int mSelectCount = 0;
    /**
     * Builds a today-grid item for a position: the item gets the shared click and long-click
     * listeners and is filled with the wrapper at that index in mTodayFavorEntryList. The week and
     * earlier listeners below do the same against their own lists.
     */
    private IUICreateListener mTodayCreateListener = new IUICreateListener() {

        @Override
        public UIBase onCreateUI(Context context, int type, int position, ViewGroup view, int poolId) {
            UIFavorShortVideoItem uiFavorPlayItem = new UIFavorShortVideoItem(context);
            uiFavorPlayItem.setClickListener(mItemClickListener);
            uiFavorPlayItem.setLongClickListener(mItemLongClickListener);
            MineEntityWrapper interestSectionResultItem = mTodayFavorEntryList.get(position);
            uiFavorPlayItem.onUIRefresh("ACTION_SET_VALUE", 0, interestSectionResultItem);
            return uiFavorPlayItem;

        }
    };
    /**
     * The factories are built at field initialisation, but the adapters that use them are only
     * created in initViewsValue.
     */
    private UIFactory mTodayFactory = new UIFactory(mTodayCreateListener);
    protected UIAdapter mTodayAdapter;

    private IUICreateListener mWeekCreateListener = new IUICreateListener() {

        @Override
        public UIBase onCreateUI(Context context, int type, int position, ViewGroup view, int poolId) {
            UIFavorShortVideoItem uiFavorPlayItem = new UIFavorShortVideoItem(context);
            uiFavorPlayItem.setClickListener(mItemClickListener);
            uiFavorPlayItem.setLongClickListener(mItemLongClickListener);
            MineEntityWrapper interestSectionResultItem = mWeekFavorEntryList.get(position);
            uiFavorPlayItem.onUIRefresh("ACTION_SET_VALUE", 0, interestSectionResultItem);
            return uiFavorPlayItem;

        }
    };
    private UIFactory mWeekFactory = new UIFactory(mWeekCreateListener);
    protected UIAdapter mWeekAdapter;

    private IUICreateListener mEarlierCreateListener = new IUICreateListener() {

        @Override
        public UIBase onCreateUI(Context context, int type, int position, ViewGroup view, int poolId) {
            UIFavorShortVideoItem uiFavorPlayItem = new UIFavorShortVideoItem(context);
            uiFavorPlayItem.setClickListener(mItemClickListener);
            uiFavorPlayItem.setLongClickListener(mItemLongClickListener);
            MineEntityWrapper interestSectionResultItem = mEarlierFavorEntryList.get(position);
            uiFavorPlayItem.onUIRefresh("ACTION_SET_VALUE", 0, interestSectionResultItem);
            return uiFavorPlayItem;

        }
    };
    private UIFactory mEarlierFactory = new UIFactory(mEarlierCreateListener);
    protected UIAdapter mEarlierAdapter;

    /**
     * 跳转到此页面
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ShortVideoFavorActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiuiUtils.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_my_favor_short);
        // Each successful sync replaces the kept list, regroups it and asks for a redraw; the cast
        // requires the manager to hand over an ArrayList, otherwise it throws ClassCastException.
        mCloudListener = new FavouriteManager.SyncFromCloudListener() {
            @Override
            public void onSyncFromCloudSuccess(List<FavouriteEntry> list) {
                // 更新收藏
                mPlayFavorEntryList = (ArrayList<FavouriteEntry>) list;
                initFavorEntryList(mPlayFavorEntryList);
                runUIMessage(ACTION_SHOW_FAVOR_UI, 0);
            }
        };
        // mFavouriteManager is only assigned in initViewsValue, so that method must have run
        // before this line or the call throws a NullPointerException.
        mFavouriteManager.syncFavouriteFromCloud(mCloudListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新同步收藏并刷新UI
        if (!mIsFirstGetData && mFavouriteManager != null) {
            mFavouriteManager.syncFavouriteFromCloud(mCloudListener);
        }
        // Cleared after the first resume, so only later returns to the page start a new sync here.
        mIsFirstGetData = false;
    }

    @Override
    public void initFindViews() {
        // The switcher wraps the scroll container and swaps it with the loading, empty and error
        // views used elsewhere in this class.
        mViewSwitcher = new UIViewSwitcher(this, findViewById(R.id.v_favor_scroll));
        mUIEmptyView = new UIEmptyView(this);
        vUITitleSwitcherBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);

        mEditBottomBar = (UIEditBottomBar) findViewById(R.id.v_edit_bottombar);

        mFavorTodayParent = (LinearLayout) findViewById(R.id.v_favor_today);
        mTodayGridView = (UIMineGridView) findViewById(R.id.container_favor_today_view);
        vTodayText = (TextView) findViewById(R.id.v_favor_today_text);

        mFavorWeekParent = (LinearLayout) findViewById(R.id.v_favor_week);
        mWeekGridView = (UIMineGridView) findViewById(R.id.container_favor_week_view);
        vWeekText = (TextView) findViewById(R.id.v_favor_week_text);

        mFavorEarlierParent = (LinearLayout) findViewById(R.id.v_favor);
        mEarlierGridView = (UIMineGridView) findViewById(R.id.container_favor_view);
        vEalierView = (TextView) findViewById(R.id.v_favor_text);

        // The edit bars get their listeners here, before any long press can reach startEditorMode.
        initEditorView();
    }

    @Override
    public void initViewsValue() {
        // The loading view stays until the first ACTION_SHOW_FAVOR_UI switches to the main or
        // empty view.
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);

        // Each grid has its own adapter and factory, so a position always indexes the matching
        // grouped list.
        mTodayAdapter = new UIAdapter(this, mTodayFactory);
        mTodayGridView.setAdapter(mTodayAdapter);

        FontUtils.setTypeface(vTodayText, FontUtils.MIPRO_MEDIUM);

        mWeekAdapter = new UIAdapter(this, mWeekFactory);
        mWeekGridView.setAdapter(mWeekAdapter);

        FontUtils.setTypeface(vWeekText, FontUtils.MIPRO_MEDIUM);

        mEarlierAdapter = new UIAdapter(this, mEarlierFactory);
        mEarlierGridView.setAdapter(mEarlierAdapter);

        FontUtils.setTypeface(vEalierView, FontUtils.MIPRO_MEDIUM);

        mFavouriteManager = FavouriteManager.getInstance(this);
    }

    /**
     * One day in milliseconds, 86,400,000; WEEK is 604,800,000. Save times are compared with
     * System.currentTimeMillis, so they must be epoch milliseconds as well.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static final long WEEK = 7 * DAY;

    /**
     * 对返回来的数据做二次加工
     * 按时间进行分类
     */
    private void initFavorEntryList(ArrayList<FavouriteEntry> list) {
        // One timestamp is taken for the whole pass, so every entry is aged against the same
        // moment.
        long currentTime = System.currentTimeMillis();
        mTodayFavorEntryList.clear();
        mWeekFavorEntryList.clear();
        mEarlierFavorEntryList.clear();
        for (FavouriteEntry entry : list) {
            // Only entries whose category is "mini" are shown; all others are dropped before
            // grouping.
            if (!TextUtils.equals(entry.getCategory(), "mini")) {
                continue;
            }
            // Example: an entry saved 30 hours ago has an age of 108,000,000 ms, not under DAY but
            // under WEEK, so it joins the week list; one saved 8 days ago joins earlier. A save
            // time later than now gives a negative age and lands in today.
            if ((currentTime - entry.getSave_time()) < DAY) {
                mTodayFavorEntryList.add(new MineEntityWrapper(entry));
            } else if ((currentTime - entry.getSave_time()) < WEEK) {
                mWeekFavorEntryList.add(new MineEntityWrapper(entry));
            } else {
                mEarlierFavorEntryList.add(new MineEntityWrapper(entry));
            }
        }

        // Duplicates are checked within each group only, so two entries with the same eid in
        // different groups both stay.
        filterAddData(mTodayFavorEntryList);
        filterAddData(mWeekFavorEntryList);
        filterAddData(mEarlierFavorEntryList);

        // Reversing puts the entry that came last in the synced list at the top of each grid.
        Collections.reverse(mTodayFavorEntryList);
        Collections.reverse(mWeekFavorEntryList);
        Collections.reverse(mEarlierFavorEntryList);
    }

    /**
     * Removals go to a copy, so the indices being compared don't shift. For each pair i<j with
     * equal eid, entry i is removed when entry j has the newer save time. Example: [A eid x t=100,
     * B eid x t=200] gives i=0, j=1, 100<200, so A is removed and only B is written back.
     */
    private void filterAddData(ArrayList<MineEntityWrapper> list) {
        ArrayList<MineEntityWrapper> saveList = new ArrayList<>();
        saveList.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            FavouriteEntry entry1 = (FavouriteEntry) list.get(i).getData();
            for (int j = i + 1; j < list.size(); j++) {
                FavouriteEntry entry2 = (FavouriteEntry) list.get(j).getData();
                if (TextUtils.equals(entry1.getEid(), entry2.getEid())) {
                    if (entry1.getSave_time() < entry2.getSave_time()) {
                        saveList.remove(list.get(i));
                    }
                }
            }
        }
        // The passed list object is refilled rather than replaced, so the field that holds it
        // still points to the filtered data.
        list.clear();
        list.addAll(saveList);
    }

    @Override
    public void initViewsEvent() {
        // Tapping the error view reruns initViewsValue, which shows the loading view again and
        // recreates all three adapters.
        mViewSwitcher.setOnClickListener(UIViewSwitcher.ViewType.ERROR_VIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initViewsValue();
            }
        });

        if (vUITitleSwitcherBar != null) {
            // The left back arrow closes the page; the title is set to the favourites string.
            vUITitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setTitle(R.string.v_my_favorite, null);
        }
    }

    @Override
    public void onUIRefresh(String action, int lastAction, Object object) {
        // Only an empty action with lastAction ACTION_SHOW_FAVOR_UI is handled; anything else is
        // ignored.
        if (TxtUtils.isEmpty(action)) {
            switch (lastAction) {
                case ACTION_SHOW_FAVOR_UI:
                    // With all three groups empty the empty view is shown. Otherwise the main view
                    // is shown and each section is visible only when its group has entries, in
                    // which case its grid gets the data and a fixed height; an empty group's
                    // section is set to GONE, which matters after deleteAction empties a group.
                    if (mTodayFavorEntryList.size() <= 0 && mWeekFavorEntryList.size() <= 0 && mEarlierFavorEntryList.size() <= 0) {
                        mUIEmptyView.setEmptyImage(R.drawable.empty_icon_local);
                        mUIEmptyView.setEmptyText(R.string.local_favorite_empty_title);
                        mViewSwitcher.switchView(UIViewSwitcher.ViewType.EMPTY_VIEW, mUIEmptyView);
                    } else {
                        mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
                        if (mTodayFavorEntryList.size() > 0) {
                            mFavorTodayParent.setVisibility(View.VISIBLE);
                            mTodayAdapter.setData(mTodayFavorEntryList);
                            setGridViewHeightBasedOnChildren(mTodayGridView);
                        } else {
                            mFavorTodayParent.setVisibility(View.GONE);
                        }
                        if (mWeekFavorEntryList.size() > 0) {
                            mFavorWeekParent.setVisibility(View.VISIBLE);
                            mWeekAdapter.setData(mWeekFavorEntryList);
                            setGridViewHeightBasedOnChildren(mWeekGridView);
                        }else{
                            mFavorWeekParent.setVisibility(View.GONE);
                        }
                        if (mEarlierFavorEntryList.size() > 0) {
                            mFavorEarlierParent.setVisibility(View.VISIBLE);
                            mEarlierAdapter.setData(mEarlierFavorEntryList);
                            setGridViewHeightBasedOnChildren(mEarlierGridView);
                        }else{
                            mFavorEarlierParent.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sets the grid's height to the sum of its row heights, so every item is laid out at full
     * size. Each row's height is taken from its first item alone, so items in a row are taken to
     * share a height. Example: 7 items give rows starting at 0, 3 and 6, so three heights are
     * added. No row spacing or padding is added.
     */
    private void setGridViewHeightBasedOnChildren(UIMineGridView gridView) {
        // 获取gridview的adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // With no adapter set, the grid keeps its current height.
        if (listAdapter == null) {
            return;
        }
        // 固定列数，每行三个item
        int col = 3;
        int totalHeight = 0;
        // i每次加3，每一行只取一个item的高度
        for (int i = 0; i < listAdapter.getCount(); i += col) {
            // 获取该行的第一个item
            View listItem = listAdapter.getView(i, null, gridView);
            // 先测量item，才能取到其高度
            listItem.measure(0, 0);
            // 累加item的高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获取gridview的布局参数
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // 设置高度
        params.height = totalHeight;
        // 设置参数
        gridView.setLayoutParams(params);
    }

    /**
     * Prefers the entry's target link when it has one; otherwise opens the detail activity by eid;
     * with neither, nothing opens. Both routes carry the favourites path label as the launch
     * source.
     */
    private void openDetailPage(FavouriteEntry entry) {
        String target = entry.getTarget();
        if (TextUtils.isEmpty(target)) {
            String eid = entry.getEid();
            if (TextUtils.isEmpty(eid)) {
                return;
            }
            startActivity(NewShortVideoDetailActivity.createIntent(this, eid, "favor", "{\"path\":\"收藏\"}"));
        } else {
            // The source suffix is appended with '&', so it joins onto whatever query the target
            // link already carries.
            CUtils.getInstance().openLink(mContext, target + "&_lp={\"path\":\"收藏\"}", null, null, null, 0);
        }
    }

    /**
     * A long press outside edit mode enters it with the pressed item selected; a long press inside
     * edit mode leaves it and clears every selection. It returns true in all cases, consuming the
     * event.
     */
    protected View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object data = v.getTag();
            if (!(data instanceof MineEntityWrapper)) {
                return true;
            }
            MineEntityWrapper entry = (MineEntityWrapper) data;
            if (mIsInEditMode) {
                exitEditorMode();
                refreshAllSelectedState();
                refreshDeleteButtonState();
                refreshMiddleText();
                return true;
            }
            startEditorMode(entry);
            // startEditorMode zeroed the count and selected the pressed entry, so this brings the
            // count to 1 to match.
            mSelectCount++;
            refreshAllSelectedState();
            refreshDeleteButtonState();
            refreshMiddleText();
            return true;
        }
    };

    protected View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view's tag must hold a MineEntityWrapper; any other tag makes the tap do
            // nothing.
            Object data = v.getTag();
            if (!(data instanceof MineEntityWrapper)) {
                return;
            }
            MineEntityWrapper entry = (MineEntityWrapper) data;
            final FavouriteEntry fEntry = (FavouriteEntry) entry.getData();
            // Outside edit mode a tap opens the video. If the online service setting is off, a
            // dialog asks first, and only its confirm button opens the page, turns the setting on
            // and dismisses the dialog.
            if (!mIsInEditMode) {
                if (!Settings.isOnlineServerOn(getBaseContext())) {
                    CoreDialogUtils.showOnlineService(ShortVideoFavorActivity.this,
                            CoreDialogUtils.DialogOnlineService.OPEN_ONLINESERVICE, null,
                            R.string.comfirm_open, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    openDetailPage(fEntry);
                                    SettingsSwitcherUtils.setOnlineServerOn(mContext, true);
                                    CoreDialogUtils.dismiss(mContext);
                                }
                            });
                } else {
                    openDetailPage(fEntry);
                }
                return;
            }
            // In edit mode the tap flips this entry's selection and moves mSelectCount by one in
            // the same direction, then refreshes the select-all icon, delete bar, title and all
            // three grids.
            if (entry.isSelected()) {
                entry.setSelected(false);
                mSelectCount--;
            } else {
                entry.setSelected(true);
                mSelectCount++;
            }
            refreshAllSelectedState();
            refreshDeleteButtonState();
            refreshMiddleText();
            mTodayAdapter.notifyDataSetChanged();
            mWeekAdapter.notifyDataSetChanged();
            mEarlierAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Wires the top bar's cancel and select-all buttons and the bottom delete bar.
     */
    private void initEditorView() {
        mUISelectAllBar = (UIEditTopBar) findViewById(R.id.ui_selectallbar);
        mUISelectAllBar
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditorMode();
                    }
                });
        mUISelectAllBar
                .setChoseAllListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isAllSelected holds the result of the last refreshAllSelectedState call,
                        // so the button toggles: when everything is selected it clears every flag
                        // and the count, otherwise it selects all. Example: 2 today, 0 week and 5
                        // earlier set mSelectCount to 7.
                        if (isAllSelected) {
                            for (MineEntityWrapper entry : mTodayFavorEntryList) {
                                entry.setSelected(false);
                            }
                            for (MineEntityWrapper entry : mWeekFavorEntryList) {
                                entry.setSelected(false);
                            }
                            for (MineEntityWrapper entry : mEarlierFavorEntryList) {
                                entry.setSelected(false);
                            }
                            mSelectCount = 0;
                        } else {
                            for (MineEntityWrapper entry : mTodayFavorEntryList) {
                                entry.setSelected(true);
                            }
                            for (MineEntityWrapper entry : mWeekFavorEntryList) {
                                entry.setSelected(true);
                            }
                            for (MineEntityWrapper entry : mEarlierFavorEntryList) {
                                entry.setSelected(true);
                            }
                            int mTodayCount = 0, mWeekCount = 0, mEalierCount = 0;
                            if (mTodayFavorEntryList != null) {
                                mTodayCount = mTodayFavorEntryList.size();
                            }
                            if (mWeekFavorEntryList != null) {
                                mWeekCount = mWeekFavorEntryList.size();
                            }
                            if (mEarlierFavorEntryList != null) {
                                mEalierCount = mEarlierFavorEntryList.size();
                            }
                            mSelectCount = mWeekCount + mEalierCount + mTodayCount;
                        }

                        refreshAllSelectedState();
                        refreshDeleteButtonState();
                        refreshMiddleText();
                        mTodayAdapter.notifyDataSetChanged();
                        mWeekAdapter.notifyDataSetChanged();
                        mEarlierAdapter.notifyDataSetChanged();
                    }
                });
        mEditBottomBar.setEventListener((v) -> {
            // Delete needs at least one selection; with none a toast is shown and nothing is
            // removed.
            if (mSelectCount == 0) {
                ToastUtils.getInstance().showToast(R.string.history_check_nothing);
                return;
            }
            deleteAction();
        });
    }

    /**
     * Set only by refreshAllSelectedState; true when no wrapper in any group is unselected, which
     * also holds when all three groups are empty.
     */
    private boolean isAllSelected = false;

    /**
     * Stops at the first unselected wrapper, checking today, then week, then earlier, and shows
     * the unselected icon; reaching the end means everything is selected.
     */
    private void refreshAllSelectedState() {
        for (MineEntityWrapper entry : mTodayFavorEntryList) {
            if (!entry.isSelected()) {
                isAllSelected = false;
                mUISelectAllBar.setImageResource(R.drawable.ic_plus_chose_all_unselected);
                return;
            }
        }
        for (MineEntityWrapper entry : mWeekFavorEntryList) {
            if (!entry.isSelected()) {
                isAllSelected = false;
                mUISelectAllBar.setImageResource(R.drawable.ic_plus_chose_all_unselected);
                return;
            }
        }
        for (MineEntityWrapper entry : mEarlierFavorEntryList) {
            if (!entry.isSelected()) {
                isAllSelected = false;
                mUISelectAllBar.setImageResource(R.drawable.ic_plus_chose_all_unselected);
                return;
            }
        }
        isAllSelected = true;
        mUISelectAllBar.setImageResource(R.drawable.ic_plus_chose_all_selected);
    }

    /**
     * Enables the delete bar as soon as any wrapper is selected and disables it when none is,
     * scanning the groups in the same order.
     */
    private void refreshDeleteButtonState() {
        for (MineEntityWrapper entry : mTodayFavorEntryList) {
            if (entry.isSelected()) {
                mEditBottomBar.setEnabled(true);
                return;
            }
        }
        for (MineEntityWrapper entry : mWeekFavorEntryList) {
            if (entry.isSelected()) {
                mEditBottomBar.setEnabled(true);
                return;
            }
        }
        for (MineEntityWrapper entry : mEarlierFavorEntryList) {
            if (entry.isSelected()) {
                mEditBottomBar.setEnabled(true);
                return;
            }
        }
        mEditBottomBar.setEnabled(false);
    }

    /**
     * Shows the plain favourites title at zero selections, otherwise a quantity string formatted
     * with the count, so a count of 1 and a count of 3 can use different wording.
     */
    private void refreshMiddleText() {
        String title;
        if (mSelectCount == 0) {
            title = mContext.getResources().getString(R.string.my_favor);
        } else {
            title = mContext.getResources()
                    .getQuantityString(R.plurals.favor_short_selected_counts, mSelectCount,
                            mSelectCount);
        }
        mUISelectAllBar.setTitleText(title);
    }

    /**
     * Marks every wrapper in all groups as editable and selects the pressed one, then slides both
     * edit bars in and redraws the grids so items show their edit state. The count is zeroed here
     * and the caller raises it to 1.
     */
    private void startEditorMode(MineEntityWrapper entry) {
        mIsInEditMode = true;
        mSelectCount = 0;
        for (MineEntityWrapper entry1 : mTodayFavorEntryList) {
            entry1.setInEditMode(true);
        }
        for (MineEntityWrapper entry1 : mWeekFavorEntryList) {
            entry1.setInEditMode(true);
        }
        for (MineEntityWrapper entry1 : mEarlierFavorEntryList) {
            entry1.setInEditMode(true);
        }
        entry.setSelected(true);
        // Edit Top Bar
        AnimUtils.animatorTopIn(mUISelectAllBar, 0, 0, null, null);
        // Edit Bottom Bar
        AnimUtils.animatorBottomIn(mEditBottomBar, 0, 0, null, null);
        mTodayAdapter.notifyDataSetChanged();
        mWeekAdapter.notifyDataSetChanged();
        mEarlierAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the edit and selection flags on every wrapper and zeroes the count. The top bar is
     * hidden and its title cleared only when its slide-out animation ends, while the bottom bar is
     * hidden at once.
     */
    private void exitEditorMode() {
        mIsInEditMode = false;
        mSelectCount = 0;
        for (MineEntityWrapper entry : mTodayFavorEntryList) {
            entry.setInEditMode(false);
            entry.setSelected(false);
        }
        for (MineEntityWrapper entry : mWeekFavorEntryList) {
            entry.setInEditMode(false);
            entry.setSelected(false);
        }
        for (MineEntityWrapper entry : mEarlierFavorEntryList) {
            entry.setInEditMode(false);
            entry.setSelected(false);
        }

        AnimUtils.animatorTopOut(mUISelectAllBar, 0, 0, null, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mUISelectAllBar.setVisibility(View.GONE);
                mUISelectAllBar.setTitleText("");
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });

        mEditBottomBar.setVisibility(View.GONE);
        mTodayAdapter.notifyDataSetChanged();
        mWeekAdapter.notifyDataSetChanged();
        mEarlierAdapter.notifyDataSetChanged();
        // Rerunning the section layout hides groups that deleteAction emptied, or switches to the
        // empty view when none are left.
        runUIMessage(ACTION_SHOW_FAVOR_UI, 0);
    }

    /**
     * Collects the eids of all selected wrappers from the three groups, removes those wrappers
     * from the local groups, asks the manager to delete the eids, then leaves edit mode, which
     * redraws the sections. Each group's removals are gathered in a separate list first, so no
     * group changes while it is being iterated.
     */
    private void deleteAction() {
        List<String> mEidList = new ArrayList<String>();
        List<MineEntityWrapper> temp = new ArrayList<>();
        for (MineEntityWrapper entry : mTodayFavorEntryList) {
            if (entry.isSelected()) {
                temp.add(entry);
                mEidList.add(((FavouriteEntry) entry.getData()).getEid());
            }
        }
        mTodayFavorEntryList.removeAll(temp);
        temp = new ArrayList<>();
        for (MineEntityWrapper entry : mWeekFavorEntryList) {
            if (entry.isSelected()) {
                temp.add(entry);
                mEidList.add(((FavouriteEntry) entry.getData()).getEid());
            }
        }
        mWeekFavorEntryList.removeAll(temp);
        temp = new ArrayList<>();
        for (MineEntityWrapper entry : mEarlierFavorEntryList) {
            if (entry.isSelected()) {
                temp.add(entry);
                mEidList.add(((FavouriteEntry) entry.getData()).getEid());
            }
        }
        mEarlierFavorEntryList.removeAll(temp);
        // The grouped lists are already trimmed locally before this call; mPlayFavorEntryList is
        // left untouched and is replaced on the next sync.
        mFavouriteManager.deleteFavouriteByEidList(mEidList);
        exitEditorMode();
        mTodayAdapter.notifyDataSetChanged();
        mWeekAdapter.notifyDataSetChanged();
        mEarlierAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only a back press outside edit mode closes the page.
        if (mIsInEditMode) {
            exitEditorMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void runAction(String action, int lastAction, Object data) {

    }

    @Override
    public String getAlias() {
        // Fixed identifiers for this page; the page name is a Chinese label for the favourites
        // page.
        return "collection_short";
    }

    @Override
    public String getPageName() {
        return "收藏页V2";
    }

}
