/*
 * Builds a personal page as a single list of menu rows and keeps their counts and server-supplied
 * entries up to date. initFindViews builds the master row list and the adapter. Each onResume
 * shows the rows at once, starts a background task that fills in counts, and requests extra rows
 * from a URL carried in the "link" argument. The rows shared by these paths are the MyVideoItem
 * objects in mMyVideoItems, with isRefreshing allowing one count task at a time. Clicks are routed
 * by each row's tag to a link host or to the row's own target.
 */
package com.pritenor.video.feature.mine.unline;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.feature.feed.FeedData;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.mine.MineEntity;
import com.pritenor.video.feature.mine.MyVideoItem;
import com.pritenor.video.feature.mine.ui.UIMineItem;
import com.pritenor.video.feature.mine.ui.UIMineListItem;
import com.pritenor.video.framework.unline.OnlineServerStatisticsUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.videoplayer.ui.widget.BaseGroupAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UnlineMineFragment extends CoreFragment {

    private ScrollView vSvContainer;
    private ListView mListView;

    /**
     * Row tags read by mListener to pick the link to open; rows built from the server feed use
     * TAG_FEED_ITEM, which matches no switch case and opens the row's target instead.
     */
    public static final int TAG_LOCAL_MEDIA = 0;
    public static final int TAG_MY_FAVORITE = 1;
    public static final int TAG_MY_OFFLINE = 2;
    public static final int TAG_PLAY_HIS = 3;
    public static final int TAG_ADDON = 5;
    public static final int TAG_SETTING = 6;
    public static final int TAG_VIP = 7;

    public static final int TAG_FROM_BACKEND = 8;
    public static final int TAG_FEED_ITEM = 9;

    private MyVideoItem mLocalMediaItem;
    private MyVideoItem mMyFavoriteItem;
    private MyVideoItem mMyOfflineItem;
    private MyVideoItem mPlayHistoryItem;
    private MyVideoItem mSettingItem;
    private MyVideoItem mVipCenterItem;

    /**
     * Rows given to the adapter, rebuilt from mMyVideoItems on every refresh; both lists hold the
     * same item objects, so counts written by the background task show in the adapter.
     */
    private List<MyVideoItem> mVideoItems = new LinkedList<>();
    /**
     * Master row list: the built-in rows from initMyVideoItems plus the feed rows merged in by
     * mergeMineList.
     */
    private List<MyVideoItem> mMyVideoItems = new LinkedList<>();
    private TextView vOpenLocalVideo, vSearch;
    private MyVideoAdapter mAdapter;
    /**
     * Set before a RefreshAsyncTask starts and cleared in its onPostExecute, so calls to
     * refreshListView during a run start no second task.
     */
    private boolean isRefreshing = false;
    private List<FeedRowEntity> mMineFeedList = new ArrayList<>();

    /**
     * These layout types double as adapter view types, so they must stay 0 and 1 to match
     * getViewTypeCount returning 2.
     */
    private final static int UI_MINE_LIST_ITEM = 0;
    private final static int UI_MINE_ITEM = 1;
    private final static int ITEM_COUNT = 2;
    private FeedData mData;

    @Override
    public void onPause() {
        super.onPause();
        UIStatistics.atPageEnd(getActivity(), "个人中心V2Fragment(本地模式)");
    }

    @Override
    public void initFindViews() {
        // The rows are built before the adapter exists; the adapter gets them only when
        // refreshListView runs from onResume.
        initMyVideoItems();
        initListView();
        vOpenLocalVideo = (TextView) findViewById(R.id.v_head_open_local_video);
        vSearch = (TextView) findViewById(R.id.v_search);
        // The search entry is hidden when the build flag is set, the same flag that drops the
        // offline, favorite and setting rows.
        if (AppConfig.IS_CMCC_BUILD) {
            vSearch.setVisibility(View.GONE);
        } else {
            vSearch.setVisibility(View.VISIBLE);
        }
        vSvContainer = (ScrollView) findViewById(R.id.v_sv_container);
        // Puts the scroll container back at the top each time the views are set up.
        vSvContainer.smoothScrollTo(0, 0);
    }

    private LinkEntity mLinkEntity;

    /**
     * Each missing step (no arguments, empty link, unparsable link, empty "url" param) returns
     * with no request, and any feed rows from an earlier run stay in the list.
     */
    private void runMineList() {
        if (mData == null) {
            // Created once, on the first run, and kept across later resumes.
            mData = new FeedData(getContext(), this, null);
        }
        String mLink = null;
        if (getArguments() != null) {
            mLink = getArguments().getString("link");
        }
        if (TxtUtils.isEmpty(mLink))
            return;

        mLinkEntity = CEntitys.getLinkEntity(mLink);
        if (mLinkEntity == null)
            return;

        String mUrl = mLinkEntity.getParams("url");
        if (TxtUtils.isEmpty(mUrl))
            return;

        Call<MineEntity> mCall = VideoApi.get().getMineItemListFromUrl(mUrl);
        // Ties the request to the activity lifecycle through CallLifecycleManager, so its callback
        // is meant to run only while the activity is alive.
        CallLifecycleManager.attachActivityLifecycle(mContext, mCall);
        mCall.enqueue(new HttpCallback<MineEntity>() {
            @Override
            protected void onSuccess(Call<MineEntity> call, Response<MineEntity> response) {
                // The instanceof test is also false for a null body, so an empty response changes
                // nothing and does not even refresh the list.
                if (response.body() instanceof MineEntity) {
                    mMineFeedList = response.body().getList();
                    mergeMineList();
                    refreshListView();
                }
            }

            @Override
            protected void onFail(Call<MineEntity> call, HttpException e) {
                // On failure the list is only redrawn, and the feed rows from the last success are
                // kept.
                refreshListView();
            }
        });
    }

    /**
     * Removes the old feed rows first so that repeated resumes do not stack duplicates. The loop
     * runs backward because removing at i only shifts later positions, which have already been
     * visited.
     */
    private void mergeMineList() {
        for (int i = mMyVideoItems.size() - 1; i >= 0; i--) {
            if (mMyVideoItems.get(i).tag == TAG_FEED_ITEM) {
                mMyVideoItems.remove(i);
            }
        }
        // Each row uses only its first card, so every row needs at least one card. Its index is
        // used as an insert position in the current list, and LinkedList.add throws unless 0 <=
        // index <= size. Example: base rows history, offline, favorite, local, setting (size 5); a
        // row with index 2 goes in at position 2 and pushes favorite to 3.
        for(FeedRowEntity entity : mMineFeedList){
            MyVideoItem mItem = new MyVideoItem();
            TinyCardEntity data = entity.getList().get(0);
            mItem.itemName = data.getTitle();
            mItem.itemIconUrl = data.getImageUrl();
            mItem.index = entity.getIndex();
            mItem.setTarget(data.getTarget());
            mItem.layoutType = UI_MINE_ITEM;
            mItem.tag = TAG_FEED_ITEM;
            mMyVideoItems.add(mItem.index, mItem);
        }
    }

    /**
     * Turns a count into a plain decimal string, so 12 becomes "12"; all count rows use it.
     */
    private String getCountDesc(int count) {
        return String.valueOf(count);
    }

    /**
     * Called only from initFindViews, so the base rows are fixed for the life of the view. Without
     * the flag the order is history, offline, favorite, local, setting (5 rows); with it only
     * history and local (2 rows). The row fields for skipped rows stay null, which
     * refreshMyVideoItems checks.
     */
    private void initMyVideoItems() {
        mMyVideoItems.clear();
        // 播放记录
        mPlayHistoryItem = new MyVideoItem();
        mPlayHistoryItem.itemName = mContext.getResources().getString(R.string.v_play_history);
        mPlayHistoryItem.itemIconResId = R.drawable.ic_mine_video_history;
        // Counts start at "0" until the background task replaces them.
        mPlayHistoryItem.mDesc = getCountDesc(0);
        mPlayHistoryItem.layoutType = UI_MINE_ITEM;
        mPlayHistoryItem.tag = TAG_PLAY_HIS;
        mMyVideoItems.add(mPlayHistoryItem);
        if (!AppConfig.IS_CMCC_BUILD) {
            // 我的离线
            mMyOfflineItem = new MyVideoItem();
            mMyOfflineItem.itemName = mContext.getResources().getString(R.string.v_my_offline);
            mMyOfflineItem.itemIconResId = R.drawable.ic_mine_video_offline;
            mMyOfflineItem.mDesc = getCountDesc(0);
            mMyOfflineItem.layoutType = UI_MINE_ITEM;
            mMyOfflineItem.tag = TAG_MY_OFFLINE;
            mMyVideoItems.add(mMyOfflineItem);

            // 我的收藏
            mMyFavoriteItem = new MyVideoItem();
            mMyFavoriteItem.itemName = mContext.getResources().getString(R.string.v_my_favorite);
            mMyFavoriteItem.itemIconResId = R.drawable.ic_mine_favorite;
            mMyFavoriteItem.tag = TAG_MY_FAVORITE;
            mMyFavoriteItem.mDesc = getCountDesc(0);
            mMyFavoriteItem.layoutType = UI_MINE_ITEM;
            mMyVideoItems.add(mMyFavoriteItem);
        }

        // 本地影音
        mLocalMediaItem = new MyVideoItem();
        mLocalMediaItem.itemName = mContext.getResources().getString(R.string.v_local_video);
        mLocalMediaItem.itemIconResId = R.drawable.ic_mine_vidoe_local;
        mLocalMediaItem.tag = TAG_LOCAL_MEDIA;
        mLocalMediaItem.mDesc = getCountDesc(0);
        mLocalMediaItem.layoutType = UI_MINE_ITEM;
        mMyVideoItems.add(mLocalMediaItem);

        if (!AppConfig.IS_CMCC_BUILD) {
            // 系统设置
            mSettingItem = new MyVideoItem();
            mSettingItem.itemName = mContext.getResources().getString(R.string.v_setting);
            mSettingItem.itemIconResId = R.drawable.ic_mine_setting;
            mSettingItem.tag = TAG_SETTING;
            // The settings row shows a fixed text, not a count, and refreshMyVideoItems leaves it
            // alone.
            mSettingItem.mDesc = getString(R.string.v_system_setting);
            mSettingItem.layoutType = UI_MINE_ITEM;
            mMyVideoItems.add(mSettingItem);
        }

    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.my_video_list);
        mAdapter = new MyVideoAdapter(mContext);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListView();
        runMineList();
        UIStatistics.atPageResume(getActivity(), "个人中心V2Fragment(本地模式)");
    }

    /**
     * The adapter gets the current rows at once, so new feed rows appear before their counts are
     * loaded. The count task starts only while the fragment is attached and none is already
     * running.
     */
    private void refreshListView() {
        mVideoItems.clear();
        mVideoItems.addAll(mMyVideoItems);
        mAdapter.setGroup(mVideoItems);
        if (!isAdded()) {
            return;
        }
        if (!isRefreshing) {
            isRefreshing = true;
            // Runs on the thread pool executor so it does not wait behind other AsyncTasks on the
            // default serial executor.
            new RefreshAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs on a background thread from RefreshAsyncTask and only writes mDesc on the shared row
     * objects; the adapter is told to redraw afterward in onPostExecute.
     */
    private void refreshMyVideoItems() {
        if (mLocalMediaItem != null) {
            mLocalMediaItem.mDesc = loadMediaVideoCount();
        }

        if (mPlayHistoryItem != null) {
            mPlayHistoryItem.mDesc =
                    getCountDesc(PlayHistoryManager.getInstance(mContext).getHistoryCount());
        }

        if (mMyOfflineItem != null) {
            mMyOfflineItem.mDesc = getCountDesc(loadMyOfflineTaskCount());
        }

        if (mMyFavoriteItem != null) {
            // Favorites are counted for the account name when logged in to the server, and
            // otherwise for the value DeviceUtils.getImeiMd5 derives from the device id.
            int favoriteCount = DataBaseORM.getInstance(getActivity()).getFavoritesCount(
                    UserManager.getInstance().isLoginServer() ? UserManager.getInstance()
                            .getAccountName(mContext) : DeviceUtils.getImeiMd5(DeviceUtils
                            .getImeiId(getActivity())));

            mMyFavoriteItem.mDesc = getCountDesc(favoriteCount);
        }

    }

    /**
     * Holds the fragment through a WeakReference so a pending task does not keep a destroyed
     * fragment reachable.
     */
    static private class RefreshAsyncTask extends AsyncTask<Object, Object, Object> {
        WeakReference<UnlineMineFragment> mFragmentRef;

        public RefreshAsyncTask(UnlineMineFragment mineFragment) {
            mFragmentRef = new WeakReference<UnlineMineFragment>(mineFragment);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            try {
                UnlineMineFragment fragment = mFragmentRef.get();
                // Skips the work once the fragment is gone or detached. Any exception from the
                // queries is printed and swallowed, and onPostExecute still runs and clears the
                // flag.
                if (fragment != null && fragment.getActivity() != null) {
                    fragment.refreshMyVideoItems();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            UnlineMineFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                // Passing the same list again makes the adapter redraw with the descriptions just
                // loaded.
                fragment.mAdapter.setGroup(fragment.mVideoItems);
                fragment.isRefreshing = false;
            }
        }
    }

    /**
     * Only _ID is projected because only the row count is used.
     */
    private String loadMediaVideoCount() {
        String[] projection = {
            MediaStore.Video.VideoColumns._ID
        };
        //只查询大于100字节的视频，过滤掉无效损坏文件
        String selection = MediaStore.Video.VideoColumns.SIZE + " > 100";
        Cursor c = null;
        int count = 0;
        // Any query error, or a detached fragment, leaves count at 0, so the row shows "0".
        try {
            if(getActivity() != null){
                c = getActivity().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                if (c != null) {
                    count = c.getCount();
                    c.close();
                }
            }
        } catch (Exception e){
        }

        return getCountDesc(count);
    }

    private int loadMyOfflineTaskCount() {
        List<OfflineDataModule.ActionRecord> list =
                MVDownloadManager.getInstance(getActivity()).getAllTask(getActivity());
        // A null task list counts as 0.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public void initViewsEvent() {
        // The header button opens the same local video link as the local media row.
        vOpenLocalVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String linkString =
                        VEntitys.createLinkHost("local_video");
                VUtils.getInstance().openLink(getActivity(), linkString, null, null, null, 0);
            }
        });

        vSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Search first asks for confirmation. On confirm it turns the online service on,
                // records the switch, opens the Search page and closes the dialog.
                CoreDialogUtils.showOnlineService(getActivity(),
                    CoreDialogUtils.DialogOnlineService.OPEN_ONLINESERVICE,
                    null, R.string.comfirm_open,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            SettingsSwitcherUtils.setOnlineServerOn(getActivity(), true);
                            OnlineServerStatisticsUtils.switchStateInInnernal("search_bar_beclicked", true);
                            CUtils.getInstance().openHostLink(mContext, "Search", null, null, 0);
                            CoreDialogUtils.dismiss(mContext);
                        }
                    });
            }
        });

    }

    @Override
    public String getPageName() {
        return "我的页面V2";
    }

    /**
     * Builds one of two row views per position, chosen by the item's layoutType. Every view gets
     * the shared mListener once, when it is created, and the listener reads the item from the view
     * at click time, so recycled views dispatch for their current row.
     */
    public class MyVideoAdapter extends BaseGroupAdapter<MyVideoItem> {

        private Context mContext;

        public MyVideoAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            return mGroup.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView only hands back a convertView made for the same view type, so the cast in
            // each case matches the view built for that type.
            int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case UI_MINE_LIST_ITEM: {
                    ViewHolder holder;
                    if (convertView == null) {
                        convertView = new UIMineListItem(mContext);
                        holder = new ViewHolder();
                        holder.myVideoView = convertView;
                        holder.myVideoView.setOnClickListener(mListener);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    ((UIMineListItem) holder.myVideoView).setItem(mGroup.get(position));
                    break;
                }
                case UI_MINE_ITEM: {
                    ViewHolder holder;
                    if (convertView == null) {
                        convertView = new UIMineItem(mContext);
                        holder = new ViewHolder();
                        holder.myVideoView = convertView;
                        holder.myVideoView.setOnClickListener(mListener);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    ((UIMineItem) holder.myVideoView).setItem(mGroup.get(position));
                    break;
                }
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The value must be 0 or 1, below getViewTypeCount, or ListView recycling fails.
            return mGroup.get(position).layoutType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private class ViewHolder {
            View myVideoView;
        }
    }

    @Override
    public int setLayoutResId() {
        return R.layout.ui_unline_fragment_mine;
    }

    @Override
    public void onUIRefresh(String name, int reqid, Object obj) {

    }


    /**
     * The tag picks a fixed link host. Only a UIMineItem row carries a target, and any non-null
     * target is opened after the switch, which is how feed rows open their page.
     */
    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag;
            String linkString;
            String target = null;
            if (v instanceof UIMineItem) {
                UIMineItem item = (UIMineItem) v;
                tag = item.getItem().tag;
                target = item.getItem().getTarget();
            } else {
                // Any clicked view that is not a UIMineItem is treated as a UIMineListItem.
                UIMineListItem item = (UIMineListItem) v;
                tag = item.getItem().tag;
            }
            switch (tag) {
                case TAG_LOCAL_MEDIA: {
                    linkString =
                            VEntitys.createLinkHost("local_video");
                    VUtils.getInstance().openLink(getActivity(), linkString, null, null, null, 0);
                    break;
                }
                case TAG_MY_FAVORITE: {
                    linkString =
                            VEntitys.createLinkHost("Favor");
                    VUtils.getInstance().openLink(getActivity(), linkString, null, null, null, 0);
                    break;
                }
                case TAG_MY_OFFLINE: {
                    linkString =
                            VEntitys.createLinkHost("Offline");
                    VUtils.getInstance().openLink(getActivity(), linkString, null, null, null, 0);
                    break;
                }
                case TAG_PLAY_HIS: {
                    linkString =
                            VEntitys.createLinkHost("History");
                    VUtils.getInstance().openLink(getActivity(), linkString, null, null, null, 0);
                    break;
                }

                case TAG_SETTING: {
                    linkString =
                            VEntitys.createLinkHost("Setting");
                    VUtils.getInstance().openLink(getActivity(), linkString, null, null, null, 0);
                    break;
                }
                case TAG_VIP: {
                    linkString =
                            VEntitys.createLinkHost("VipCenter");
                    VUtils.getInstance().openLink(getActivity(), linkString, null, null, null, 0);
                    break;
                }
            }
            if (target != null) {
                VUtils.getInstance().openLink(getActivity(), target, null, null, null, 0);
            }
        }
    };

    @Override
    public void runAction(String name, int reqid, Object obj) {

    }

    @Override
    public void initViewsValue() {

    }


}
