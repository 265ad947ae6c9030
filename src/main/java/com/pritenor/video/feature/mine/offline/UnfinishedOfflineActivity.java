/*
 * Shows the list of offline downloads that have not finished, and lets the user pause, resume or
 * delete them. A CursorLoader reads every row of DataBaseORM.OFFLINE_URI. onLoadFinished splits
 * the rows into completed and uncompleted records and gives both to the storage bar; the
 * uncompleted ones go through the Presenter into mDownloadingList, which the adapter and the item
 * factory both read. Button and item clicks call MVDownloadManager instead of editing the list. A
 * ContentObserver on the same URI forces a reload, so changes to the offline table come back to
 * the screen through onLoadFinished. Starting a download first shows a mobile-network reminder
 * dialog when OfflineSettingManager asks for one.
 */
package com.pritenor.video.feature.mine.offline;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.core.manager.OfflineSettingManager;
import com.pritenor.video.core.ui.UIRemindUseMobileNetForOfflineDialog;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.OfflineNetworkUtils;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.feature.mine.base.MineBaseActivity;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.ui.UIEmptyView;
import com.pritenor.video.feature.mine.ui.UIMineGridView;
import com.pritenor.video.feature.mine.ui.UIOfflineUnfinishItem;
import com.pritenor.video.feature.mine.ui.UIStorageStatusBar;
import com.pritenor.video.framework.adapter.UIAdapter;
import com.pritenor.video.framework.impl.IUICreateListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 离线缓存-正在缓存界面
 */
