/*
 * Shows a grid of episodes in three modes: single choice for switching episodes during playback,
 * multiple choice for picking episodes to cache offline, and a list of download clarities. Each
 * setChoice*Views call sets mType, rebinds the one shared adapter and decides which bars are
 * visible, so initFindViews and initViewsValue must have run first to create the views, layout
 * manager and adapter. In multiple mode, taps flip Episode.isChecked, checkDownloadCount counts
 * the checked items, and the cache-clear bar is swapped for an action bar showing that count. Its
 * confirm button bundles the checked episodes into a Media tag for the cache listener. The clarity
 * dropdown and the offline refresh callback share mEntity and mCurOption, and the chosen clarity
 * is persisted through CPreference.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.ui.UIActionBar;
import com.pritenor.video.core.ui.UICacheClearBar;
import com.pritenor.video.core.ui.UICenterTitleBar;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.CacheUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.StorageUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.OfflineReport;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UIGridChoice extends UIBase {

    public static final int TYPE_CHOICE_SINGLE = 0;
    public static final int TYPE_CHOICE_MULTIPLE = 1;
    /**
     * Default span count, used when the layout manager is built in initViewsValue and as the
     * fallback in setSpanCount.
     */
    public static final int COL_COUNT = 6;

    private static final int STATE_ACTION_CLOSE = 0;//缓存操作栏隐藏
    private static final int STATE_ACTION_SHOW = 1;//缓存操作栏显示
    /**
     * Unit is megabytes, because setCacheView divides the free bytes by 1024 twice before
     * comparing, e.g. 400 MB free falls below this limit.
     */
    private static final long LIMIT_SIZE_500MB = 500; //500M

    /**
     * Records which bottom bar is showing, so showCacheAction and closeCacheAction run the swap
     * animation only when the state actually changes and repeated calls don't re-animate.
     */
    private int mState = STATE_ACTION_CLOSE;
    private View.OnClickListener mCloseListener;//关闭
    private View.OnClickListener mCacheListener;//设置缓存点击
    private List<MediaData.Episode> mAdapterList;//数据
    private MediaData.Media mEntity;//数据
    /**
     * Decides both which item UI onCreateUI builds and whether eClick forwards taps or toggles
     * selection.
     */
    private int mType;//设置类型 单选。多选
    private boolean isOption;//是否显示选择列表
    private boolean isVipUser;//是否是VIP用户

    /**
     * Compared by reference in showOption, so it must be one of the instances in
     * mEntity.downloadClaritys for its row to be highlighted.
     */
    private MediaData.DownloadClarity mCurOption;//选择的清晰度
    private UIRecyclerAdapter mAdapter;//列表适配器
    private GridLayoutManager mLayoutManager;//表格布局

    //UI
    private View v_top_layout;
    private TextView vTitle;//标题
    private TextView vSubTitle;//副标题
    private View vOption;
    private ImageView vClose;
    private UIRecyclerListView vUIRecyclerView;//列表显示
    private UILoadingView vUILoadingView;//loadingUI
    private UICacheClearBar vUICacheClearBar;//缓存清空移除
    private UIActionBar vUIActionBar;//缓存提交
    private LinearLayout vOptionLayout;//清晰度列表
    private RelativeLayout rlChoice;
    public UIGridChoice(Context context) {
        super(context);
    }

    public UIGridChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIGridChoice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hands out the receiver that offline progress code calls to refresh this panel's cache bar
     * and items.
     */
    public IVRefreshListener getRefreshListener() {
        return mRefreshReceiver;
    }

    /**
     * refreshOfflineRecyclerView has nothing to do here; only refreshUIChoiceItemStatus acts.
     */
    IVRefreshListener mRefreshReceiver = new IVRefreshListener() {
        @Override
        public void refreshOfflineRecyclerView() {
        }

        @Override
        public void refreshUIChoiceItemStatus(String fromMediaId, String fromSourceId, boolean isFromListItem) {

            // Both ids are needed to locate an item, so an empty value in either one ignores the
            // call.
            if (TxtUtils.isEmpty(fromMediaId) || TxtUtils.isEmpty(fromSourceId)) {
                return;
            }

            // mEntity is set only by setChoiceMultipleViews and setChoiceOptionViews, so a panel
            // used only in single mode returns here.
            if (mEntity == null) {
                return;
            }

            // The download count and free-space text are refreshed even when no item below
            // matches.
            setCacheView();

            // Episode-page updates apply only when their media id matches the shown media, while
            // list-item updates look the source id up in mEntity.episodes directly.
            if (!isFromListItem) {
                //剧集UI刷新
                if (fromMediaId.equals(mEntity.id)) {
                    refreshUI(fromSourceId);
                }
            } else {
                //点拉取进度项 刷新
                refreshUI(fromSourceId);
            }
        }
    };

    @Override
    public void initFindViews() {
        // The layout must be inflated before any findViewById below can find its views.
        inflateView(R.layout.ui_layer_grid_choice);
        v_top_layout = findViewById(R.id.v_top_layout);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubTitle = (TextView) findViewById(R.id.v_subtitle);
        vOption = findViewById(R.id.v_option);
        vClose = (ImageView) findViewById(R.id.v_close);
        vUIRecyclerView = (UIRecyclerListView) findViewById(R.id.ui_recyclerview);
        vUILoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);
        vUICacheClearBar = (UICacheClearBar) findViewById(R.id.ui_cacheclearbar);
        vUIActionBar = (UIActionBar) findViewById(R.id.ui_actionbar);
        vOptionLayout = (LinearLayout) findViewById(R.id.v_option_layout);
        rlChoice = (RelativeLayout) findViewById(R.id.rl_choice);
        // Dark styling applies only when the shared preference "isDark" equals "1"; its default
        // "0" keeps the layout's own colors.
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark","0"),"1")){
            rlChoice.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.dialog_dark_bg));
            v_top_layout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.shape_dialog_bg_night_v11));//顶部标题的背景色
            vUICacheClearBar.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.shape_dialog_bg_night_v11));//清空和剩余空间的背景色
            vUIActionBar.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.shape_dialog_bg_night_v11));//右下方取消和下载的背景色
            vTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.c_23));//标题的文字颜色
        }
    }

    @Override
    public void initViewsValue() {

        mLayoutManager = new GridLayoutManager(getContext(), COL_COUNT);
        mAdapter = new UIRecyclerAdapter(getContext(), new UICoreFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context context, int viewType, ViewGroup parent, int position) {
                // View type 40 always builds a grid item; final type 0 marks playback selection
                // and 1 the offline selection behaviour.
                if (40 == viewType) {
                    UIEpisodeGridItem uiItem = new UIEpisodeGridItem(context, parent, position);
                    uiItem.setUIClickListener(eClick);
                    //播放页面选集
                    if (mType == TYPE_CHOICE_SINGLE) {
                        uiItem.setUIFinalType(0);
                    } else {
                        //如果离线进入 按照离线逻辑
                        uiItem.setUIFinalType(1);
                    }
                    return uiItem;
                } else if (41 == viewType) {
                    if (mType == TYPE_CHOICE_SINGLE) {//播放页面列表
                        UIEpisodeListItem uiItem = new UIEpisodeListItem(context, parent, position);
                        uiItem.setUIClickListener(eClick);
                        return uiItem;
                    } else {//离线进入 网格状态
                        UIEpisodeGridItem uiItem = new UIEpisodeGridItem(context, parent, position);
                        uiItem.setShowType(1);
                        uiItem.setUIClickListener(eClick);
                        uiItem.setUIFinalType(1);
                        return uiItem;
                    }
                } else if (63 == viewType) {//清晰度选项
                    UIEpisodeGridItem uiItem = new UIEpisodeGridItem(context, parent, position);
                    uiItem.setShowType(2);
                    uiItem.setUIClickListener(mCacheListener);
                    return uiItem;
                }
                // Any other view type gets no UI from this listener.
                return null;
            }
        }));

        // Pull-to-refresh is turned off; the wrapper only hosts the RecyclerView.
        vUIRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        vUIRecyclerView.getRefreshableView().setLayoutManager(mLayoutManager);
        vUIRecyclerView.getRefreshableView().setAdapter(mAdapter);
        vUIRecyclerView.getRefreshableView().setItemAnimator(new DefaultItemAnimator());
    }

    public void hideTopLayout(){
        v_top_layout.setVisibility(GONE);
    }

    /**
     * Non-positive counts fall back to COL_COUNT, e.g. setSpanCount(0) gives 6 columns.
     */
    public void setSpanCount(int count) {
        if (count > 0) {
            mLayoutManager.setSpanCount(count);
        } else {
            mLayoutManager.setSpanCount(COL_COUNT);
        }
    }

    /**
     * 播放页面选集 列表
     *
     * @param title
     * @param subTitle
     * @param adapterList
     * @param vipUser
     * @param closeListener
     */
    public void setChoiceSingleViews(String title, String subTitle, List<MediaData.Episode> adapterList, boolean vipUser, View.OnClickListener closeListener) {

        // Single mode hides the cache bars and the clarity dropdown left over from a multiple-mode
        // call.
        mType = TYPE_CHOICE_SINGLE;
        isVipUser = vipUser;
        mAdapterList = adapterList;

        vUICacheClearBar.setVisibility(GONE);//缓存清空与离线
        vUIActionBar.setVisibility(GONE);//缓存提交
        vOptionLayout.setVisibility(GONE);//清晰度选项
        vClose.setOnClickListener(closeListener);

        // Removes the eShowOption listeners that multiple mode installs, so tapping the subtitle
        // no longer opens the clarity dropdown.
        vSubTitle.setOnClickListener(null);
        vOption.setOnClickListener(null);
        vOptionLayout.setOnClickListener(null);


        // A null or empty list shows the loading view; setViews can supply the data later.
        if (EntityUtils.isEmpty(mAdapterList)) {
            vUIRecyclerView.setVisibility(GONE);//内容
            vUILoadingView.showLoading();//正在加载
        } else {
            vUIRecyclerView.setVisibility(VISIBLE);
            vUILoadingView.hideAll();
        }

        vTitle.setText(title);
        vSubTitle.setText(subTitle);
        vSubTitle.setTextColor(getResources().getColor(R.color.c_4));
        vSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        mAdapter.setData(mAdapterList);
        mAdapter.notifyDataSetChanged();
    }

    public void scrollToTargetPosition(int position) {
        // Position 0 and any index at or past the adapter's item count are not scrolled to.
        if (position > 0 && position < mAdapter.getItemCount()) {
            vUIRecyclerView.getRefreshableView().scrollToPosition(position);
        }
    }

    /**
     * 离线缓存多选
     *
     * @param title
     * @param subTitle
     * @param entity
     * @param vipUser
     * @param closeListener
     * @param cacheListener
     * @param callSelect
     */

    public void setChoiceMultipleViews(String title,
                                       String subTitle,
                                       MediaData.Media entity,
                                       boolean vipUser,
                                       OnClickListener closeListener,
                                       OnClickListener cacheListener,
                                       OnClickListener callSelect) {
        // Delegates with no current episode, so the grid is not scrolled after binding.
        setChoiceMultipleViews(title, subTitle, entity, null, vipUser, closeListener, cacheListener, callSelect);
    }


    public void setChoiceMultipleViews(String title,
                                       String subTitle,
                                       MediaData.Media entity,
                                       MediaData.Episode curEpisode,
                                       boolean vipUser,
                                       OnClickListener closeListener,
                                       OnClickListener cacheListener,
                                       OnClickListener callSelect) {

        mType = TYPE_CHOICE_MULTIPLE;
        mEntity = entity;
        // Shares the entity's own episode list, so isChecked flags set here are written on the
        // entity's episode objects.
        mAdapterList = mEntity == null ? null : mEntity.episodes;
        isVipUser = vipUser;
        mCacheListener = cacheListener;


        vUICacheClearBar.setVisibility(VISIBLE);
        vUIActionBar.setVisibility(GONE);

        // Resets the bar state, refreshes cache info and clears every isChecked flag on the newly
        // assigned list before it is shown.
        closeCacheAction();

        // The close button gets callSelect; eCheck later triggers it through performClick.
        vClose.setOnClickListener(callSelect);

        vSubTitle.setVisibility(VISIBLE);
        vSubTitle.setOnClickListener(eShowOption);
        vOption.setOnClickListener(eShowOption);

        // Tapping the open dropdown's background collapses it.
        vOptionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOption();
            }
        });

        if (EntityUtils.isEmpty(mAdapterList)) {
            vUIRecyclerView.setVisibility(GONE);
            vUILoadingView.showLoading();
        } else {
            vUIRecyclerView.setVisibility(VISIBLE);
            vUILoadingView.hideAll();
        }

        vTitle.setText(title);
        vSubTitle.setTextColor(getResources().getColor(R.color.c_5));


        // An explicit subtitle wins; otherwise the subtitle comes from the chosen download
        // clarity.
        if (!TxtUtils.isEmpty(subTitle)) {
            vSubTitle.setText(subTitle);
        } else if (EntityUtils.isNotNull(mEntity) && EntityUtils.isNotEmpty(mEntity.downloadClaritys)) {

            // The loop walks the clarities in order: a match on the saved clarity stops at once,
            // while a match on the media's default is taken and stops only when nothing was saved.
            // E.g. saved "720", default "480", list [480, 720]: 480 is picked first, then 720
            // matches the saved value and becomes final.
            String lastSelectedClarity = CPreference.getInstance().getDownloadClarity();//上次选择清晰度
            mCurOption = null;

            for (MediaData.DownloadClarity clarity : mEntity.downloadClaritys) {

                if (TxtUtils.equals(clarity.data, lastSelectedClarity)) {
                    mCurOption = clarity;
                    CPreference.getInstance().setDownloadClarity(mCurOption.data);
                    break;
                }

                if (TxtUtils.equals(clarity.data, mEntity.downloadClarity)) {
                    mCurOption = clarity;
                    CPreference.getInstance().setDownloadClarity(mCurOption.data);
                    vSubTitle.setText(mCurOption.text);
                    if (TxtUtils.isEmpty(lastSelectedClarity)){
                        break;
                    }
                }
            }

            // If neither the saved nor the default clarity matched, the first entry is taken and
            // persisted.
            if (mCurOption == null && EntityUtils.isNotEmpty(mEntity.downloadClaritys, 0)) {
                mCurOption = mEntity.downloadClaritys.get(0);
                CPreference.getInstance().setDownloadClarity(mCurOption.data);
                vSubTitle.setText(mCurOption.text);
            }

            // The final text always follows mCurOption, and is empty when none was chosen.
            vSubTitle.setText(mCurOption == null ? "": mCurOption.text);

            // The expand arrow and dropdown listeners stay only when there is more than one
            // clarity to choose from.
            if (mEntity.downloadClaritys.size() > 1) {
                vSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expanded, 0);
            } else {
                vSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                vSubTitle.setOnClickListener(null);
                vOption.setOnClickListener(null);
            }
        }

        mAdapter.setData(mAdapterList);
        mAdapter.notifyDataSetChanged();

        //滚动到当前剧集
        if (curEpisode != null && mAdapterList != null && mAdapterList.size() > 0) {
            int curIdx = mAdapterList.indexOf(curEpisode);
            // The index is bounded by the adapter's item count after data is rebound, so the
            // target must exist in the shown items.
            if (curIdx >= 0 && curIdx < mAdapter.getItemCount()) {
                vUIRecyclerView.smoothScrollToPosition(curIdx);
            }
        }
        // Leaves the dropdown collapsed and the arrow matching the clarity count after every
        // rebind.
        closeOption();
    }

    /**
     * 显示清晰度的内容
     *
     * @param title
     * @param entity
     * @param cacheListener
     * @param callSelect
     */
    public void setChoiceOptionViews(String title,
                                     MediaData.Media entity,
                                     View.OnClickListener cacheListener,
                                     View.OnClickListener callSelect) {
        // The clarity list reuses the single type; its items are built by the type-63 branch,
        // whose clicks go to mCacheListener.
        mType = TYPE_CHOICE_SINGLE;
        mEntity = entity;
        mCacheListener = cacheListener;

        vUICacheClearBar.setVisibility(VISIBLE);
        vUIActionBar.setVisibility(GONE);

        // mAdapterList is left as it was, so this clears check flags on any episodes kept from an
        // earlier call.
        closeCacheAction();

        vClose.setOnClickListener(callSelect);

        vOption.setOnClickListener(null);
        vOptionLayout.setOnClickListener(null);

        vUIRecyclerView.setVisibility(VISIBLE);
        vUILoadingView.hideAll();

        vTitle.setText(title);
        vSubTitle.setVisibility(GONE);

        if (EntityUtils.isNotNull(mEntity) && EntityUtils.isNotNull(mEntity.downloadClaritys)) {
            for (MediaData.DownloadClarity clarity : mEntity.downloadClaritys) {
                // Marks each clarity so onCreateUI builds it with the type-63 branch.
                clarity.setLayoutType(63);
            }
            mAdapter.setData(mEntity.downloadClaritys);
        }
        // Notifies even when the entity or its clarities are null, in which case the adapter keeps
        // its previous data.
        mAdapter.notifyDataSetChanged();
        closeOption();
    }

    private OnClickListener eShowOption = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showOption();
        }
    };


    /**
     * Acts as a toggle: a second tap on the subtitle or option view collapses the dropdown.
     */
    private void showOption() {
        if (isOption) {//显示了选择框
            closeOption();
        } else {
            // With no clarities to list, the dropdown is closed instead of opened empty.
            if (EntityUtils.isNull(mEntity) || EntityUtils.isEmpty(mEntity.downloadClaritys)) {
                closeOption();
                return;
            }

            isOption = true;
            vSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collapsed, 0);
            vOptionLayout.setVisibility(VISIBLE);
            // Rows are rebuilt on every open; removing old ones first prevents duplicates.
            vOptionLayout.removeAllViews();
            int size = mEntity.downloadClaritys.size();
            for (int i = 0; i < size; i++) {
                MediaData.DownloadClarity clarity = mEntity.downloadClaritys.get(i);
                UICenterTitleBar uiOption = new UICenterTitleBar(getContext());
                uiOption.setBackgroundColor(getResources().getColor(R.color.c_white));
                // The clarity is passed with eOptionClick, which reads the clicked view's tag as a
                // DownloadClarity.
                uiOption.setTitle(0, clarity.text, clarity, eOptionClick);
                // Reference comparison highlights the current clarity in color c_5; the others get
                // the dark title color.
                if (mCurOption == clarity) {
                    uiOption.setTitleColor(R.color.c_5);
                } else {
                    uiOption.setTitleDarkColor();
                    uiOption.setTitleColor(0);
                }
                // In dark theme every row gets the dark background, and non-selected rows keep the
                // dark title color.
                if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark","0"),"1")){
                    uiOption.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.dialog_dark_bg));
                    if (mCurOption != clarity){
                        uiOption.setTitleDarkColor();
                    }
                }
                vOptionLayout.addView(uiOption);
            }
        }
    }

    /**
     * Resets the toggle flag and restores the expand arrow only when more than one clarity exists,
     * matching setChoiceMultipleViews.
     */
    private void closeOption() {
        isOption = false;
        if (EntityUtils.isNotNull(mEntity) && EntityUtils.isNotEmpty(mEntity.downloadClaritys)
                && mEntity.downloadClaritys.size() > 1) {
            vSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expanded, 0);
        } else {
            vSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        vOptionLayout.setVisibility(GONE);
    }


    /**
     * 设置剧集列表数据
     *
     * @param adapterList
     */
    public void setViews(List<MediaData.Episode> adapterList) {
        // Fills the list after a loading state, keeping the mode and listeners set by the last
        // setChoice*Views call.
        mAdapterList = adapterList;
        if (EntityUtils.isEmpty(mAdapterList)) {
            vUIRecyclerView.setVisibility(GONE);
            vUILoadingView.showLoading();
        } else {
            vUIRecyclerView.setVisibility(VISIBLE);
            vUILoadingView.hideAll();
        }
        mAdapter.setData(mAdapterList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 剧集选中状态变化后刷新对应项并检查下载数量
     *
     * @param episode
     */
    public void onEpisodeCheckedChange(MediaData.Episode episode) {
        // Only the tapped item's position is rebound; the count check afterwards decides which
        // bottom bar to show.
        if (EntityUtils.isNotEmpty(mAdapterList) && episode != null) {
            int position = mAdapterList.indexOf(episode);
            if (position >= 0) {
                mAdapter.changeItemData(position);//刷新该项
            }
        }
        checkDownloadCount();

    }


    /**
     * 检查选中的下载数量
     */
    private void checkDownloadCount() {
        // An empty list has nothing to download, so the action bar is closed and the clear bar
        // shown.
        if (EntityUtils.isEmpty(mAdapterList)) {
            closeCacheAction();
            return;
        }

        int downloadCount = 0;

        for (MediaData.Episode episode : mAdapterList) {
            if (episode.isChecked) {
                downloadCount++;
            }
        }

        // E.g. three checked episodes show the action bar with a count of 3; zero reverts to the
        // clear bar.
        if (downloadCount > 0) {
            showCacheAction(downloadCount);
        } else {
            closeCacheAction();
        }
    }

    private OnClickListener eClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // In single mode the tap is forwarded to the click listener held by UIBase, so the
            // caller can switch episodes.
            if (mType == TYPE_CHOICE_SINGLE) {
                if (mUIClickListener != null) {
                    mUIClickListener.onClick(v);
                }
            } else if (mAdapterList != null) {
                // Items set their Episode as the view tag; taps on other tags are ignored.
                final Object object = v.getTag();
                if (object instanceof MediaData.Episode) {

                    final MediaData.Episode episode = (MediaData.Episode) object;

                    // Unchecking is always allowed, whatever the episode's offline or download
                    // state.
                    if (episode.isChecked) {//设置了选中
                        episode.isChecked = false;//设置选中变量
                    } else {
                        // offlineState -1 means not cached; then downloadState 1 allows selection,
                        // 2 needs VIP, and any other value is refused with a toast.
                        if (-1 == episode.offlineState) {//表示此项未离线

                            if (1 == episode.downloadState) {//此项可以选中

                                episode.isChecked = true;

                            } else if (2 == episode.downloadState) {//VIP项目

                                if (isVipUser) {
                                    episode.isChecked = true;
                                } else {
                                    // A non-VIP user tapping a VIP item is not selected; the view,
                                    // tagged with the episode, goes to the cache listener.
                                    if (mCacheListener != null) {
                                        mCacheListener.onClick(v);
                                    }
                                }

                            } else {//禁用此项
                                ToastUtils.getInstance().showToast(R.string.v_ban_download);
                            }
                        } else if (OfflineConstants.STATUS_SUCCESS == episode.offlineState) { //表示此项已下载
                            ToastUtils.getInstance().showToast(R.string.v_cache_downloaded);

                        } else {
                            ToastUtils.getInstance().showToast(R.string.v_cache_downloading);
                        }

                    }
                    // Runs on every tapped episode, even when nothing changed, so the item and the
                    // bottom bar stay in sync.
                    onEpisodeCheckedChange(episode);
                }
            }
        }
    };

    private OnClickListener eOptionClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof MediaData.DownloadClarity) {
                // The picked clarity is shown, persisted for later panels and reported before the
                // dropdown closes.
                mCurOption = (MediaData.DownloadClarity) object;
                vSubTitle.setText(mCurOption.text);
                CPreference.getInstance().setDownloadClarity(mCurOption.data);
                MiDevUtils.addStatistics("v2_user", "video_download_clarity", MiDevUtils.getParamsMap(MiDevUtils.getParams("type", mCurOption.text), MiDevUtils.getParams("category", mEntity.categoryName)));
            }
            // The dropdown closes even when the tag is not a clarity.
            closeOption();
        }
    };

    private OnClickListener eClear = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only acts when a specific security-center package is installed; setCacheView hides
            // the clear label otherwise.
            if (AppUtils.isPackageInstalled(getContext(), "com.miui.securitycenter")) {
                CUtils.getInstance().openActionViewLink(getContext(), "miui.intent.action.GARBAGE_CLEANUP", null, null, 0);
                MiDevUtils.addStatistics("v2_user", "video_choice", MiDevUtils.getParamsMap(MiDevUtils.getParams("click", "CLEAR_CACHE")));
                //report download_popupcleanspace
                CReport.reportDownloadPopupCleanSpace();
                if (mEntity != null && mEntity.fromLink != null){
                    OfflineReport.reportCleanSpaceClick(OfflineReport.getReferCode(mEntity.fromLink));
                }
            }
        }
    };

    private OnClickListener eCheck = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks the close button first, running whatever listener it holds, then opens the
            // offline page with the refer code if known.
            vClose.performClick();
            String refer = null;
            if (mEntity != null && mEntity.fromLink != null){
                refer = OfflineReport.getReferCode(mEntity.fromLink);
            }
            CUtils.getInstance().openHostLink(getContext(), "Offline", null, refer, 0);
            //report download_popupcheck
            CReport.reportDownloadPopupCheck();
        }
    };

    private OnClickListener eCancel = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling clears every selection and swaps the clear bar back in.
            closeCacheAction();
        }
    };

    private OnClickListener eCache = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked episodes are copied into a new Media set as the clicked view's tag, which
            // the cache listener reads; with an empty list the count stays 0 and the tag is
            // unchanged.
            int downloadCount = 0;
            if (EntityUtils.isNotEmpty(mAdapterList)) {
                MediaData.Media media = new MediaData.Media();
                List<MediaData.Episode> episodes = new ArrayList<>();
                int size = mAdapterList.size();
                for (int i = 0; i < size; i++) {
                    MediaData.Episode episode = mAdapterList.get(i);
                    if (episode.isChecked) {
                        episodes.add(episode);
                    }
                }
                media.episodes = episodes;
                downloadCount = episodes.size();
                v.setTag(media);
            }

            if (mCacheListener != null) {//选择后添加下载的
                mCacheListener.onClick(v);
            }
            CReport.reportDownloadPopupStart(downloadCount + "", CPreference.getInstance().getDownloadClarity());
            if (mEntity != null && mEntity.fromLink != null) {
                // videoType 0 is reported as 0 and any other value as 3.
                OfflineReport.reportOfflineDownloadClick(OfflineReport.getReferCode(mEntity.fromLink),
                        mEntity.videoType == 0 ? 0 : 3,
                        CPreference.getInstance().getDownloadClarity(),
                        downloadCount);
            }
            MiDevUtils.addStatistics("v2_user", "video_choice", MiDevUtils.getParamsMap(MiDevUtils.getParams("click", "ADD_DOWNLOAD")));
        }
    };

    /**
     * 显示数量
     *
     * @param downloadCount
     */
    private void showCacheAction(int downloadCount) {
        // On first show the clear bar slides out and the action bar slides in.
        if (STATE_ACTION_SHOW != mState) {
            mState = STATE_ACTION_SHOW;
            AnimUtils.animatorBottomOut(vUICacheClearBar, 0, 0, null, null);
            AnimUtils.animatorBottomIn(vUIActionBar, 0, 0, null, null);
        }
        // The bar text is rebuilt on each call so the count follows selection, e.g. 2 formats the
        // plural string with 2.
        vUIActionBar.setViewStyle(0, 0, 0, R.color.c_black_10)
                .setViewOkStyle(0, R.color.c_5)
                .setViews(getResources().getString(R.string.v_cancel),
                        null,
                        String.format(getResources().getQuantityString(R.plurals.v_cache_videos, downloadCount),
                                downloadCount),
                        eCancel, null, eCache);
    }

    /**
     * 关闭
     */
    public void closeCacheAction() {
        // The reverse animation runs only when the action bar was showing.
        if (mState != STATE_ACTION_CLOSE) {
            mState = STATE_ACTION_CLOSE;
            AnimUtils.animatorBottomIn(vUICacheClearBar, 0, 0, null, null);
            AnimUtils.animatorBottomOut(vUIActionBar, 0, 0, null, null);
        }
        // Cache info is refreshed on every close, including from setChoice*Views.
        setCacheView();
        // Every check flag is cleared and the whole adapter rebinds, so no item stays marked.
        if (EntityUtils.isNotEmpty(mAdapterList)) {
            int size = mAdapterList.size();
            for (int i = 0; i < size; i++) {
                MediaData.Episode episode = mAdapterList.get(i);
                episode.isChecked = false;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置缓存相关view
     */
    public void setCacheView() {
        //定义获取下载的剧集数 包括等待下载的
        Cursor cursor = OfflineDBManager.getInstance(getContext()).getAllNotSuccessTasksCursor();
        // Counts tasks not yet finished, including waiting ones; the cursor is closed here once
        // counted.
        int count = OfflineDBManager.getInstance(getContext()).getCursorCount(cursor);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        //剩余空间小于500MB  显示红色
        int color;
        // Free bytes become megabytes, e.g. 300 MB is below 500 and gives color c_27, otherwise
        // c_black_40.
        if (CacheUtils.getOfflineAvailableSpace(getContext()) / 1024 / 1024 < LIMIT_SIZE_500MB) {
            color = R.color.c_27;
        } else {
            color = R.color.c_black_40;
        }

        boolean isSecurityCenter = AppUtils.isPackageInstalled(getContext(), "com.miui.securitycenter");
        // The clear label is empty without the security package, and the task count is empty when
        // it is zero.
        vUICacheClearBar.setViews(isSecurityCenter ? getResources().getString(R.string.v_cache_clear) : "",
                getSdCardDesString() + getResources().getString(R.string.v_cache_remainder)
                        + FormatUtils.formatSize(CacheUtils.getOfflineAvailableSpace(getContext()),
                        FormatUtils.NUMERIAL_1),//剩余空间
                getResources().getString(R.string.v_cache_check),
                count > 0 ? count + "" : "", //下载的剧集数
                eClear, //点击清除
                eCheck);//点击查看
        vUICacheClearBar.setViewsColor(0, color, 0);
    }

    public void notifyDataSetChanged() {
        // The adapter exists only after initViewsValue, so earlier calls do nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private String getSdCardDesString() {
        StringBuilder sdCardDes = new StringBuilder();
        // The SD-card prefix is added only when an external card is mounted and the storage
        // preference is on; otherwise the string is empty.
        if (StorageUtils.isExternalSdcardMounted(getContext()) && FrameworkPreference.getInstance().isUseStorage()) {
            sdCardDes.append(getResources().getString(R.string.v_cache_sd_card));
        }
        return sdCardDes.toString();
    }

    public int getType() {
        return mType;
    }

    /**
     * 刷新页面
     *
     * @param position
     */
    public void refreshAdapterData(final int position) {
        List<MediaData.Episode> datas = mAdapterList;
        // Out-of-range positions and a null list are ignored; a valid one rebinds the whole
        // adapter.
        if (datas != null && position >= 0 && position < datas.size()) {
            MediaData.Episode bean = datas.get(position);//更新itemUI
            // STATUS_SUCCESS is the value that eClick treats as already downloaded, so the item can no
            // longer be checked.
            bean.setOfflineState(OfflineConstants.STATUS_SUCCESS);
            mAdapter.setData(datas);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 按剧集id刷新对应项
     *
     * @param episodeId
     */
    public void refreshUI(String episodeId) {
        // Expects mEntity set and episodeId non-null; refreshAdapterData then updates the first
        // episode whose id matches.
        List<MediaData.Episode> episodes = mEntity.episodes;
        if (episodes == null) {
            return;
        }
        for (MediaData.Episode episode : episodes) {
            if (episodeId.equals(episode.id)) {
                // indexOf returns the first element equal to this episode, which marks it
                // downloaded.
                refreshAdapterData(episodes.indexOf(episode));
                break;
            }
        }
    }

    /**
     * Callback contract for offline progress; this panel only reacts to item status changes.
     */
    public interface IVRefreshListener {
        public void refreshOfflineRecyclerView();

        public void refreshUIChoiceItemStatus(String fromMediaId, String fromSourceId, boolean isFromListItem);
    }

}
