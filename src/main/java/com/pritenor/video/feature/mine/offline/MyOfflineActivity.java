/*
 * Shows the offline-downloads screen: a CursorLoader over the offline content URI delivers rows to
 * onLoadFinished, which splits them into finished and unfinished records. The unfinished records
 * drive the top status bar (task count, byte totals, progress and speed), and the deduplicated
 * finished records fill the grid through mAdapter and mUIFactory. A ContentObserver on the same
 * URI forces the loader to reload, so the screen is rebuilt through onLoadFinished whenever that
 * table changes. Speed is derived by comparing each running task with a snapshot kept from the
 * previous load. Clicks reach handleEvent, which opens the unfinished list, an episode list or a
 * playback link.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.entity.GetUrlEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.feature.mine.base.MineBaseActivity;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.ui.UIEmptyView;
import com.pritenor.video.feature.mine.ui.UIMineGridView;
import com.pritenor.video.feature.mine.ui.UIOfflineFinishVideoItem;
import com.pritenor.video.feature.mine.ui.UIStorageStatusBar;
import com.pritenor.video.framework.adapter.UIAdapter;
import com.pritenor.video.framework.impl.IUICreateListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.ui.PointLoadingView;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.video.offline.OfflineManager;
import com.pritenor.video.offline.OfflineReport;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class MyOfflineActivity extends MineBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Runtime class name, used as the log tag when the content observer fails to force a reload.
     */
    private final String TAG = this.getClass().getName();
    /**
     * Shared by initLoader and destroyLoader, so both calls must use this same id.
     */
    private static final int LOADER_ID = 0;
    //已完成下载
    private List<MineEntityWrapper> mFinishedList = new ArrayList<MineEntityWrapper>();
    /**
     * Used to filter selected eids for deletion, drop duplicate eids, and merge fresh records into
     * the existing wrapper list.
     */
    private Presenter mPresenter = new Presenter();
    private ImageButton title_top_back;
    private TextView mTvFinishTitle;
    private View mVIssue;
    private LinearLayout title_bar;
    /**
     * Both lists are cleared and refilled on every load; refreshProgress later removes canceled
     * records from uncompletedList in place.
     */
    private ArrayList<OfflineDataModule.ActionRecord> completeList = new ArrayList<>();//已完成下载的
    private ArrayList<OfflineDataModule.ActionRecord> uncompletedList = new ArrayList<>();//未完成下载的

    /**
     * 外部启动该Activity
     *
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MyOfflineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITracker.tracePage(this);
        setContentView(R.layout.activity_my_offline);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, before the storage bar refresh.
        setActivityMessageType(1);//设置message对象
        // vStorageStatusBar is only assigned in initFindViews, so the null check guards a resume
        // that runs before it is set.
        if (vStorageStatusBar != null) {
            vStorageStatusBar.refresh();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen asks the download service to exit when no task is running.
        OfflineManager.getInstance().exitDownloadServiceIfNotHasRunningTask();
    }

    @Override
    public void initFindViews() {
        super.initFindViews();
        // The status bar's child views are looked up inside vOfflineStatusBar rather than in the
        // whole window.
        vOfflineStatusBar = findViewById(R.id.v_offline_status_bar);
        vStatusCount = (TextView) vOfflineStatusBar.findViewById(R.id.v_title);
        vProgressBar = (ProgressBar) vOfflineStatusBar.findViewById(R.id.v_pb);
        vDownloadSpeed = (TextView) vOfflineStatusBar.findViewById(R.id.tv_speed);
        vPointLoadingView = (PointLoadingView) vOfflineStatusBar.findViewById(R.id.point_loading);
        vStatusProgress = (TextView) vOfflineStatusBar.findViewById(R.id.v_subtitle);
        vStorageStatusBar = (UIStorageStatusBar) findViewById(R.id.v_storage_status_bar);
        vGridView = (UIMineGridView) findViewById(R.id.v_grid);
        // The empty view is built in code, not inflated from the layout; mViewSwitcher shows it
        // when there is nothing to list.
        vEmptyView = new UIEmptyView(this);
        mTvFinishTitle = (TextView) findViewById(R.id.offline_finish_title);
        mVIssue = findViewById(R.id.v_issue);
        title_top_back = (ImageButton) findViewById(R.id.title_top_back);
        title_bar = (LinearLayout) findViewById(R.id.title_bar);
        title_bar.setBackgroundColor(getResources().getColor(R.color.c_0));
        // The dark-theme flag is stored as a string; only "1" selects dark, and a missing value
        // falls back to "0".
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1")) {
            title_top_back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_white));
            vEmptyView.setBackgroundColor(getResources().getColor(R.color.c_0));
        } else {
            vEmptyView.setBackgroundColor(getResources().getColor(R.color.c_gray));
        }

    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        MiuiUtils.setStatusBarDarkMode(this, true);
        // The loading view stays up until the first onLoadFinished picks the main or empty view.
        mViewSwitcher = new UIViewSwitcher(this, findViewById(R.id.v_content));
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1")) {
            vEmptyView.setEmptyImage(R.drawable.ic_offline_empty_icon_day);
        } else {
            vEmptyView.setEmptyImage(R.drawable.ic_offline_empty_icon_night);
        }
        vEmptyView.setEmptyText(R.string.offline_media_empty_title);
        vEmptyView.setEmptySubTitle(R.string.offline_media_empty_sub_title);

        // initLoader runs onCreateLoader, which sets mCursorLoader; the observer registered next
        // does nothing until that field is set.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // With notifyForDescendants set to false, only notifications for exactly OFFLINE_URI
        // trigger a reload.
        getContentResolver().registerContentObserver(DataBaseORM.OFFLINE_URI, false, mContentObserver);

        setTitleText(getResources().getString(R.string.my_offline));

        // mUIFactory is a field initializer, so it already exists when the adapter is built here.
        mAdapter = new UIAdapter(this, mUIFactory);
        vGridView.setBackgroundColor(getResources().getColor(R.color.c_com_bg_white));
        vGridView.setAdapter(mAdapter);

        // The from_page extra is optional; the start report is sent only when a caller supplied
        // it.
        String from_page = getIntent().getStringExtra("from_page");
        if (from_page != null) {
            OfflineReport.reportMyOfflineStart(from_page);
        }
    }

    @Override
    public void initViewsEvent() {
        super.initViewsEvent();
        vOfflineStatusBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unfinished tasks the tap goes out as an online event; with none,
                // handleEvent gets null data, which opens UnfinishedOfflineActivity.
                List<OfflineDataModule.ActionRecord> unLoadList = MVDownloadManager.getInstance(getApplicationContext()).getAllUnCompleteTask(getApplicationContext());
                if (null != unLoadList && unLoadList.size() > 0) {
                    performOnlineEvent("offline_status_bar_beclicked", null);
                } else {
                    handleEvent(false, null, null);
                }
            }
        });
        mVIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page URL is fetched from the server, not stored in the app.
                requestH5Issue();
            }
        });
    }

    /**
     * Fetches the help page URL and opens it. Without a network a toast is shown and no request is
     * made. On success with a non-empty target the link opens; a null response, body or data, an
     * empty URL, or a failed call each show the same failure toast.
     */
    private void requestH5Issue() {
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtils.getInstance().showToast(R.string.unfinished_offline_network_disable);
            return;
        }
        AsyncTaskUtils.exeIOTask(new Runnable() {
            @Override
            public void run() {
                Call<GetUrlEntity> call = CoreApi.get().getH5Url("offline.QandA");
                // Ties the request to this activity's lifecycle.
                CallLifecycleManager.attachActivityLifecycle(MyOfflineActivity.this, call);
                call.enqueue(new HttpCallback<GetUrlEntity>() {
                    @Override
                    protected void onSuccess(Call<GetUrlEntity> call, Response<GetUrlEntity> response) {
                        if (response == null || response.body() == null || response.body().data == null) {
                            showGetIssueFailed();
                            return;
                        }
                        String url = response.body().data.getTarget();
                        if (!TxtUtils.isEmpty(url)) {
                            VUtils.getInstance().openLink(VApplication.getAppContext(), url, null, null, null, 0);
                        } else {
                            showGetIssueFailed();
                        }
                    }

                    @Override
                    protected void onFail(Call<GetUrlEntity> call, HttpException e) {
                        showGetIssueFailed();
                    }

                    private void showGetIssueFailed() {
                        // The toast is posted with runOnUiThread so it does not depend on which
                        // thread delivers the callback.
                        runOnUiThread(() -> ToastUtils.getInstance().showToast(MyOfflineActivity.this.getResources().getString(R.string.url_access_failed)));
                    }
                });
            }
        });
    }

    @Override
    protected void handleEvent(boolean inNormalMode, String key, Object data) {
        super.handleEvent(inNormalMode, key, data);
        if (data == null) {
            startActivity(UnfinishedOfflineActivity.createIntent(this));
        } else {
            if (data instanceof MineEntityWrapper) {
                OfflineDataModule.ActionRecord action = ((OfflineDataModule.ActionRecord) ((MineEntityWrapper) data).getData());
                String url = null;
                // The host check runs before isMovie, so a short-video record takes the mini link
                // whatever isMovie returns.
                if (VUtils.getInstance().checkHost("VideoShort", action.action)) {
                    url = CEntitys.createLinkPlayDownloadOffline(action.eid, action.vid, action.cp, "mini");
                } else if (!action.isMovie()) {
                    // This branch returns early because it starts an activity instead of building
                    // a link for openLink.
                    startActivity(FinishedOfflineActivity.createIntent(this, action.eid));
                    return;
                } else {
                    url = CEntitys.createLinkPlayDownloadOffline(action.eid, action.vid, action.cp, null);
                }
                CUtils.getInstance().openLink(mContext, url, null, null, null, 0);
            }
        }

    }

    @Override
    protected void onItemClickInNormalMode(MineEntityWrapper entity) {
        // Normal-mode item taps are sent as an online event with the wrapper as data.
        performOnlineEvent("offline_item_beclicked", entity);
    }

    @Override
    protected void onDelete() {
        // Only eids of selected wrappers are collected.
        List<String> selectedList = mPresenter.filterSelectedEidList(mFinishedList);
        if (EntityUtils.isNotEmpty(selectedList)) {
            // The loading view is shown only when something is selected, yet removal is requested
            // even for an empty list.
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
        }

        // mFinishedList is not trimmed here; the grid changes only when onLoadFinished next
        // delivers rows.
        MVDownloadManager.getInstance(getApplicationContext()).removeDownloadsByEIds(selectedList);
    }

    private void deleteImmediately(List<String> selectedList) {
        Iterator<MineEntityWrapper> itr = mFinishedList.iterator();
        while (itr.hasNext()) {
            MineEntityWrapper wrapper = itr.next();
            OfflineDataModule.ActionRecord action = (OfflineDataModule.ActionRecord) wrapper.getData();
            if (selectedList.contains(action.eid)) {
                itr.remove();
            }
        }

        if (mFinishedList.size() < 1 && mCurrentProgressCount < 1) {
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.EMPTY_VIEW, vEmptyView);
        } else {
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
            mAdapter.setData(mFinishedList);
            setGridViewHeightBasedOnChildren(vGridView);

        }
    }

    @Override
    protected BaseAdapter[] getAdapterList() {
        return new BaseAdapter[]{mAdapter};
    }

    @Override
    protected List<MineEntityWrapper> getListEntity() {
        return mFinishedList;
    }

    private long mLastTime;
    private long mLastBytes;

    /**
     * Number of unfinished, non-canceled tasks from the latest load. onLoadFinished reads it
     * before recomputing it, so its choice between main and empty view uses the previous load's
     * count.
     */
    private int mCurrentProgressCount;
    /**
     * Stays null until onCreateLoader runs; the content observer checks it before forcing a load.
     */
    private Loader<Cursor> mCursorLoader;

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // All columns, no selection, newest first by date_int.
        mCursorLoader = new CursorLoader(getBaseContext(), DataBaseORM.OFFLINE_URI, null, null, null, " date_int desc");
        return mCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        completeList.clear();
        uncompletedList.clear();
        // A null or empty cursor counts as having no finished items, although its rows may still
        // be unfinished tasks.
        boolean hasFinished = data != null && data.getCount() > 0;
        boolean hasUncomplete = mCurrentProgressCount > 0;
        showEdit(false);//设置为非编辑模式
        if (hasFinished || hasUncomplete) {
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
        } else {
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.EMPTY_VIEW, vEmptyView);
        }

        MVDownloadManager manager = MVDownloadManager.getInstance(getApplicationContext());
        // Every row becomes an ActionRecord before the split below.
        List<OfflineDataModule.ActionRecord> allList = manager.getActionRecordList(data);
        for (OfflineDataModule.ActionRecord action : allList) {
            // Only STATUS_SUCCESS counts as finished; paused, failed, waiting and every other
            // status go to the unfinished list.
            if (action.download_status == OfflineConstants.STATUS_SUCCESS) {
                completeList.add(action);
            } else {
                uncompletedList.add(action);
            }
        }

        // The storage bar receives the lists before refreshProgress drops canceled records, so it
        // still sees them.
        vStorageStatusBar.updateData(completeList, uncompletedList);

        mCurrentProgressCount = refreshProgress(uncompletedList);

        if (mCurrentProgressCount < 1) {
            // The status bar is hidden when no non-canceled unfinished task remains.
            vOfflineStatusBar.setVisibility(View.GONE);
        } else {
            vOfflineStatusBar.setVisibility(View.VISIBLE);
        }

        //去重
        List<OfflineDataModule.ActionRecord> uniqueFinishList = mPresenter.distinctRecordListByEid(completeList);
        // Records are merged into the existing wrapper list after deduplication by eid, so one eid
        // yields at most one grid item.
        mFinishedList = mPresenter.updateList(mFinishedList, uniqueFinishList, true);
        for (MineEntityWrapper wrapper : mFinishedList) {//设置是否在编辑模式
            // Every wrapper takes the current edit flag, which showEdit(false) above has just set.
            wrapper.setInEditMode(isInEditMode());
        }
        if (mFinishedList != null && mFinishedList.size() >= 1) {//设置已完成标书是否显示
            mTvFinishTitle.setVisibility(View.VISIBLE);
        } else {
            mTvFinishTitle.setVisibility(View.GONE);
        }
        mAdapter.setData(mFinishedList);
        // Runs after setData so the height is measured from the new item count.
        setGridViewHeightBasedOnChildren(vGridView);

    }

    //按每行首项的高度设置GridView的总高度
    private void setGridViewHeightBasedOnChildren(UIMineGridView mGridView) {
        // 获取gridview的adapter
        ListAdapter listAdapter = mGridView.getAdapter();
        // Without an adapter there is nothing to measure and the layout height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        // Stepping by three measures one item per row of three. With 7 items, positions 0, 3 and 6
        // are measured, giving three rows.
        for (int i = 0; i < count; i = i + 3) {
            // Passing a null convertView makes the adapter build a fresh item just for measuring.
            View listItem = listAdapter.getView(i, null, mGridView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED, so the item reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); // 累加每行首项的高度
        }

        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // Fixing the height to the summed row heights lays out every row at once instead of
        // letting the grid scroll on its own.
        params.height = totalHeight;
        mGridView.setLayoutParams(params);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private UIAdapter mAdapter;//gridview适配器
    /**
     * Removes canceled records from the list in place, then fills the status bar texts, progress
     * bar and speed from what remains. The return value is the remaining count, which becomes
     * mCurrentProgressCount; null or empty input returns 0 and leaves the bar untouched.
     */
    private int refreshProgress(ArrayList<OfflineDataModule.ActionRecord> list) {
        int refreshedCount = 0;
        if (list == null || list.isEmpty()) {
            return refreshedCount;
        }

        long totalSize = 0;
        long downloadSize = 0;
        // Stays true only when every non-canceled record is paused; it selects the paused progress
        // drawable.
        boolean isPuaseAll = true;
        List<OfflineDataModule.ActionRecord> rightfulStatusList = new ArrayList<>();//正在下载的状态列表
        //過濾不存在的任務
        Iterator<OfflineDataModule.ActionRecord> iterator = list.iterator();
        while (iterator.hasNext()) {
            OfflineDataModule.ActionRecord action = iterator.next();
            if (action.download_status != OfflineConstants.STATUS_PAUSE) {
                if (action.download_status == OfflineConstants.STATUS_CANCELED) {
                    iterator.remove();
                    continue;
                }
                isPuaseAll = false;
            }
            // Bytes are summed only for tasks with a known total that have not failed. For
            // example, tasks at 40 of 100 MB and 10 of 50 MB give 50/150 MB.
            if (action.total_bytes > 0 && action.download_status != OfflineConstants.STATUS_FAIL) {
                downloadSize += action.current_bytes;
                totalSize += action.total_bytes;
            }
            // Only running tasks feed the speed calculation.
            if (action.download_status == OfflineConstants.STATUS_RUNNING) {
                rightfulStatusList.add(action);
            }
        }

        // 用于refreshProgress的task counter
        refreshedCount = list.size();
        // The list can be empty here when every record was canceled; the texts then keep their
        // previous values.
        if (list != null && !list.isEmpty()) {
            vStatusCount.setText(getResources().getQuantityString(R.plurals.downloading_task_num, list.size(), list.size()));
            vStatusProgress.setText(FormatUtils.formatSize(downloadSize, FormatUtils.NUMERIAL_1) + "/" + FormatUtils.formatSize(totalSize, FormatUtils.NUMERIAL_1));
            refreshDownloadProgressBar(isPuaseAll, downloadSize, totalSize);
            refreshDownloadSpeed(list, rightfulStatusList);
        }
        return refreshedCount;
    }

    /**
     * 刷新下载的progressBar
     * @param isPuaseAll
     * @param downloadSize
     * @param totalSize
     */
    private void refreshDownloadProgressBar(boolean isPuaseAll, long downloadSize, long totalSize) {
        // The drawable is chosen on every refresh, so resuming any task switches back to the
        // normal color.
        if (isPuaseAll) {//所有下载暂停
            vProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_offline_progress_pause));
        } else {
            vProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_offline_progress));
        }
        int percent = 0;
        if (totalSize > 0) {
            // Integer percent computed in long arithmetic; 50 MB of 150 MB gives 33. A zero total
            // leaves the bar at 0.
            percent = (int) (downloadSize * 100 / totalSize);
        }
        vProgressBar.setProgress(percent);
    }

    /**
     * 计算下载速度并刷新
     * @param list
     */
    private void refreshDownloadSpeed(List<OfflineDataModule.ActionRecord> list, List<OfflineDataModule.ActionRecord> rightfulStatusList) {
        if (list == null || list.size() < 1) {
            vOfflineStatusBar.setVisibility(View.GONE);
            return;
        }
        // The dots are hidden at first and shown again only when the summed speed is zero.
        vPointLoadingView.setVisibility(View.GONE);
        vOfflineStatusBar.setVisibility(View.VISIBLE);
        int status = list.get(0).download_status;
        //判断是否是一致的status显示（如等待wify的显示）
        if (!isAllStatusUniform(list) || status == OfflineConstants.STATUS_RUNNING) {
            if (status == OfflineConstants.STATUS_WAITING_WIFI || status == OfflineConstants.STATUS_WAITING_ON_DATA) {
                updateDesByStatus(status);
                return;
            }
        } else {
            updateDesByStatus(status);//显示全部显示为同一个状态(除了开始)
            return;
        }
        // The snapshot is rebuilt from running tasks only, so a task that stops running loses its
        // history and starts again at speed 0.
        newDownloadList.clear();
        for (OfflineDataModule.ActionRecord record : rightfulStatusList) {
            addToNewDownloadList(record);
        }
        //更新前次数据
        latestDownloadList.clear();
        latestDownloadList.addAll(newDownloadList);
        //合并计算
        long addSpeed = 0;
        for (DownloadTaskSpeedEntity entity : newDownloadList) {
            addSpeed += entity.speed;
        }

        String downloadSpeed = FormatUtils.formatSize(addSpeed, FormatUtils.NUMERIAL_0) + "/s";
        // A zero total, as when every running task is seen for the first time, shows the
        // unfinished text with the animated dots instead of a rate.
        if (addSpeed > 0) {
            vDownloadSpeed.setText(downloadSpeed);
            vPointLoadingView.setVisibility(View.GONE);
        } else {
            vDownloadSpeed.setText(R.string.my_offline_unfinish);
            vPointLoadingView.setVisibility(View.VISIBLE);
        }
        vDownloadSpeed.setTextColor(getResources().getColor(R.color.c_5));
    }

    /**
     * Expects a non-empty list; refreshDownloadSpeed checks that before calling it. All items are
     * compared with the first item's status.
     */
    private boolean isAllStatusUniform(List<OfflineDataModule.ActionRecord> rightfulStatusList) {
        int status = rightfulStatusList.get(0).download_status;
        boolean isAllStatusUniform = true;
        for (OfflineDataModule.ActionRecord item : rightfulStatusList) {
            if (item.download_status != status) {
                isAllStatusUniform = false;
            }
        }
        return isAllStatusUniform;
    }

    /**
     * 根据状态更新
     * @param status
     */
    private void updateDesByStatus(int status) {
        // Labels use color c_4 by default; only failure switches to red. Waiting-to-retry shows
        // the running text, and any unlisted status clears the label.
        vDownloadSpeed.setTextColor(getResources().getColor(R.color.c_4));
        switch (status) {
            case OfflineConstants.STATUS_PENDING:
                vDownloadSpeed.setText(R.string.download_queue);
                break;
            case OfflineConstants.STATUS_PAUSE:
                vDownloadSpeed.setText(R.string.download_paused);
                break;
            case OfflineConstants.STATUS_WAITING_WIFI:
                vDownloadSpeed.setText(R.string.download_url_waiting_no_wifi);
                break;
            case OfflineConstants.STATUS_WAITING_RETRY:
                vDownloadSpeed.setText(R.string.download_running);
                break;
            case OfflineConstants.STATUS_INSUFFICIENT_SPACE:
                vDownloadSpeed.setText(R.string.download_insufficient_space);
                break;
            case OfflineConstants.STATUS_SUCCESS:
                vDownloadSpeed.setText(R.string.download_finished);
                break;
            case OfflineConstants.STATUS_FAIL:
                vDownloadSpeed.setText(R.string.download_fail);
                vDownloadSpeed.setTextColor(getResources().getColor(R.color.c_red));
                break;
            case OfflineConstants.STATUS_FAIL_LIMIT_VIP: //offline vip限制
                vDownloadSpeed.setText(R.string.offline_fail_limit_vip);
                break;
            case OfflineConstants.STATUS_COPYRIGHT_RESTRICT:
                vDownloadSpeed.setText(R.string.copyright_restrict);
                break;
            case OfflineConstants.STATUS_WAITING_ON_DATA:
                vDownloadSpeed.setText(R.string.download_url_waiting_data);
                break;
            case OfflineConstants.STATUS_STARTING:
                vDownloadSpeed.setText(R.string.download_starting);
                break;
            case OfflineConstants.STATUS_STORAGE_UNMOUNTED:
                vDownloadSpeed.setText(R.string.download_storage_invalid);
                break;
            default:
                vDownloadSpeed.setText("");
                break;
        }
    }

    /**
     * Snapshot from the previous load, keyed by vendor download id.
     */
    private List<DownloadTaskSpeedEntity> latestDownloadList = new ArrayList<>();//存储上次的数据
    /**
     * Working list for the current load; its entries become the next snapshot.
     */
    private List<DownloadTaskSpeedEntity> newDownloadList = new ArrayList<>();//一次计算的记录

    /**
     * One task's position at a given dateInt, kept so the next load can derive a rate.
     */
    private class DownloadTaskSpeedEntity {
        public String id; //下载任务的id
        public long updateTime; //上次更新时间
        public long downloadBytes; //下载到的字节数
        public long speed; //下载速度
    }

    /**
     * 添加记录到当前列表
     * @param record
     */
    private void addToNewDownloadList(OfflineDataModule.ActionRecord record) {
        DownloadTaskSpeedEntity newEntity = new DownloadTaskSpeedEntity();
        DownloadTaskSpeedEntity latestEntity = getLatestDownloadTaskSpeedEntityById(record.vendor_download_id);
        if (latestEntity == null) {
            newEntity.id = record.vendor_download_id;
            newEntity.updateTime = record.dateInt;
            newEntity.downloadBytes = record.current_bytes;
            newEntity.speed = 0;//无历史数据初速度为0
            newDownloadList.add(newEntity);
            return;
        }

        long preSpeed = latestEntity.speed;
        long changeTime = record.dateInt - latestEntity.updateTime;
        long changeBytes = record.current_bytes - latestEntity.downloadBytes;

        if (record.dateInt == latestEntity.updateTime) {
            newEntity.speed = preSpeed;
        } else {
            // Bytes are scaled by 1000 before dividing by the dateInt units, giving bytes per
            // second. For example, 500,000 bytes over 2,000 units gives 250,000/s.
            newEntity.speed = changeTime > 0 ? changeBytes * 1000 / changeTime : 0;//全部转成秒为单位
        }
        newEntity.id = record.vendor_download_id;
        newEntity.updateTime = record.dateInt;
        newEntity.downloadBytes = record.current_bytes;
        newDownloadList.add(newEntity);
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null when the task has no
     * previous sample.
     */
    private DownloadTaskSpeedEntity getLatestDownloadTaskSpeedEntityById(String vendor_download_id) {
        for (DownloadTaskSpeedEntity entity : latestDownloadList) {
            if (entity.id.equals(vendor_download_id)) {
                return entity;
            }
        }
        return null;
    }


    private UIViewSwitcher mViewSwitcher;//页面切换

    private TextView vStatusCount; // 正在下载几个文件
    private ProgressBar vProgressBar;
    private PointLoadingView vPointLoadingView; //下载速度三个跳动的点
    private TextView vDownloadSpeed; // 下载的速度
    private TextView vStatusProgress; // 总下载大小（2M/10M)
    private View vOfflineStatusBar;//顶部的状态栏
    private UIStorageStatusBar vStorageStatusBar;

    private UIMineGridView vGridView;


    //gridview 条目
    private final UIFactory mUIFactory = new UIFactory(new IUICreateListener() {
        @Override
        public UIBase onCreateUI(Context context, int type, int position, ViewGroup parent, int mode) {
            UIOfflineFinishVideoItem uiOfflineFinishVideoItem = new UIOfflineFinishVideoItem(context);
            uiOfflineFinishVideoItem.setOnClickListener(mItemClickListener);
            uiOfflineFinishVideoItem.setOnLongClickListener(mItemLongClickListener);
            uiOfflineFinishVideoItem.onUIRefresh("ACTION_SET_VALUE", 0, mFinishedList.get(position));
            return uiOfflineFinishVideoItem;
        }
    });


    private UIEmptyView vEmptyView;

    /**
     * onChange is posted to the main thread, where the loader must be forced. forceLoad is wrapped
     * so an exception here is only logged. mCursorLoader stays null until onCreateLoader has run.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                if (mCursorLoader != null)
                    mCursorLoader.forceLoad();
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    };

    @Override
    public void onDestroy() {
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
        getLoaderManager().destroyLoader(LOADER_ID);
        super.onDestroy();
    }

    @Override
    public String getAlias() {
        return "download";
    }


    @Override
    public String getPageName() {
        return "离线视频页V2";
    }
}
