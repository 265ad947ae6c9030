/*
 * Shows the episodes of one video, selected by the id passed in the intent, whose downloads have
 * finished. A CursorLoader queries the offline content URI, and a ContentObserver forces a reload
 * whenever that URI reports a change. onLoadFinished turns the cursor into sorted records, merges
 * them through the Presenter into mFinishedList, and hands the list to the Adapter, which adds a
 * header row and a blank footer row. A parallel mFinishedVideo list is built from the same records
 * for offline playback. The header row opens a grid dialog that is filled only after a VIP lookup,
 * a media-info request and an episode download-status task have run in turn.
 */
package com.pritenor.video.feature.mine.offline;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.feature.detail.ui.UIGridChoice;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.detail.Constract;
import com.pritenor.video.feature.detail.DetailPresenter;
import com.pritenor.video.feature.detail.EpisodeDownloadData;
import com.pritenor.video.feature.mine.base.MineBaseActivity;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.ui.UIOfflineBottomBlankItem;
import com.pritenor.video.feature.mine.ui.UIOfflineFinishedEpisodeItem;
import com.pritenor.video.feature.mine.ui.UIOfflineFinishedMoreEpisodeItem;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.boss.bossinterface.AssetsRequestCallback;
import com.pritenor.video.framework.boss.entity.VipAssetsEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.video.offline.OfflineReport;
import com.pritenor.video.offline.RefreshUIReceiver;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;
import com.pritenor.videoplayer.Player;
import com.pritenor.videoplayer.VideoPlayerManager;
import com.pritenor.videoplayer.engine.MediaDataLoadHelper;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 已完成离线视频
 */
