/*
 * Shows the play history in a recycler list with sticky group headers, and moves string-keyed
 * events between this fragment, a history data object, the host activity and the shared
 * HistoryPlayEditor singleton. initPlayHistoryData has HistoryPlayDataFactory build the data
 * object from the activity intent, passing this fragment in, and starts it with initData. Keys
 * handled in runAction, such as action_data_init_finish and KEY_CORE_LIST, request list loads.
 * onUIRefresh then switches among list, empty view and retry view. initFindViews must run before
 * initViewsValue, and the host activity must implement IUIListener because edit events are cast to
 * it.
 */
package com.pritenor.video.feature.mine.history;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreFragment;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.mine.history.data.HistoryPlayDataFactory;
import com.pritenor.video.feature.mine.history.data.HistoryPlayOnlineData;
import com.pritenor.video.feature.mine.history.data.IHistoryPlayData;
import com.pritenor.video.feature.mine.history.utils.HistoryPlayEditor;
import com.pritenor.video.feature.mine.history.widget.UIHistoryEmptyView;
import com.pritenor.video.feature.mine.history.widget.UIHistoryPlayItem;
import com.pritenor.video.feature.mine.history.widget.UIHistoryPlayTitle;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.videoplus.widget.StickyDecoration;

import java.util.List;

public class HistoryPlayFragment extends CoreFragment {
    private static final String TAG = "HistoryPlayFragment";
    private UIRecyclerView mUIRecyclerView;
    private UIRecyclerAdapter mListAdapter;
    private StickyDecoration mDecoration;
    /**
     * Replaced on every initPlayHistoryData call. It must be set before the last-item listener,
     * onUIRefresh or runAction's edit branches run, because they use it without a null check.
     */
    private IHistoryPlayData mHistoryPlayData;
    private UIViewSwitcher mViewSwitcher;
    private UIHistoryEmptyView mUIEmptyView;
    /**
     * Maps view type 0 to a group title row and view type 1 to a history item. Each row gets this
     * fragment as its action listener. Any other type, or a constructor exception, is logged and
     * returns null.
     */
    private IUIFactory mFactory = new UICoreFactory() {
        @Override
        public UIRecyclerBase getUIRecyclerView(Context context, int viewType, ViewGroup parent) {
            try {
                if (viewType == 0) {
                    UIHistoryPlayTitle ui = new UIHistoryPlayTitle(context, parent, getStyle());
                    ui.setActionListener(HistoryPlayFragment.this);
                    return ui;
                } else if (viewType == 1) {
                    UIHistoryPlayItem ui = new UIHistoryPlayItem(context, parent, getStyle());
                    ui.setActionListener(HistoryPlayFragment.this);
                    return ui;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getUIRecyclerView fail: layoutType " + viewType, e);
            }
            return null;
        }

        // Always returns null, so only getUIRecyclerView produces rows for this fragment.
        @Override
        public UIBase getUIView(Context context, int layoutType, int viewType, ViewGroup parent) {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 0;
        }
    };

    @Override
    public void initFindViews() {
        LogUtils.i(TAG, "initFindViews");
        mUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recyclerview);
        // The switcher wraps the same recycler view found by id, so switching to EMPTY_VIEW swaps
        // the list for the empty view.
        mViewSwitcher = new UIViewSwitcher(getActivity(), findViewById(R.id.ui_recyclerview));
        mUIEmptyView = new UIHistoryEmptyView(getActivity());
    }

    @Override
    public void initViewsValue() {
        LogUtils.i(TAG, "initViewsValue");
        // Pull-to-refresh is disabled, so further pages load only through
        // mOnLastItemVisibleListener.
        mUIRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mUIRecyclerView.setUIFactory(mFactory);
        // The adapter is read back after setUIFactory, so the fragment holds the instance it later
        // fills with setData and notifyDataSetChanged.
        mListAdapter = (UIRecyclerAdapter) mUIRecyclerView.getRecyclerView().getAdapter();
        mUIRecyclerView.getRecyclerView().setAdapter(mListAdapter);
        mUIRecyclerView.getUIRecyclerListView().setOnLastItemVisibleListener(mOnLastItemVisibleListener);
        // The decoration is built once per fragment instance and reused if this method runs again.
        if (mDecoration == null) {
            mDecoration = createDecoration();
        }
        mUIRecyclerView.getRecyclerView().addItemDecoration(mDecoration);
        // The host activity's intent decides which IHistoryPlayData implementation the factory
        // creates.
        initPlayHistoryData(getActivity().getIntent());
        // The editor is a singleton, so any edit mode or checked items left from earlier use are
        // cleared here.
        HistoryPlayEditor.getInstance().reset();
    }

