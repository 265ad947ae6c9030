/*
 * Builds the personal-center page: a header with the user's identity, then a list of built-in
 * entries (history, offline, favorites, local media, optional VIP, share device, settings) merged
 * with entries from a server feed. Entries live in static lists shared by every instance and the
 * resume counter mCount, so a later resume rebuilds only the history and offline entries in place.
 * On resume the built-in list is refreshed, offline tasks load on the UI handler, and the feed is
 * requested once or while it is empty. Each refresh copies the shared list into mVideoItems and
 * hands that copy to MyVideoAdapter. Clicks and scroll stops record show statistics or open links
 * by item tag or target.
 */
package com.pritenor.video.feature.mine;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.statistics.UIStatistics;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.ext.CoreAppCompatActivity;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.feature.feed.FeedData;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.ui.UIMineItem;
import com.pritenor.video.feature.mine.ui.UIMineListItem;
import com.pritenor.video.feature.mine.ui.UIUserHeadView;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineDataModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The list holds one optional header (VIP portrait container or UIUserHeadView) followed by
 * MyVideoAdapter rows, so list positions are shifted by the header count wherever rows are mapped
 * back to items.
 */
public class MineFragmentOld extends CoreFragment {
    /**
     * Row layout types; getItemViewType returns an item's layoutType, so every item must carry 0
     * or 1, below this count.
     */
    private static final int UI_ITEM_TYPE_COUNT = 2;
    private static final int UI_MINE_ITEM = 0;
    private static final int UI_MINE_LIST_ITEM = 1;

    /**
     * Value of arg1 that onUIRefresh treats as a request to push mMyVideoItems into the adapter.
     */
    private static final int ACTION_REFRESH = 1;
    private static final long DELAYMILLIS = 500;
    /**
     * Tags choose the click action in mListener; tags without a case there, such as the feed tag,
     * fall to the default branch and rely on the item's target instead.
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
    public static final int TAG_SHARE_DEVICE = 10;

    /**
     * Incremented on every onResume of any instance for the life of the process; a value of 1 or
     * less means the shared list must be built from scratch.
     */
    private static int mCount;

    private ListView mListView;
    private MyVideoAdapter mAdapter;
    private List<MyVideoItem> mVideoItems = new LinkedList<MyVideoItem>();
    /**
     * Shared master list of rows; built-in entries and merged feed entries sit here together, and
     * mVideoItems is only a copy handed to the adapter.
     */
    private static List<MyVideoItem> mMyVideoItems = new LinkedList<MyVideoItem>();
    private UIUserHeadView mUserHeadView;
    private ArrayList<OfflineDataModule.ActionRecord> mPlayOfflineEntryList = new ArrayList<>();
    private ArrayList<MineEntityWrapper> mOfflineEntryWrapList = new ArrayList<>();

    private static MyVideoItem mMyFavoriteItem;
    private static MyVideoItem mPlayHistoryItem;
    private static MyVideoItem mMyOfflineItem;
    private static MyVideoItem mLocalMediaItem;
    private static MyVideoItem mSettingItem;
    private static MyVideoItem mVipCenterItem;
    private static MyVideoItem mShareDeviceItem;

    private LinearLayout mHeadContainer = null;
    private boolean mVipHeadViewExist = false;
    private boolean useVipHeadView = false;
    private View mVipHeaderView;

    private FeedData mData;
    /**
     * Feed-derived rows from the last successful request; kept so they can be removed from
     * mMyVideoItems before a newer response is merged in.
     */
    private static List<MyVideoItem> mNetFeedList = new ArrayList<MyVideoItem>();
    private LinkEntity mLinkEntity;


    /**
     * Fills the non-VIP header with the fetched user info, or resets it with null when the fetch
     * fails.
     */
    private UserManager.OnGetUserInfoCallback mOnGetUserInfoCallback = new UserManager.OnGetUserInfoCallback() {

        @Override
        public void onSuccess(UserInfo userInfo) {
            mUserHeadView.setUserInfo(userInfo);
        }

        @Override
        public void onFail() {
            mUserHeadView.setUserInfo(null);
        }
    };