public class FinishedOfflineActivity extends MineBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Log tag used only by the content observer when a forced reload throws.
     */
    private final String TAG = getClass().getName();
    private ListView vListView;
    /**
     * Wrappers for the finished records, replaced on every load and returned from getListEntity
     * for the base class's edit mode; the Adapter keeps its own padded copy.
     */
    private List<MineEntityWrapper> mFinishedList = new ArrayList<>();
    /**
     * Player-ready copy of the finished episodes, rebuilt and sorted on each non-empty load; a
     * tapped record's index is looked up in this list.
     */
    private List<OnlineEpisode> mFinishedVideo = new ArrayList<>();
    /**
     * Kept so the content observer can call forceLoad; it stays null until onCreateLoader runs.
     */
    private Loader<Cursor> mCursorLoader;
    private static final int LOADER_ID = 0;
    private Adapter mAdapter;
    private Presenter mPresenter = new Presenter();

    private UIViewSwitcher mViewSwitcher;
    /**
     * Extra key under which createIntent stores the id that onCreateLoader uses as the eid filter.
     */
    private static final String INTENT_KEY_VID = "intent_key_vid";
    private String mVid;
    private ImageButton back;

    /**
     * 当下载视频发生变化的时候，用来更新ui的组件的广播接收者
     */
    private RefreshUIReceiver mRefreshUIReceiver;

    //region variable related to show all episodes dialog
    private WeakReference<UIGridChoice> vAllEpisodeRef;
    /**
     * Set on every showAllEpisode path before queryEpisodeAndShow runs, and passed to the dialog
     * when it is filled.
     */
    private boolean mIsVip = false;
    /**
     * Built in initViewsValue with eEpisodeDownload, a field initialised at construction, so the
     * listener exists by then.
     */
    private EpisodeDownloadData mData;
    /**
     * Media from the last successful media-info request; it is null until the first dialog request
     * succeeds.
     */
    private MediaData.Media mMedia;
    /**
     * Handle to the download-status task so onDestroy can cancel it.
     */
    private AsyncTask mAsyncTaskForDownloadState;
    //endregion

    public static Intent createIntent(Context context, String nodeId) {
        // The node id becomes mVid, which is the eid value in the loader selection.
        Intent intent = new Intent(context, FinishedOfflineActivity.class);
        intent.putExtra(INTENT_KEY_VID, nodeId);
        return intent;
    }

    /**
     * Overrides of {@link MineBaseActivity#onCreate(Bundle)}.
     *
     * @param savedInstanceState:is the object of saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITracker.tracePage(this);
        setContentView(R.layout.activity_offline_finished);
        // Registers for ACTION_REFRESH_CHOICE_UI so download changes can refresh an open episode
        // dialog; the receiver is unregistered at the end of onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_CHOICE_UI");
        mRefreshUIReceiver = new RefreshUIReceiver();
        registerReceiver(mRefreshUIReceiver, filter);
    }

    /**
     * Overrides of {@link MineBaseActivity#initFindViews()}.
     */
    @Override
    public void initFindViews() {
        super.initFindViews();
        vListView = (ListView) findViewById(R.id.v_list);
        back = (ImageButton) findViewById(R.id.title_top_back);
        // Dark mode is on only when the stored "isDark" value is exactly "1"; a missing value
        // defaults to "0" and keeps the normal back icon.
        String isDarkValue = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        if (StringUtils.equals("1", isDarkValue)) {
            // 设置为黑暗模式
            back.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_back));
        }
    }

    /**
     * Overrides of {@link MineBaseActivity#initViewsValue()}.
     */
    @Override
    public void initViewsValue() {
        super.initViewsValue();

        MiuiUtils.setStatusBarDarkMode(this, true);

        mViewSwitcher = new UIViewSwitcher(this, findViewById(R.id.v_content));

        // Stays on the loading view until the first onLoadFinished switches to the main view.
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);

        mData = new EpisodeDownloadData(mContext, eEpisodeDownload, getCallingAppRef());
        Intent intent = getIntent();
        // mVid must be read before initLoader, because onCreateLoader puts it into the selection
        // arguments.
        mVid = intent.getStringExtra(INTENT_KEY_VID);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // notifyForDescendants is false, so only changes reported on OFFLINE_URI itself reach the
        // observer.
        getContentResolver().registerContentObserver(DataBaseORM.OFFLINE_URI, false, mContentObserver);

        mAdapter = new Adapter(this);
        vListView.setBackgroundColor(getResources().getColor(R.color.c_com_bg_white));
        vListView.setAdapter(mAdapter);
    }

    /**
     * Overrides of {@link MineBaseActivity#initViewsEvent()}.
     */
    @Override
    public void initViewsEvent() {
        super.initViewsEvent();
    }

    /**
     * Overrides of {@link MineBaseActivity#onItemClickInNormalMode(MineEntityWrapper)}.
     *
     * @param entityWrapper: is the transform the data into UI recall object
     */
    @Override
    protected void onItemClickInNormalMode(MineEntityWrapper entityWrapper) {
        // Rows without data, such as the adapter's padding wrappers, are ignored.
        if (entityWrapper == null || entityWrapper.getData() == null) {
            return;
        }

        if (entityWrapper.getData() instanceof OfflineDataModule.ActionRecord) {
            OfflineDataModule.ActionRecord record = (OfflineDataModule.ActionRecord) entityWrapper.getData();
            // Defaults to 0, so a record whose vid is not in mFinishedVideo starts playback at the
            // first episode; for a three-item list where the second item's id matches, index
            // becomes 1.
            int index = 0;
            for (int i = 0; i < mFinishedVideo.size(); i++) {
                OnlineEpisode onlineEpisode = mFinishedVideo.get(i);
                if (record.vid.equalsIgnoreCase(onlineEpisode.getId())) {
                    index = i;
                    break;
                }
            }
            // The vendor credentials are looked up by the tapped record's vendor_name and handed
            // to the player intent.
            String vendorId = NewBossManager.getInstance().getOpenId(record.vendor_name);
            String entitlement = NewBossManager.getInstance().getAccessToken(record.vendor_name);
            Intent videoIntent = Player.getPlayOfflineVideoIntent(getApplicationContext(), index, mFinishedVideo, vendorId, entitlement);
            // The player helper may return null, and in that case nothing is started.
            if (videoIntent != null) {
                mContext.startActivity(videoIntent);
            }
        }
    }

    /**
     * Overrides of {@link MineBaseActivity#onDelete()}.
     */
    @Override
    protected void onDelete() {
        // The list leaves the loading view only in onLoadFinished, which runs again once the
        // content observer sees the offline URI change.
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.LOADING_VIEW);
        // Only the selected wrappers in mFinishedList are turned into pairs for the download
        // manager to cancel and delete.
        List<Pair<String, String>> dataTemp = mPresenter.filterSelectedVidList(mFinishedList);
        MVDownloadManager.getInstance(this).cancelAndDeleteDownloadByIds(dataTemp);
    }

    /**
     * Overrides of {@link MineBaseActivity#getAdapterList()}.
     */
    @Override
    protected BaseAdapter[] getAdapterList() {
        return new BaseAdapter[]{mAdapter};
    }

    /**
     * Overrides of {@link MineBaseActivity#getListEntity()}.
     */
    @Override
    protected List<MineEntityWrapper> getListEntity() {
        return mFinishedList;
    }

    /**
     * The cursor is converted into records inside onLoadFinished and no field keeps it, so there
     * is no reference to clear here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    /**
     * Overrides of {@link LoaderManager.LoaderCallbacks#onCreateLoader(int, Bundle)}.
     *
     * @param id:the loader id
     * @param args:the object of {@link Bundle}
     * @return the loader object
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches only rows with the success status for this video's eid; the sort order puts the
        // largest date_int first.
        String range = "download_status = ? AND eid = ? ";
        String[] params = new String[]{
                String.valueOf(OfflineConstants.STATUS_SUCCESS),
                mVid
        };
        mCursorLoader = new CursorLoader(
                getBaseContext(),
                DataBaseORM.OFFLINE_URI,
                null,
                range,
                params, " date_int desc");
        return mCursorLoader;
    }

    /**
     * the default implements is for ui load date and refresh function
     *
     * @param loader the loader
     * @param cursor:the object of {@link Cursor}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The edit control is offered only when at least one finished row exists.
        if (cursor != null && cursor.getCount() > 0) {
            showEdit(true);
        } else {
            showEdit(false);
        }
        mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW);
        // Records are re-sorted by their own natural ordering, which takes the place of the date
        // order from the query.
        List<OfflineDataModule.ActionRecord> records = OfflineDataModule.formatActionRecordList(cursor);
        Collections.sort(records);
        // The previous list is passed in so the Presenter can merge the new records into it and
        // return the list to keep.
        mFinishedList = mPresenter.updateList(mFinishedList, records, false);
        String category = "";
        // Edit mode is copied onto each wrapper so reloaded rows match the current mode. category
        // ends up as the last non-empty record category; for records with categories "", "tv" and
        // "", it ends up as "tv".
        for (MineEntityWrapper finishedMineEntityWrapper : mFinishedList) {
            finishedMineEntityWrapper.setInEditMode(isInEditMode());
            OfflineDataModule.ActionRecord record = (OfflineDataModule.ActionRecord) finishedMineEntityWrapper.getData();
            if (record != null && !TxtUtils.isEmpty(record.category)) {
                category = record.category;
            }
        }
        mAdapter.setData(mFinishedList);
        // On an empty result, mFinishedVideo and the title keep their earlier values, while the
        // adapter shows only its padding rows.
        if (mFinishedList != null && mFinishedList.size() > 0) {
            mFinishedVideo.clear();
            mFinishedVideo.addAll(transformToOnlineEpisode(mFinishedList, category));
            // Sorted by OnlineEpisode's own ordering; the click handler searches this sorted list,
            // so indexes refer to this order.
            Collections.sort(mFinishedVideo);
            // The title comes from the first record after sorting.
            setTitleText(((OfflineDataModule.ActionRecord) (mFinishedList.get(0).getData())).title);
        }
    }

    /**
     * when click the show all episode button,show the dialog
     */
    private void showAllEpisode() {
        // The dialog is shown empty at once and filled later by onEpisodeStatusUpdated.
        UIGridChoice vAllEpisode = CoreDialogUtils.showOfflineVideo(mContext, this.getString(R.string.v_cache_choice), "", null, false,
                0, null, null, null);
        // Held weakly so pending callbacks do not keep the dialog alive; each use checks whether
        // it is still there.
        vAllEpisodeRef = new WeakReference<>(vAllEpisode);
        // With no account, the user is treated as non-VIP straight away. Otherwise the user counts
        // as VIP only when the assets reply has a positive due time, and an error also means
        // non-VIP. Every path then calls queryEpisodeAndShow.
        if(null == UserManager.getInstance().getAccount(this)) {
            mIsVip = false;
            queryEpisodeAndShow();
        } else {
            NewBossManager.getInstance().getAssets(new AssetsRequestCallback() {
                @Override
                public void onSuccess(VipAssetsEntity vipAssetsEntity) {
                    if (null != vipAssetsEntity && null != vipAssetsEntity.getData() && vipAssetsEntity.getData().getDuetime() > 0) {
                        mIsVip = true;
                    } else {
                        mIsVip = false;
                    }
                    queryEpisodeAndShow();
                }

                @Override
                public void onError(int errorCode) {
                    mIsVip = false;
                    queryEpisodeAndShow();
                }
            }, false);
        }
        // Lets the broadcast receiver push download-state refreshes into this dialog.
        if (mRefreshUIReceiver != null) {
            mRefreshUIReceiver.setUIGridChoiceListener(vAllEpisode.getRefreshListener());
        }

        // The name comes from the previous media load, so it is empty the first time the dialog
        // opens.
        String videoName = (mMedia != null) ? mMedia.title : "";
        MiDevUtils.addStatistics("v2_user", "video_download",
                MiDevUtils.getParamsMap(
                        MiDevUtils.getParams("page", getPageName()),
                        MiDevUtils.getParams("video_episode_name", videoName),
                        MiDevUtils.getParams("single", false)));
    }

    private void queryEpisodeAndShow() {
        // Builds the media URL from the server base, "entity_md/" and mVid; for the id abc the
        // path ends in entity_md/abc.
        String url = NetConfig.getServerUrl() + "entity_md" + "/" + mVid;
        VideoPlayerManager.getInstance().getMediaInfo(new LinkEntity(mVid), url, new MediaDataLoadHelper.MediaDataCallBack() {
            @Override
            public void onSuccess(MediaData.Media media) {
                mMedia = media;
                mMedia.fromLink = "FinishedOffline";
                // With no episodes the method returns early, no status task starts, and the dialog
                // stays empty.
                if (mMedia.episodes == null || mMedia.episodes.size() <= 0) {
                    return;
                }
                for (MediaData.Episode episode : mMedia.episodes) {
                    // Sets layout type 40 and show type 1 first; onEpisodeStatusUpdated switches
                    // variety media to 41 once statuses are known.
                    episode.setLayoutType(40);
                    episode.setShowType(1);
                }
                // The task reports back through onEpisodeStatusUpdatedListener, which fills the
                // dialog.
                mAsyncTaskForDownloadState = DetailPresenter.setEpisodeDownloadStatus(mVid, FinishedOfflineActivity.this, mMedia, onEpisodeStatusUpdatedListener);
                OfflineReport.reportOfflineChoiceShow("finished_offline_page", mMedia.videoType);
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void cancelAsyncTaskForDownloadState() {
        if (mAsyncTaskForDownloadState != null) {
            // cancel(true) allows the running task to be interrupted; the handle is cleared so a
            // second call does nothing.
            mAsyncTaskForDownloadState.cancel(true);
            mAsyncTaskForDownloadState = null;
        }
    }

    /**
     * Runs after download statuses are set on mMedia. Variety media gets one column and layout 41
     * for episodes and trailers; other media gets span 0 and layout 40. The dialog is then filled
     * with three click handlers: the first and third dismiss it, and the second handles a tapped
     * item.
     */
    private Constract.OnEpisodeStatusUpdated onEpisodeStatusUpdatedListener = new Constract.OnEpisodeStatusUpdated() {
        @Override
        public void onEpisodeStatusUpdated() {
            // Skipped if the activity is closing or the dialog has been collected.
            if (isFinishing()) {
                return;
            }
            if (vAllEpisodeRef == null || vAllEpisodeRef.get() == null) {
                return;
            }
            if (EntityUtils.isNotNull(mMedia)) {
                MediaData.Media media = mMedia;
                if ("variety".equalsIgnoreCase(media.category)) {
                    vAllEpisodeRef.get().setSpanCount(1);
                    if (EntityUtils.isNotEmpty(media.episodes)) {
                        for (MediaData.Episode episode : media.episodes) {
                            episode.setLayoutType(41);
                        }
                    }
                    if (EntityUtils.isNotEmpty(media.trailerList)) {
                        for (MediaData.Episode episode : media.trailerList) {
                            episode.setLayoutType(41);
                        }
                    }
                } else {
                    vAllEpisodeRef.get().setSpanCount(0);
                    if (EntityUtils.isNotEmpty(media.episodes)) {
                        for (MediaData.Episode episode : media.episodes) {
                            episode.setLayoutType(40);
                        }
                    }
                    if (EntityUtils.isNotEmpty(media.trailerList)) {
                        for (MediaData.Episode episode : media.trailerList) {
                            episode.setLayoutType(40);
                        }
                    }
                }
            }
            // The weak reference is checked again just before the dialog is filled.
            if (vAllEpisodeRef == null || vAllEpisodeRef.get() == null) {
                return;
            }
            vAllEpisodeRef.get().setChoiceMultipleViews(getString(R.string.v_cache_choice), null, mMedia, mIsVip, new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    CoreDialogUtils.dismiss(mContext);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object object = view.getTag();
                    // A Media tag sends its whole episode list to prepareDownloadList, while an
                    // Episode tag goes through the account and VIP check for that single episode.
                    if (object instanceof MediaData.Media) {
                        MediaData.Media tagMedia = (MediaData.Media) object;
                        mData.prepareDownloadList(mMedia, tagMedia.episodes);
                    } else if (object instanceof MediaData.Episode) {
                        mData.checkAccountAndVip(mMedia, (MediaData.Episode) object);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CoreDialogUtils.dismiss(mContext);
                }
            });
        }
    };

    /**
     * Callbacks from EpisodeDownloadData: starting a download closes the dialog's cache action,
     * and a finished account or VIP check updates that episode's checked state.
     */
    private EpisodeDownloadData.IEpisodeDownloadListener eEpisodeDownload = new EpisodeDownloadData.IEpisodeDownloadListener() {
        @Override
        public void onStartDownload() {
            if (vAllEpisodeRef.get() != null) {
                vAllEpisodeRef.get().closeCacheAction();
            }
        }

        @Override
        public void onCheckAccountAndVipFinished(MediaData.Episode episode) {
            if (vAllEpisodeRef.get() != null) {
                vAllEpisodeRef.get().onEpisodeCheckedChange(episode);
            }
        }
    };

    /**
     * Pads the data with a wrapper at each end. For three records, getCount is 5: position 0 is
     * the "all episodes" header, positions 1 to 3 are episodes, and position 4 is a blank footer.
     */
    private final class Adapter extends BaseAdapter {
        private final static int TYPE_NORMAL = 0;
        private final static int TYPE_ALL = 1;
        private final static int TYPE_BOTTOM_BLANK = 2;
        private Context mContext;
        private List<MineEntityWrapper> mFinishedList = new ArrayList<>();

        public Adapter(Context context) {
            mContext = context;
            // A single placeholder means the list shows only the header until data arrives.
            mFinishedList.add(new MineEntityWrapper());
        }

        public void setData(List<MineEntityWrapper> list) {
            // A null list keeps the rows already shown.
            if (list == null) {
                return;
            }
            mFinishedList.clear();
            mFinishedList.add(new MineEntityWrapper());
            mFinishedList.addAll(list);
            mFinishedList.add(new MineEntityWrapper());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFinishedList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFinishedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is checked first, so in the one-item starting state that item is the
            // header rather than the footer.
            if (position == 0) {
                return TYPE_ALL;
            }
            if (position == mFinishedList.size() - 1) {
                return TYPE_BOTTOM_BLANK;
            }

            return TYPE_NORMAL;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the three TYPE constants so ListView recycles views only within the same
            // type.
            return 3;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (getItemViewType(position) == TYPE_ALL) {
                // The header's click listener is set only when the view is created, since a
                // recycled header view already has it.
                if (v == null) {
                    v = new UIOfflineFinishedMoreEpisodeItem(mContext);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a network the dialog is not opened, because filling it needs
                            // the server media request.
                            if (!NetworkUtils.isNetworkConnected(mContext)) {
                                ToastUtils.getInstance().showToast(R.string.t_network_error_to_retry);
                                return;
                            }
                            showAllEpisode();
                        }
                    });
                }
            } else if (getItemViewType(position) == TYPE_BOTTOM_BLANK) {
                if (v == null) {
                    v = new UIOfflineBottomBlankItem(mContext);
                }
            } else {
                if (v == null) {
                    v = new UIOfflineFinishedEpisodeItem(mContext);
                }
                // Listeners and data are bound again on every call, because recycled episode views
                // may have shown another position.
                v.setOnClickListener(mItemClickListener);
                v.setOnLongClickListener(mItemLongClickListener);
                UIOfflineFinishedEpisodeItem episodeItem = (UIOfflineFinishedEpisodeItem) v;
                episodeItem.onUIRefresh("ACTION_SET_VALUE", 0, mFinishedList.get(position));
            }
            return v;
        }
    }

    @Override
    public void onDestroy() {
        // Observer, presenter media load, loader and status task are released before
        // super.onDestroy; the receiver registered in onCreate is unregistered last.
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
        if (mPresenter != null) {
            mPresenter.clearMediaLoad(mVid);
        }
        getLoaderManager().destroyLoader(LOADER_ID);
        cancelAsyncTaskForDownloadState();
        super.onDestroy();
        // 注销下载状态变化的广播接收者
        unregisterReceiver(mRefreshUIReceiver);
    }


    /**
     * onChange is posted to the main thread, where the loader must be forced. Exceptions from forceLoad
     * are logged so they do not escape the callback.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // A change reported before onCreateLoader has run finds no loader and is ignored.
                if (mCursorLoader != null) {
                    mCursorLoader.forceLoad();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    };

    @Override
    public String getPageName() {
        // Fixed page label that showAllEpisode sends as the "page" statistics parameter.
        return "\u79bb\u7ebf\u5267\u96c6\u9875\u9762V2";
    }

    /**
     * Maps each wrapper's record to an OnlineEpisode for offline playback, carrying ids, episode
     * number, local file, download id and posters. The fallback category is written back into the
     * record itself. Media style is 0 when the category is still empty, and otherwise comes from
     * Player.mapVideoType.
     */
    public List<OnlineEpisode> transformToOnlineEpisode(List<MineEntityWrapper> data, String category) {
        List<OnlineEpisode> onlineEpisodeList = new ArrayList<>();
        if (data == null || data.size() < 0) {
            return onlineEpisodeList;
        }
        for (MineEntityWrapper mineEntityWrapper : data) {
            // Every wrapper passed in must hold an ActionRecord, since the data is cast without a
            // check.
            OfflineDataModule.ActionRecord actionRecord = (OfflineDataModule.ActionRecord) mineEntityWrapper.getData();
            OnlineEpisode onlineEpisode = new OnlineEpisode();
            onlineEpisode.setCi(actionRecord.getEpisode());
            onlineEpisode.setName(actionRecord.sub_title);
            onlineEpisode.setId(actionRecord.vid);
            onlineEpisode.setGroupMediaId(actionRecord.eid);
            onlineEpisode.setOfflineFlag(true);
            onlineEpisode.setDate(actionRecord.date);
            onlineEpisode.setOfflineFileName(actionRecord.local_path);
            onlineEpisode.setOfflineDownloadId(actionRecord.vendor_download_id);
            onlineEpisode.setOfflineTaskVidJson(actionRecord.download_url);
            if (TxtUtils.isEmpty(actionRecord.category)){
                actionRecord.category = category;
            }
            onlineEpisode.setVideoOrientation(actionRecord.videoOrientation);
            int videoType = TxtUtils.isEmpty(actionRecord.category) ? 0 : Player.mapVideoType(actionRecord.category);
            onlineEpisode.setMediaStyle(videoType);
            onlineEpisode.setPosterImage(actionRecord.poster);
            onlineEpisode.setImageUrl(actionRecord.ep_poster);
            // The plugin id is vendor_name when present and cp otherwise, while the cps list
            // always holds just cp.
            if (TextUtils.isEmpty(actionRecord.vendor_name)) {
                onlineEpisode.setPluginId(actionRecord.cp);
            } else {
                onlineEpisode.setPluginId(actionRecord.vendor_name);
            }
            List<String> cpList = new ArrayList<>();
            cpList.add(actionRecord.cp);
            onlineEpisode.setCps(cpList);
            onlineEpisodeList.add(onlineEpisode);
        }
        return onlineEpisodeList;
    }


}