    /**
     * Switches to the main view first, so an empty view left by earlier data is hidden before the
     * new data object starts loading.
     */
    public void initPlayHistoryData(Intent intent) {
        if (mViewSwitcher != null) {
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
        }
        mHistoryPlayData = HistoryPlayDataFactory.createHistoryPlayData(mContext, this, intent);
        mHistoryPlayData.initData();
    }

    /**
     * Paging: when the data reports more and edit mode is off, it runs KEY_CORE_LIST, which shows
     * the list loading bar and fetches the next list. While editing, reaching the end loads
     * nothing.
     */
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase
            .OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            LogUtils.i(TAG, " mOnLastItemVisibleListener");
            if (mHistoryPlayData.hasMoreData()) {
                if (!HistoryPlayEditor.getInstance().isInEditMode()) {
                    runAction("com.pritenor.videoplayer.KEY_CORE_LIST", -1, null);
                }
            }else {
                LogUtils.i(TAG," mOnLastItemVisibleListener no more data ");
            }
        }
    };

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_play_history;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show and hide keys are forwarded to the recycler view on resume and pause. Resume also
        // runs the page-enter report, which only HistoryPlayOnlineData acts on.
        mUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        runAction("action_page_enter_report", 0, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_HIDE", 0, null);
    }

    @Override
    public String getPageName() {
        return "播放历史页V3" + getTitle();
    }

    @Override
    public void onUIRefresh(String key, int flags, Object arg) {
        LogUtils.i(TAG, "onUIRefresh:" + key);
        // mViewSwitcher is null until initFindViews, so refreshes arriving earlier are ignored.
        if (mViewSwitcher == null) {
            return;
        }

        if ("com.pritenor.videoplayer.KEY_CORE_LIST".equals(key)) {
            // A finished load hides both the paging bar and the full loading view. A null or empty
            // list then shows the empty view; otherwise the list goes to the adapter.
            mUIRecyclerView.hideListLoadingBar();
            mUIRecyclerView.hideLoadingView();
            List<PlayHistoryEntry> list = mHistoryPlayData.getHistoryList();
            if (list == null || list.size() == 0) {
                mViewSwitcher.switchView(UIViewSwitcher.ViewType.EMPTY_VIEW, mUIEmptyView);
            } else {
                mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
                mListAdapter.setData(list);
            }
        } else if ("action_show_empty_view".equals(key)) {
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.EMPTY_VIEW, mUIEmptyView);
        } else if ("com.pritenor.videoplayer.KEY_CORE_LIST_NULL".equals(key)) {
            // A null result shows a retry view. Its click re-requests the list through the same
            // KEY_CORE_LIST path as paging.
            mUIRecyclerView.showDataRetry(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runAction("com.pritenor.videoplayer.KEY_CORE_LIST", -1, null);
                }
            });
        }
    }

    @Override
    public void runAction(String key, int flags, Object filter) {
        LogUtils.i(TAG, "runAction:" + key);

        // Stops when detached, since several branches cast getActivity() to IUIListener.
        if (getActivity() == null) {
            return;
        }
        // Each edit-mode key runs three steps in order: update editor state, redraw if needed,
        // then forward the same key to the activity.
        if ("KEY_EDIT_MODE_EXIT".equals(key) || "KEY_EDIT_MODE_OPEN".equals(key) || "KEY_EDIT_MODE_CHECKED_CHANGE".equals
                (key)) {//用户点击编辑
            //1.状态标记
            if ("KEY_EDIT_MODE_OPEN".equals(key)) {
                HistoryPlayEditor.getInstance().enableEditMode(true);
                // The total is the size of filterTitleItemList(), not of getHistoryList().
                HistoryPlayEditor.getInstance().setTotalShowAmount(mHistoryPlayData.filterTitleItemList().size());
            } else if ("KEY_EDIT_MODE_EXIT".equals(key)) {
                HistoryPlayEditor.getInstance().reset();
                mHistoryPlayData.unSelectAll();
            }
            //2.修改选中状态
            if (!"KEY_EDIT_MODE_CHECKED_CHANGE".equals(key)) {
                mDecoration.updateEditMode();
                mListAdapter.notifyDataSetChanged();
            }
            //3.页面刷新
            ((IUIListener) getActivity()).onUIRefresh(key, 0, null);
        } else if ("KEY_EDIT_EVENT_CHOSE_ALL".equals(key)) {
            //更新数据
            if (flags == 0) {
                mHistoryPlayData.unSelectAll();
                HistoryPlayEditor.getInstance().uncheckAll();
            } else {
                mHistoryPlayData.selectAll();
                HistoryPlayEditor.getInstance().checkAll(mHistoryPlayData.filterTitleItemList());
            }
            //刷新列表
            mListAdapter.notifyDataSetChanged();
            //通知页面修改全选按钮状态
            ((IUIListener) getActivity()).onUIRefresh("KEY_EDIT_MODE_CHECKED_CHANGE", 0, null);
        } else if ("KEY_EDIT_EVENT_DELETE".equals(key)) {
            //更新数据
            mHistoryPlayData.deleteSelect();
            HistoryPlayEditor.getInstance().uncheckAll();
            mListAdapter.notifyDataSetChanged();
            if (mHistoryPlayData.getHistoryList().size() == 0) {
                onUIRefresh("action_show_empty_view", 0, null);
            }
            ((IUIListener) getActivity()).onUIRefresh("KEY_EDIT_MODE_CHECKED_CHANGE", 0, null);
        } else if ("action_filter_short_video".equals(key)) {
            // Changing the short-video filter returns to the main view and restarts the data
            // object from initData.
            if (mViewSwitcher != null) {
                mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
            }
            mHistoryPlayData.initData();
        } else if ("action_data_init_finish".equals(key)) {
            // Once data init finishes, the full loading view is shown and the list requested.
            // Online data also uploads local changes and deletions.
            mUIRecyclerView.showLoading();
            mHistoryPlayData.getPlayHistoryList();
            if(mHistoryPlayData instanceof HistoryPlayOnlineData){
                ((HistoryPlayOnlineData)mHistoryPlayData).uploadLocalChangedHistoryList();
                ((HistoryPlayOnlineData)mHistoryPlayData).uploadDelHistoryPlayList();
            }
        } else if ("com.pritenor.videoplayer.KEY_CORE_LIST".equals(key)) {
            // Used by paging and retry: only the small list loading bar is shown, not the full
            // loading view.
            mUIRecyclerView.showListLoadingBar();
            mHistoryPlayData.getPlayHistoryList();
        }else if("action_page_enter_report".equals(key)){
            // Only the online data object reports page start; other data types do nothing here.
            if(mHistoryPlayData instanceof HistoryPlayOnlineData){
                ((HistoryPlayOnlineData)mHistoryPlayData).reportPageStart();
            }
        }
    }

    private StickyDecoration createDecoration() {
        // The sticky headers take their group names, title views and entities from the provider
        // below.
        return StickyDecoration.Builder.init(getItemDecoration()).build();
    }

    private StickyDecoration.GroupInfoProvider getItemDecoration() {

        return new StickyDecoration.GroupInfoProvider() {
            @Override
            public String getGroupName(int pos) {
                // Returns an empty string for a missing or empty adapter list and for positions
                // outside 0..size-1. For example, with 5 items, pos 5 gives "".
                if (mListAdapter.getData() == null || mListAdapter.getData().size() == 0) {
                    return "";
                }
                if (pos <= mListAdapter.getData().size() - 1 && pos >= 0) {
                    return ((PlayHistoryEntry) mListAdapter.getData().get(pos)).getGroupName();
                } else {
                    return "";
                }
            }

            @Override
            public UIRecyclerBase getGroupView(int pos) {
                LogUtils.i(TAG, "getGroupView position:" + pos);
                if (pos >= 0 && pos <= mListAdapter.getData().size() - 1) {
                    UIRecyclerBase ui = mFactory.getUIRecyclerView(getContext(), 0, mUIRecyclerView
                            .getRecyclerView());
                    return ui;
                }

                return null;
            }

            @Override
            public BaseEntity getData(int pos) {
                if (pos >= 0 && pos <= mListAdapter.getData().size() - 1) {
                    return (BaseEntity) mListAdapter.getData().get
                            (pos);
                }
                return null;
            }
        };
    }

    /**
     * Lets the host update the list after playback. It does nothing before initPlayHistoryData has
     * created the data object.
     */
    public void updateViewAfterPlay() {
        if (mHistoryPlayData != null) {
            mHistoryPlayData.updateListAfterPlay();
        }
    }

}