    @Override
    public int setLayoutResId() {
        return R.layout.ui_fragment_mine;
    }

    /**
     * The header must be built first because initListView reads useVipHeadView and the chosen
     * header view when it adds the list header.
     */
    @Override
    public void initFindViews() {
        initHeadView();
        initListView();
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(mContext, true);
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void runAction(String action, int arg1, Object arg2) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof CoreAppCompatActivity){
            ((CoreAppCompatActivity) getActivity()).getStatusBar().setStatusBarBgColor(R.color.c_white, null, 0);
        }
    }

    /**
     * Reads the "link" argument, takes its "url" parameter and requests feed rows from it; without
     * the argument, link or url nothing is requested and the list keeps its built-in entries.
     */
    private void runMineList(){
        if(mData == null){
            mData = new FeedData(getContext(), this, null);
        }

        String data = null;
        if(getArguments() != null){
            data = getArguments().getString("link");
        }
        if(TxtUtils.isEmpty(data)){
            return;
        }

        mLinkEntity = CEntitys.getLinkEntity(data);
        if(mLinkEntity != null) {
            String url = mLinkEntity.getParams("url");
            if (!TxtUtils.isEmpty(url)) {
                Call<MineEntity> call = VideoApi.get().getMineItemListFromUrl(url);
                // Ties the request to the activity lifecycle through CallLifecycleManager.
                CallLifecycleManager.attachActivityLifecycle(mContext, call);
                call.enqueue(new HttpCallback<MineEntity>() {

                    @Override
                    protected void onSuccess(Call<MineEntity> call, Response<MineEntity> response) {
                        // On success, old feed rows are removed from the shared list before the
                        // new ones are converted and merged, so repeated responses do not stack;
                        // refreshListView(true) then also reports show statistics. A failed
                        // request leaves the list unchanged.
                        if (response.body() instanceof MineEntity) {
                            List<FeedRowEntity> entities = response.body().getList();
                            mMyVideoItems.removeAll(mNetFeedList);
                            mNetFeedList.clear();
                            convertRowList(entities);
                            mergeMineList();
                            refreshListView(true);
                        }
                    }

                    @Override
                    protected void onFail(Call<MineEntity> call, HttpException error) {

                    }
                });
            }
        }
    }


    /**
     * Turns each feed row into one list entry taken from its first card only; rows with no cards
     * are skipped. The row's index is kept so mergeMineList can place the entry.
     */
    private void convertRowList(List<FeedRowEntity> rowList){
        for (FeedRowEntity rowEntity : rowList){
            if (rowEntity.getList().size() > 0){
                MyVideoItem item = new MyVideoItem();
                TinyCardEntity cardItem = rowEntity.getList().get(0);
                item.itemName = cardItem.getTitle();
                item.itemIconUrl = cardItem.getImageUrl();
                item.index = rowEntity.getIndex();
                item.setTarget(cardItem.getTarget());
                item.mDesc = cardItem.getSubTitle();
                item.itemPressIconUrl = cardItem.getImageUrl1();
                item.targetAddition = cardItem.getTargetAddition();
                item.layoutType = UI_MINE_ITEM;
                item.tag = TAG_FEED_ITEM;
                mNetFeedList.add(item);
            }
        }
    }

    /**
     * Inserts each feed entry into the shared list at its index, but only when its target is a
     * usable Linker or h5internal link; others are logged and dropped. Example with 7 rows
     * present: index 10 appends at the end (position 7), index 0 or -2 goes to the front, index 3
     * goes to position 3 and shifts the old fourth row down. Each insert grows the list, so later
     * indexes are measured against the larger size.
     */
    private void mergeMineList(){
        if (mNetFeedList.size() >0){
            for (MyVideoItem item : mNetFeedList){
                if (isLinkerTargetAvaialbe(getActivity(), item.getTarget())
                        || isH5InternalTargetAvaiable(getActivity(), item.getTarget())){
                    if (item.index >= mMyVideoItems.size()){
                        mMyVideoItems.add(item);
                    } else if (item.index <= 0){
                        mMyVideoItems.add(0, item);
                    }else{
                        mMyVideoItems.add(item.index, item);
                    }
                } else {
                    LogUtils.d("Not available of : " + (item.getTarget() == null ? "null" : item.getTarget()));
                }
            }
        }
    }

    /**
     * A target counts as usable only when its host is exactly "Linker" (case-sensitive) and either
     * an installed app supports the given package_name/deeplink pair or a non-empty link_url
     * fallback is present. A null context or empty target gives false.
     */
    public boolean isLinkerTargetAvaialbe(Context context, String target){
        if (context == null || TextUtils.isEmpty(target)) return false;
        LinkEntity linkEntity = new LinkEntity(target);
        if (!"Linker".equals(linkEntity.getHost())) return false;

        if (AppUtils.haveAppSupportDeepLink(context, linkEntity.getParams("package_name"), linkEntity.getParams("deeplink"))){
            return true;
        } else {
            String linkUrl = linkEntity.getParams("link_url");
            if (!TextUtils.isEmpty(linkUrl)){
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True only for a non-empty target whose host is exactly "h5internal", with a non-null
     * context; no other parameter is checked.
     */
    public boolean isH5InternalTargetAvaiable(Context context, String target){
        if (context == null || TextUtils.isEmpty(target)) return false;
        LinkEntity linkEntity = new LinkEntity(target);
        if (!"h5internal".equals(linkEntity.getHost())) return false;
        return true;
    }

    /**
     * Tries to build the system VIP portrait header by reflection; any exception, such as the
     * class not existing, leaves mVipHeadViewExist false and selects the UIUserHeadView fallback
     * instead.
     */
    private void initHeadView() {
        try {
            Class clazz = Class.forName("miui.vip.VipPortraitView");
            Constructor constructor = clazz.getDeclaredConstructor(
                    new Class[]{Context.class});
            final View headView = (View) constructor.newInstance(new Object[]{
                    getActivity()});
            headView.setBackgroundResource(R.color.c_white);
            headView.setOnClickListener(mOnAvatarClickListener);
            // showBanner(false) is invoked on the portrait view; getDeclaredMethod throws rather
            // than returning null when the method is absent, which lands in the catch.
            Method method = clazz.getDeclaredMethod("showBanner", new Class[]{boolean.class});
            if (method != null) {
                method.setAccessible(true);
                method.invoke(headView, new Object[]{false});
            }

            // The container uses AbsListView.LayoutParams because it is added to the ListView as a
            // header, while its children use LinearLayout params.
            mHeadContainer = new LinearLayout(getActivity());
            mHeadContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            mHeadContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mHeadContainer.addView(headView, params);

            // Blank spacer of size_30 height placed under the portrait view inside the header
            // container.
            View topView = new View(getActivity());
            LinearLayout.LayoutParams paramsTopView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.size_30));
            mHeadContainer.addView(topView, paramsTopView);

            mVipHeadViewExist = true;
        } catch (Exception e) {
            mVipHeadViewExist = false;
            e.printStackTrace();
        }
        // The VIP header is used only when both the system-signature check passes and the
        // reflective build succeeded; otherwise a plain user header with padding and a white
        // background is created and shown with no user until info arrives.
        if (MiuiUtils.isMIUISystemSignature(mContext) && mVipHeadViewExist) {
            mVipHeaderView = mHeadContainer;
            useVipHeadView = true;
        } else {
            mUserHeadView = new UIUserHeadView(getActivity());
            mUserHeadView.setPadding(0, getResources().getDimensionPixelOffset(
                            R.dimen.my_video_list_margin_top), 0,
                    getResources().getDimensionPixelSize(R.dimen.my_video_avatar_padding_bottom));
            mUserHeadView.setBackgroundColor(getResources().getColor(R.color.c_white));
            mUserHeadView.setUserInfo(null);
        }
    }

    /**
     * 获取条目数字
     */
    private String getCountDesc(int count){
        return String.valueOf(count);
    }

    /**
     * On the first resume (mCount 1) the shared list is cleared and rebuilt: history, offline,
     * favorite, local media, VIP center when allowed, share device, settings, giving 6 or 7 rows.
     * On later resumes only the history and offline rows are replaced at their current positions,
     * so merged feed rows keep their places.
     */
    private void initMyVideoItems() {
        if (mCount <= 1) {
            mMyVideoItems.clear();
            mPlayHistoryItem = new MyVideoItem();
            mPlayHistoryItem.itemName = mContext.getResources().getString(
                    R.string.v_play_history);
            mPlayHistoryItem.itemIconResId = R.drawable.ic_mine_video_history;
            mPlayHistoryItem.mDesc = getCountDesc(0);
            mPlayHistoryItem.layoutType = UI_MINE_LIST_ITEM;
            mPlayHistoryItem.tag = TAG_PLAY_HIS;
            mMyVideoItems.add(mPlayHistoryItem);

            mMyOfflineItem = new MyVideoItem();
            mMyOfflineItem.itemName = mContext.getResources().getString(
                    R.string.v_my_offline);
            mMyOfflineItem.itemIconResId = R.drawable.ic_mine_video_offline;
            mMyOfflineItem.mDesc = getCountDesc(0);
            mMyOfflineItem.layoutType = UI_MINE_LIST_ITEM;
            mMyOfflineItem.tag = TAG_MY_OFFLINE;
            mMyVideoItems.add(mMyOfflineItem);

            mMyFavoriteItem = new MyVideoItem();
            mMyFavoriteItem.itemName = mContext.getResources().getString(
                    R.string.v_my_favorite);
            mMyFavoriteItem.itemIconResId = R.drawable.ic_mine_favorite;
            mMyFavoriteItem.tag = TAG_MY_FAVORITE;
            mMyFavoriteItem.mDesc = getCountDesc(0);
            mMyFavoriteItem.layoutType = UI_MINE_ITEM;
            mMyVideoItems.add(mMyFavoriteItem);

            mLocalMediaItem = new MyVideoItem();
            mLocalMediaItem.itemName = mContext.getResources().getString(
                    R.string.v_local_video);
            mLocalMediaItem.itemIconResId = R.drawable.ic_mine_vidoe_local;
            mLocalMediaItem.tag = TAG_LOCAL_MEDIA;
            mLocalMediaItem.mDesc = getCountDesc(0);
            mLocalMediaItem.layoutType = UI_MINE_ITEM;
            mMyVideoItems.add(mLocalMediaItem);

            // The VIP row needs online features enabled and a non-empty system version that is not
            // "V5" (compared ignoring case).
            AppConfig appConfig = SingletonManager.get(AppConfig.class);
            if (appConfig.isOnlineEnabled() && !TextUtils.isEmpty(MiuiUtils.getMIUIVersion()) && !"V5".equalsIgnoreCase(MiuiUtils.getMIUIVersion())) {
                mVipCenterItem = new MyVideoItem();
                mVipCenterItem.itemName = mContext.getResources().getString(R.string.v_clubber);
                mVipCenterItem.itemIconResId = R.drawable.ic_mine_vip;
                mVipCenterItem.mDesc = mContext.getResources().getString(R.string.v_clubber_center);
                mVipCenterItem.tag = TAG_VIP;
                mVipCenterItem.layoutType = UI_MINE_ITEM;
                mMyVideoItems.add(mVipCenterItem);
            }

            mShareDeviceItem = new MyVideoItem();
            mShareDeviceItem.itemName = mContext.getResources().getString(R.string.v_share_device);
            mShareDeviceItem.itemIconResId = R.drawable.icon_my_video_share_device;
            mShareDeviceItem.tag = TAG_SHARE_DEVICE;
            mShareDeviceItem.layoutType = UI_MINE_ITEM;
            mMyVideoItems.add(mShareDeviceItem);

            mSettingItem = new MyVideoItem();
            mSettingItem.itemName = mContext.getResources().getString(R.string.v_setting);
            mSettingItem.itemIconResId = R.drawable.ic_mine_setting;
            mSettingItem.tag = TAG_SETTING;
            mSettingItem.mDesc = getString(R.string.v_system_setting);
            mSettingItem.layoutType = UI_MINE_ITEM;
            mMyVideoItems.add(mSettingItem);

        } else {
            // Positions are captured before removal so the new rows go back in the same slots;
            // e.g. history at 0 and offline at 1: both removed, history re-added at 0, then
            // offline at 1.
            int playHisIdx = mMyVideoItems.indexOf(mPlayHistoryItem);
            int offlineIdx = mMyVideoItems.indexOf(mMyOfflineItem);
            mMyVideoItems.remove(mPlayHistoryItem);
            mMyVideoItems.remove(mMyOfflineItem);
            mListView.setAdapter(mAdapter);
            mPlayHistoryItem = new MyVideoItem();
            mPlayHistoryItem.itemName = mContext.getResources().getString(
                    R.string.v_play_history);
            mPlayHistoryItem.itemIconResId = R.drawable.ic_mine_video_history;
            mPlayHistoryItem.mDesc = getCountDesc(0);
            mPlayHistoryItem.layoutType = UI_MINE_LIST_ITEM;
            mPlayHistoryItem.tag = TAG_PLAY_HIS;
            mMyVideoItems.add(playHisIdx, mPlayHistoryItem);

            mMyOfflineItem = new MyVideoItem();
            mMyOfflineItem.itemName = mContext.getResources().getString(
                    R.string.v_my_offline);
            mMyOfflineItem.itemIconResId = R.drawable.ic_mine_video_offline;
            mMyOfflineItem.mDesc = getCountDesc(0);
            mMyOfflineItem.layoutType = UI_MINE_LIST_ITEM;
            mMyOfflineItem.tag = TAG_MY_OFFLINE;
            mOfflineEntryWrapList.clear();
            mMyVideoItems.add(offlineIdx, mMyOfflineItem);
        }

        // Loads all offline tasks on the UI handler, wraps each as a MineEntityWrapper, attaches
        // them to the offline row, then posts ACTION_REFRESH so onUIRefresh pushes the updated
        // list into the adapter.
        AsyncTaskUtils.runOnUIHandler(new Runnable() {

            @Override
            public void run() {
                mPlayOfflineEntryList = (ArrayList<OfflineDataModule.ActionRecord>) MVDownloadManager.getInstance(getActivity()).getAllTask(getActivity());
                mOfflineEntryWrapList.clear();
                for (OfflineDataModule.ActionRecord record : mPlayOfflineEntryList) {
                    mOfflineEntryWrapList.add(new MineEntityWrapper(record));
                }
                mMyOfflineItem.entryWrapList.addAll(mOfflineEntryWrapList);
                runUIMessage(ACTION_REFRESH);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        UIStatistics.atPageEnd(getActivity(), "个人中心V2");
    }

    /**
     * Headers are added before setAdapter, so the ListView wraps MyVideoAdapter in a
     * HeaderViewListAdapter; the scroll listener and RefreshAsyncTask rely on that wrapper when
     * casting getAdapter().
     */
    private void initListView() {
        mListView = (ListView)findViewById(R.id.my_video_list);
        mAdapter = new MyVideoAdapter(mContext);
        mListView.setDivider(null);
        //if system supports vip head
        if (useVipHeadView){
            mListView.addHeaderView(mVipHeaderView);
        } else {
            mListView.addHeaderView(mUserHeadView);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(eListener);
    }

    /**
     * mCount is incremented before initMyVideoItems, so the first resume sees 1 and takes the full
     * rebuild. The feed is requested on the first resume, or whenever no feed rows are held.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCount ++;
        mListView.setAdapter(mAdapter);
        refreshUserHead();
        initMyVideoItems();
        refreshListView(false);
        if(mCount <= 1 || mNetFeedList.size() == 0){
            runMineList();
        }
        UIStatistics.atPageResume(getActivity(), "个人中心V2");
    }

    /**
     * With the VIP header nothing is fetched; otherwise user info is refreshed asynchronously into
     * mOnGetUserInfoCallback and the avatar click handler is set again.
     */
    private void refreshUserHead() {
        if (MiuiUtils.isMIUISystemSignature(mContext) && mVipHeadViewExist) {
            mVipHeaderView = mHeadContainer;
        } else {
            UserManager.getInstance().asyncRefreshUserInfo(mOnGetUserInfoCallback);
            mUserHeadView.setOnClickListener(mOnAvatarClickListener);
        }
    }

    /**
     * Carries the fromNet flag from the executor thread to onPostExecute, which runs on the UI
     * thread and there swaps the adapter's contents to mVideoItems.
     */
    private class RefreshAsyncTask extends AsyncTask<Boolean, Void, Void> {
        
        boolean mIsFromNet = false;
        
        @Override
        protected Void doInBackground(Boolean... params) {
            mIsFromNet = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mAdapter.setGroup(mVideoItems);
            // After 150 ms, rows visible after a feed-triggered refresh are reported as shown, the
            // same way the scroll listener reports them when scrolling stops.
            AsyncTaskUtils.runOnUIHandler(new Runnable() {
                
                @Override
                public void run() {
                    if (mIsFromNet && mListView != null){
                        int start = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
                        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mListView.getAdapter();
                        for (int i = 0, j = mListView.getChildCount(); i < j; i++) {
                            MyVideoItem item = (MyVideoItem) headerViewListAdapter.getWrappedAdapter().getItem(start + i);
                            if (item != null){
                                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, item, item.targetAddition);
                            }
                        }
                    }
                }
            }, 150);
            
        }
    }

    /**
     * mVideoItems is refilled even when the fragment is not added, but the adapter update only
     * happens through the task, which is skipped when the fragment is detached.
     */
    private void refreshListView(boolean fromNet) {
        mVideoItems.clear();
        mVideoItems.addAll(mMyVideoItems);
        if (!isAdded()) {
            return;
        }
        new RefreshAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{fromNet});
    }

    /**
     * Counts all offline tasks from MVDownloadManager; a null task list counts as 0.
     */
    private int loadMyOfflineTaskCount() {
        List<OfflineDataModule.ActionRecord> list = MVDownloadManager.getInstance(getActivity()).getAllTask(getActivity());
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * With no account name on record the system login is requested; otherwise the account screen
     * is opened.
     */
    private View.OnClickListener mOnAvatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (TxtUtils.isEmpty(UserManager.getInstance().getAccountName(mContext))) {
                UserManager.getInstance().requestSystemLogin(getActivity(), null);
            } else {
                UserManager.getInstance().startAccountActivity(getActivity());
            }
        }
    };

    /**
     * When scrolling stops, each visible child is mapped to its adapter item and reported as
     * shown. Example with one header: first visible position 2 gives start 1, so child 0 is item 1
     * and child 1 is item 2. With the header on screen, first visible 0 gives start -1;
     * getItem(-1) returns null, so the header row is skipped.
     */
    private final AbsListView.OnScrollListener eListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE){
                if (mListView != null){
                    int start = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
                    HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mListView.getAdapter();
                    for (int i = 0, j = mListView.getChildCount(); i < j; i++) {
                        MyVideoItem item = (MyVideoItem) headerViewListAdapter.getWrappedAdapter().getItem(start + i);
                        if (item != null){
                            StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, item, item.targetAddition);
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Replaces the history and offline rows at their current positions as initMyVideoItems does on
     * later resumes, but loads offline tasks synchronously and adds their wrappers to
     * mOfflineEntryWrapList without clearing it first, then refreshes the list without net
     * statistics.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            int playHisIdx = mMyVideoItems.indexOf(mPlayHistoryItem);
            int offlineIdx = mMyVideoItems.indexOf(mMyOfflineItem);
            mMyVideoItems.remove(mPlayHistoryItem);
            mMyVideoItems.remove(mMyOfflineItem);
            mListView.setAdapter(mAdapter);
            mPlayHistoryItem = new MyVideoItem();
            mPlayHistoryItem.itemName = mContext.getResources().getString(
                    R.string.v_play_history);
            mPlayHistoryItem.itemIconResId = R.drawable.ic_mine_video_history;
            mPlayHistoryItem.mDesc = getCountDesc(0);
            mPlayHistoryItem.layoutType = UI_MINE_LIST_ITEM;
            mPlayHistoryItem.tag = TAG_PLAY_HIS;
            mMyVideoItems.add(playHisIdx, mPlayHistoryItem);

            mMyOfflineItem = new MyVideoItem();
            mMyOfflineItem.itemName = mContext.getResources().getString(
                    R.string.v_my_offline);
            mMyOfflineItem.itemIconResId = R.drawable.ic_mine_video_offline;
            mMyOfflineItem.mDesc = getCountDesc(0);
            mMyOfflineItem.layoutType = UI_MINE_LIST_ITEM;
            mMyOfflineItem.tag = TAG_MY_OFFLINE;

            mPlayOfflineEntryList = (ArrayList<OfflineDataModule.ActionRecord>) MVDownloadManager.getInstance(getActivity()).getAllTask(getActivity());
            for (OfflineDataModule.ActionRecord record : mPlayOfflineEntryList) {
                mOfflineEntryWrapList.add(new MineEntityWrapper(record));
            }
            mMyOfflineItem.entryWrapList.addAll(mOfflineEntryWrapList);
            mMyVideoItems.add(offlineIdx, mMyOfflineItem);

            refreshListView(false);
        }
    };

    /**
     * Adapter over a private copy of the supplied items; changes to the caller's list are seen
     * only after the next setGroup or addGroup.
     */
    public abstract class BaseGroupAdapter<T> extends BaseAdapter {
        protected Context mContext;
        protected List<T> mGroup = new ArrayList<T>();

        public BaseGroupAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mGroup.size();
        }

        /**
         * Out-of-range positions return null rather than throwing; the show-statistics code
         * depends on this when header offsets make a position negative.
         */
        @Override
        public T getItem(int position) {
            if (position < 0 || position >= mGroup.size()) {
                return null;
            }
            return mGroup.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return mGroup.isEmpty();
        }

        public void clear() {
            mGroup.clear();
            notifyDataSetChanged();
        }

        /**
         * Replaces the contents with a copy and always notifies, so a null or empty list clears
         * the rows.
         */
        public void setGroup(List<T> group) {
            mGroup.clear();
            if (group != null && group.size() > 0) {
                mGroup.addAll(group);
            }
            notifyDataSetChanged();
        }

        public void setGroup(T[] group) {
            if (group != null) {
                this.setGroup(Arrays.asList(group));
            } else {
                this.setGroup((List<T>) null);
            }
        }

        /**
         * Appends only non-null elements; a null list changes nothing and sends no notification.
         */
        public void addGroup(List<T> group) {
            if (group != null) {
                for (T item : group) {
                    if (item != null) {
                        mGroup.add(item);
                    }
                }
                notifyDataSetChanged();
            }
        }

        public void addGroup(T[] group) {
            if (group != null) {
                this.addGroup(Arrays.asList(group));
            } else {
                this.addGroup((List<T>) null);
            }
        }
        public void refresh() {
            notifyDataSetChanged();
        }
    }

    /**
     * Shows each item through one of two row views chosen by its layoutType; the click listener is
     * set once when a row view is created, and recycled views only get a new item.
     */
    public class MyVideoAdapter extends BaseGroupAdapter<MyVideoItem> {
        private Context mContext;

        public MyVideoAdapter(Context context) {
            super(context);
            mContext = context;

        }

        @Override
        public int getItemViewType(int position) {
            return mGroup.get(position).layoutType;
        }

        @Override
        public int getViewTypeCount() {
            return UI_ITEM_TYPE_COUNT;
        }

        @Override
        public int getCount() {
            return mGroup.size();
        }

        /**
         * A recycled convertView is always of the matching type because the ListView recycles per
         * view type, so its tag holds a ViewHolder for the same row class.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyVideoItem item = mGroup.get(position);
            if (getItemViewType(position) == UI_MINE_ITEM) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = new UIMineItem(mContext);
                    holder.myVideoView = (UIMineItem)convertView;
                    holder.myVideoView.setOnClickListener(mListener);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ((UIMineItem)holder.myVideoView).setItem(item);

            } else if(getItemViewType(position) == UI_MINE_LIST_ITEM) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = new UIMineListItem(mContext);
                    holder.myVideoView = (UIMineListItem)convertView;
                    holder.myVideoView.setOnClickListener(mListener);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ((UIMineListItem)holder.myVideoView).setItem(item);
            }
            return convertView;
        }

        private class ViewHolder {
            View myVideoView;
        }
    }

    /**
     * Non-UIMineItem rows are treated as UIMineListItem and only their tag is read. Built-in tags
     * open a fixed internal link host; feed rows (tag 9) hit the default branch.
     */
    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag = 0;
            String target = null;
            if (v instanceof UIMineItem){
                tag = ((UIMineItem)v).getItem().tag;
                target = ((UIMineItem)v).getItem().getTarget();
            } else  {
                tag = ((UIMineListItem)v).getItem().tag ;
            }
            
            switch (tag) {
                case TAG_LOCAL_MEDIA:
                    String local = VEntitys.createLinkHost("local_video");
                    VUtils.getInstance().openLink(getActivity(), local, null, null, null, 0);
                    break;
                case TAG_MY_FAVORITE:
                    String favorite = VEntitys.createLinkHost("Favor");
                    VUtils.getInstance().openLink(getActivity(), favorite, null, null, null, 0);
                    break;
                case TAG_MY_OFFLINE:

                    String offline = VEntitys.createLinkHost("Offline");
                    VUtils.getInstance().openLink(getActivity(), offline, null, null, null, 0);
                    break;
                case TAG_PLAY_HIS:
                    String history = VEntitys.createLinkHost("History");
                    VUtils.getInstance().openLink(getActivity(), history, null, null, null, 0);
                    break;
                case TAG_SETTING:
                    String setting = VEntitys.createLinkHost("Setting");
                    VUtils.getInstance().openLink(getActivity(), setting, null, null, null, 0);
                    break;
                case TAG_VIP:
                    String vip = VEntitys.createLinkHost("VipCenter");
                    VUtils.getInstance().openLink(getActivity(), vip, null, null, null, 0);
                    break;
                case TAG_SHARE_DEVICE:
                    String host = VEntitys.createLinkHost("shareDevice");
                    VUtils.getInstance().openLink(getActivity(), host, null, null, null, 0);
                    break;
                default:
                    break;
            }
            // Any UIMineItem whose item holds a target opens it with the item's targetAddition,
            // after whatever the tag switch opened.
            if (target != null){
                VUtils.getInstance().openLink(getActivity(), target, ((UIMineItem)v).getItem().targetAddition, null, null, 0);
            }
            
        }
    };

    /**
     * Runs the adapter update directly, without RefreshAsyncTask or statistics, when given an
     * empty action and ACTION_REFRESH, and only once the adapter exists.
     */
    @Override
    public void onUIRefresh(String action, int arg1, Object arg2) {
        if (TxtUtils.isEmpty(action) && arg1 == ACTION_REFRESH && mAdapter != null) {
            mVideoItems.clear();
            mVideoItems.addAll(mMyVideoItems);
            mAdapter.setGroup(mVideoItems);
        }
    }

    @Override
    public String getPageName() {
        return "我的页面V2";
    }
}