public class UnfinishedOfflineActivity extends MineBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Uses the runtime class name, so a subclass would log under its own name; the content
     * observer logs reload failures with it.
     */
    private final String TAG = getClass().getName();

    public static Intent createIntent(Context context) {
        return new Intent(context, UnfinishedOfflineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_unfinished);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivityMessageType(1);
        // Recomputes storage figures each time the page comes back to the foreground, in addition
        // to the update after each load.
        if (mUiStorageStatusBar != null) {
            mUiStorageStatusBar.refresh();
        }
    }

    @Override
    protected void onDelete() {
        // The loading view stays up until a later onLoadFinished switches to the main or empty
        // view, which happens when the content observer sees the offline table change and forces a
        // reload.
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
        // The Presenter picks the selected entries out of the current list as string pairs, which
        // are handed to the download manager for cancel-and-delete.
        List<Pair<String, String>> ids = mPresenter.filterSelectedVidList(mDownloadingList);
        MVDownloadManager.getInstance(getApplicationContext()).cancelAndDeleteDownloadByIds(ids);
    }

    @Override
    protected BaseAdapter[] getAdapterList() {
        return new BaseAdapter[]{mAdapter};
    }

    @Override
    protected List<MineEntityWrapper> getListEntity() {
        return mDownloadingList;
    }

    /**
     * Created in initViewsValue and given a fresh list at the end of every onLoadFinished.
     */
    private UIAdapter mAdapter;
    private UIMineGridView vGridView;

    @Override
    public void initFindViews() {
        super.initFindViews();
        vGridView = (UIMineGridView) findViewById(R.id.v_grid);
        // vEmptyView is created here because initViewsValue configures it and onLoadFinished
        // passes it to the switcher for the empty state.
        vEmptyView = new UIEmptyView(this);
        mTvAllStartOrPause = (TextView) findViewById(R.id.tv_all_start_pause);
        mUiStorageStatusBar = (UIStorageStatusBar) findViewById(R.id.v_storage_status_bar);
    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        MiuiUtils.setStatusBarDarkMode(this, true);
        // The switcher wraps the scroll view and starts on the loading view; it stays there until
        // the first load finishes.
        mViewSwitcher = new UIViewSwitcher(this, findViewById(R.id.scroll_view));
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
        vEmptyView.setEmptyImage(R.drawable.ic_offline_empty_icon);
        vEmptyView.setEmptyText(R.string.offline_media_empty_title);
        // 初始化Loader
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // Passing false means only notifications for this exact URI trigger onChange, not
        // notifications for URIs below it.
        getContentResolver().registerContentObserver(DataBaseORM.OFFLINE_URI, false, mContentObserver);
        setTitleText(getResources().getString(R.string.my_offline_unfinish));
        vGridView.setBackgroundColor(getResources().getColor(R.color.c_com_bg_white));

        // mUIFactory is a field initialised at declaration, so it already exists when the adapter
        // is built here.
        mAdapter = new UIAdapter(this, mUIFactory);
        vGridView.setAdapter(mAdapter);

        titleTopBack = (ImageButton) findViewById(R.id.title_top_back);
        // The preference is stored as a string; only the exact value "1" counts as dark and swaps
        // in the ic_back drawable. The missing-key default "0" leaves the layout's icon as it is.
        String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        boolean bDar = StringUtils.equals(isDark, "1");
        if (bDar == true) {
            titleTopBack.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_back));
        }
    }

    @Override
    public void initViewsEvent() {
        super.initViewsEvent();

        mTvAllStartOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsAllStop comes from refreshAllStartOrPause: when every task is stopped the
                // button starts all of them (only with a connection); otherwise it stops all of
                // them with the pause status.
                if (mIsAllStop) {
                    if (!checkNetworkEnable()) {
                        return;
                    }
                    startDownloadAllTask();
                } else {
                    MVDownloadManager.getInstance(getApplicationContext()).stopAllTask(getApplicationContext(), OfflineConstants.STATUS_PAUSE);
                }
            }
        });

    }

    private void startDownloadAllTask() {
        // Without a pending reminder, all tasks start at once. Otherwise they start only from the
        // dialog's OK. Cancel just dismisses the dialog, and "change setting" opens the settings
        // page without starting anything.
        if (!OfflineSettingManager.getInstance().isNeedRemindUseMobileNet()) {
            MVDownloadManager.getInstance(getApplicationContext()).startAllTask(getApplicationContext());
        } else {
            UIRemindUseMobileNetForOfflineDialog.OnEventListener onEventListener= new UIRemindUseMobileNetForOfflineDialog.OnEventListener() {
                @Override
                public void onChangeSetting() {
                    toOfflineSetting();
                }

                @Override
                public void onCancel() {
                    CoreDialogUtils.dismiss(mContext);
                }

                @Override
                public void onOk() {
                    onUseMobileNetworkOk();
                    MVDownloadManager.getInstance(getApplicationContext()).startAllTask(getApplicationContext());
                }
            };
            CoreDialogUtils.showRemindUseMobileNetForOffline(mContext, onEventListener);
        }
    }

    /**
     * Dismisses the dialog, records the user's consent, and copies the configured mobile-data
     * limit into OfflineNetworkUtils unless the setting returns -1.
     */
    private void onUseMobileNetworkOk(){
        CoreDialogUtils.dismiss(mContext);
        OfflineSettingManager.getInstance().setUserConfirm(true);
        if( OfflineSettingManager.getInstance().getCurrentSettingLimit() != -1){
            OfflineNetworkUtils.currentMobileDataLimitBytes = OfflineSettingManager.getInstance().getCurrentSettingLimit();
        }
    }

    /**
     * Shows a toast and returns false when there is no network connection; callers abort on false.
     */
    private boolean checkNetworkEnable() {
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtils.getInstance().showToast(R.string.unfinished_offline_network_disable);
            return false;
        }
        return true;
    }

    @Override
    protected void onItemClickInNormalMode(MineEntityWrapper entityWrapper) {
        if (!checkNetworkEnable()) {
            return;
        }
        OfflineDataModule.ActionRecord record = (OfflineDataModule.ActionRecord) entityWrapper.getData();
        // A wrapper without an ActionRecord payload is ignored.
        if (record  == null){
            return;
        }
        switch (record.download_status) {
            case OfflineConstants.STATUS_PENDING:
                startDownloadSingleTask(record.vid);
                break;
            case OfflineConstants.STATUS_RUNNING:
            case OfflineConstants.STATUS_STARTING:
                // 正在缓存，暂停
                MVDownloadManager.getInstance(getApplicationContext()).pauseDownloadByVendor(record.vendor_name, record.vendor_download_id);
                break;
            case OfflineConstants.STATUS_PAUSE:
                startDownloadSingleTask(record.vid);
                break;
            case OfflineConstants.STATUS_WAITING_WIFI:
            case OfflineConstants.STATUS_WAITING_ON_DATA:
            case OfflineConstants.STATUS_STORAGE_UNMOUNTED:
                // 重新添加任务
                startDownloadSingleTask(record.vid);
                break;
            case OfflineConstants.STATUS_INSUFFICIENT_SPACE:
            case OfflineConstants.STATUS_FAIL:
            case OfflineConstants.STATUS_FAIL_LIMIT_VIP:
            case OfflineConstants.STATUS_COPYRIGHT_RESTRICT:
                // 重新添加任务
                startDownloadSingleTask(record.vid);
                break;
            default:
                break;
        }
    }

    /**
     * The third startDownload argument is false on the direct path and true only after the user
     * accepts mobile data in the dialog.
     */
    private void startDownloadSingleTask(String vid){
        if (!OfflineSettingManager.getInstance().isNeedRemindUseMobileNet()) {
            MVDownloadManager.getInstance(getApplicationContext()).startDownload(getApplicationContext(), vid, false);
        } else {
            UIRemindUseMobileNetForOfflineDialog.OnEventListener onEventListener=  new UIRemindUseMobileNetForOfflineDialog.OnEventListener() {
               @Override
               public void onChangeSetting() {
                   toOfflineSetting();
               }

               @Override
               public void onCancel() {
                   CoreDialogUtils.dismiss(mContext);
               }

               @Override
               public void onOk() {
                   onUseMobileNetworkOk();
                   MVDownloadManager.getInstance(getApplicationContext()).startDownload(getApplicationContext(), vid, true);
               }
           };
            CoreDialogUtils.showRemindUseMobileNetForOffline(mContext, onEventListener);
        }
    }

    private void toOfflineSetting(){
        Bundle bundle = new Bundle();
        // Opens the host "Setting" link with an empty bundle.
        VUtils.getInstance().openHostLink(mContext, "Setting", bundle, null, 0);
    }

    private UIViewSwitcher mViewSwitcher;
    private UIEmptyView vEmptyView;

    private static final int LOADER_ID = 0;
    private static final String TYPE_WIFI = "WIFI";
    private TextView mTvAllStartOrPause;
    private UIStorageStatusBar mUiStorageStatusBar;
    /**
     * Replaced on each load by the Presenter's result; the item factory indexes into it by view
     * type, so it must match what the adapter was given.
     */
    private List<MineEntityWrapper> mDownloadingList = new ArrayList<>();
    private Presenter mPresenter = new Presenter();
    /**
     * Starts true so that, before the first load, the button would start tasks rather than stop
     * them.
     */
    private boolean mIsAllStop = true;
    /**
     * Both lists are reused across loads and cleared at the start of each onLoadFinished.
     */
    private ArrayList<OfflineDataModule.ActionRecord> completeList = new ArrayList<OfflineDataModule.ActionRecord>();
    private ArrayList<OfflineDataModule.ActionRecord> uncompletedList = new ArrayList<OfflineDataModule.ActionRecord>();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // 此方法在主线程中调用完成对象的创建和返回
        mCursorLoader = new CursorLoader(getBaseContext(), DataBaseORM.OFFLINE_URI, null, null, null, " create_time asc");
        return mCursorLoader;
    }

    // 当创建的Loader加载数据完成时，此方法会被回调
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        completeList.clear();
        uncompletedList.clear();

        // The edit button shows only while there are downloads to edit.
        if (data != null && data.getCount() > 0) {
            showEdit(true);
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
        } else {
            showEdit(false);
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.EMPTY_VIEW, vEmptyView);
        }

        List<OfflineDataModule.ActionRecord> actionRecords = MVDownloadManager.getInstance(this).getActionRecordList(data);
        for (OfflineDataModule.ActionRecord actionRecord: actionRecords){
            // Example: statuses SUCCESS, RUNNING, CANCELED, PAUSE give one completed record and
            // two uncompleted ones (RUNNING and PAUSE); the cancelled row is dropped from both
            // lists.
            if (OfflineConstants.STATUS_SUCCESS == actionRecord.download_status) {
                completeList.add(actionRecord);
            } else if (OfflineConstants.STATUS_CANCELED != actionRecord.download_status) {
                uncompletedList.add(actionRecord);
            }
        }
        mUiStorageStatusBar.updateData(completeList, uncompletedList);

        // The old list is passed in with the new records, and the returned list replaces it; the
        // adapter gets that returned list.
        mDownloadingList = mPresenter.updateList(mDownloadingList, uncompletedList, false);
        mAdapter.setData(mDownloadingList);
        refreshAllStartOrPause();
    }

    /**
     * Called after every load. The list counts as all stopped only when every record is PAUSE,
     * WAITING_ON_DATA or CONCAT. For example, [PAUSE, RUNNING] gives false and the "stop all"
     * text. An empty list hides the button and leaves mIsAllStop at its last value.
     */
    private void refreshAllStartOrPause() {
        if (mDownloadingList != null && mDownloadingList.size() > 0) {
            mTvAllStartOrPause.setVisibility(View.VISIBLE);
            mIsAllStop = true;
            for (MineEntityWrapper entityWrapper : mDownloadingList) {
                OfflineDataModule.ActionRecord record = (OfflineDataModule.ActionRecord) entityWrapper.getData();
                if (record.download_status != OfflineConstants.STATUS_PAUSE &&
                        record.download_status != OfflineConstants.STATUS_WAITING_ON_DATA &&
                        record.download_status != OfflineConstants.STATUS_CONCAT) {
                    mIsAllStop = false;
                    break;
                }
            }

            if (mIsAllStop) {
                mTvAllStartOrPause.setText(R.string.unfinished_offline_all_start_text);
            } else {
                mTvAllStartOrPause.setText(R.string.unfinished_offline_all_stop_text);
            }
        } else {
            mTvAllStartOrPause.setVisibility(View.GONE);
        }
    }

    // 当Loader重置加载的数据时，此方法会被调用
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroy() {
        // The observer is unregistered before super.onDestroy and then set to null, so the null
        // check prevents a second unregister.
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
        getLoaderManager().destroyLoader(LOADER_ID);
        super.onDestroy();
    }

    @Override
    public String getAlias() {
        return "downloading";
    }

    @Override
    public String getPageName() {
        return "正在离线页面V2";
    }

    /**
     * The factory reuses the view type as an index into mDownloadingList, so type n builds the
     * item for the nth downloading entry. Each item gets the base class's click and long-click
     * listeners and receives its data through an ACTION_SET_VALUE refresh.
     */
    private final UIFactory mUIFactory = new UIFactory(new IUICreateListener() {
        @Override
        public UIBase onCreateUI(Context context, int parentType, int type, ViewGroup parent, int layoutId) {
            UIOfflineUnfinishItem uiOfflineItem = new UIOfflineUnfinishItem(context);
            uiOfflineItem.setOnClickListener(mItemClickListener);
            uiOfflineItem.setOnLongClickListener(mItemLongClickListener);
            uiOfflineItem.onUIRefresh("ACTION_SET_VALUE", 0, mDownloadingList.get(type));
            return uiOfflineItem;
        }
    });

    private Loader<Cursor> mCursorLoader;

    /**
     * The handler is bound to the main looper, so onChange and the forced reload it starts run on
     * the main thread. forceLoad runs the query again even when the loader already holds data, and
     * any exception is only logged under TAG.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                if (null != mCursorLoader) {
                    mCursorLoader.forceLoad();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    };

    private ImageButton titleTopBack;
}
