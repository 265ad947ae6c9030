/*
 * Runs a search screen with three views: a suggestion list while the user types, a discover list
 * with a search-history card on top, and a paged result list with a filter bar and a floating tip.
 * UI events and the launch intent call request methods on SearchPresenter, and the presenter
 * answers through the overridden refresh callbacks, which fill the matching UIRecyclerView with
 * "ACTION_SET_VALUE" and then "com.pritenor.video.KEY_UI_SHOW". Search history loads on a
 * background task, is merged into the discover list once both exist, and is written back on stop.
 * A related-recommend card is fetched when a result item is opened and is inserted under that row
 * on the next onResume.
 */
package com.pritenor.video.feature.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UICardEmptyListNoData;
import com.pritenor.video.core.ui.card.UICardSearchAssociativeWord;
import com.pritenor.video.core.ui.card.UIListLongV2;
import com.pritenor.video.core.ui.card.UIListWideV2;
import com.pritenor.video.feature.mine.offline.StartOfflineUtils;
import com.pritenor.video.framework.impl.IBackgroundToDo;
import com.pritenor.video.framework.impl.ICancelListener;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.task.TaskUtils;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.OfflineReport;
import com.pritenor.video.offline.RefreshUIReceiver;

import java.util.LinkedList;

/**
 * Pro：搜索主页面
 */

public class SearchActivityOld extends BaseSearchActivity {

    /**
     * Compared with the invisible item count from the result list's listener; for example, with 3
     * items left below the screen and a next URL present, the next page is requested.
     */
    private static final int PRE_COUNT_LOAD_MORE_RESULT = 4;// 默认前4条数据时加载搜索结果下一页
    private static final int ACTION_SEARCH_ASSOCIATIVE_WORD = 1;
    /**
     * Cap on history keys; addSearchHistoryKey drops the last entry once the list grows past this.
     */
    private static final int SEARCH_HISTORY_COUNT = 6;
    /**
     * The floating tip is shown once the last visible result position is above this value, so a
     * short result page does not show it while scrolling.
     */
    private static final int SHOW_FLOAT_MIN_ITEM_COUNT = 15;
    private static boolean isFirst = true;
    /**
     * Read from the "back_finish" intent extra; when true, the back key skips closing suggestions
     * and the exit animation and goes straight to the default handling.
     */
    private boolean isBackFinish = false;

    /**
     * Set only when the search bar's exit animation ends; onPause then applies the show/hide
     * transition for that finish.
     */
    private boolean mIsExitAnimationEnd = false;

    private SearchPresenter mSearchPresenter;// present

    // search bar
    private UINewSearchBar mUISearchBar;
    /**
     * Latest text typed in the bar; requestSearchAssociativeWords sends this rather than a
     * parameter, so it must be set before the suggestion request runs.
     */
    private String mCurrentEditKey;

    // search associative word
    private boolean mIsShouldShowAssociativeWordView = false;
    /**
     * Suggestion list; it is visible only while suggestions are showing, and the back key checks
     * its visibility first.
     */
    private UIRecyclerView mUIRecyclerViewAssociative;
    /**
     * Reported positions are 1-based (position + 1); the last argument of reportSearchSugFill
     * tells a full item click (1) from the fill button (2).
     */
    private UICardSearchAssociativeWord.OnEventListener mSearchAssociativeWordItemEventListener = new UICardSearchAssociativeWord.OnEventListener() {
        @Override
        public void onItemClicked(String word, int position) {
            // The typed text is read before setSearchText replaces it, so the report holds what
            // the user typed, not the chosen word.
            String editText = mUISearchBar.getEditText();
            mUISearchBar.setSearchText(word);
            // The flag is cleared before searching so a suggestion response that arrives late goes
            // to the hide branch of refreshSearchAssociativeWords instead of reopening the list.
            mIsShouldShowAssociativeWordView = false;
            hideSoftInput();
            hideSearchAssociativeWordView();
            requestSearch(word);

            // report
            CReport.reportSearchSugFill(editText, word, position + 1, 1);
            CReport.reportSearch(5, "v2", word, position + 1);
        }

        // Only fills the bar with the word; no search is started and the suggestion list stays as
        // it is.
        @Override
        public void onUseSearchAssociativeWordClicked(String word, int position) {
            // report
            String editText = mUISearchBar.getEditText();
            mUISearchBar.setSearchText(word);
            CReport.reportSearchSugFill(editText, word, position + 1, 2);
        }

        @Override
        public void onItemShow(String word, int position) {
            // report
            CReport.reportSearchSugShow(mUISearchBar.getEditText(), word, position + 1);
        }
    };

    // search discover
    private SearchRelatedRecommendEntity mTempSearchRelatedRecommendEntity;
    /**
     * Held between the presenter's recommend callback and the next onResume, where
     * refreshSearchRelatedRecommend consumes both temp fields and sets them back to null.
     */
    private FeedRowEntity mTempSearchRelatedRecommendRowEntity;
    private UIRecyclerView mUiRecyclerViewDiscover;
    private ChannelEntity mDiscoverChannelEntity;// 搜索发现数据
    /**
     * Search-history row shown as the first card of the discover list; it stays null until the
     * background load in initSearchDiscover posts it.
     */
    private FeedRowEntity mSearchHistoryEntity;
    /**
     * Keys searched before history finished loading; drained in order and then cleared inside the
     * posted block of initSearchDiscover.
     */
    private final LinkedList<String> mPendingHistoryKeys = new LinkedList<>();

    // search result
    private String mCurrentSearchKey;
    private UISearchFilter mUiSearchFilter;
    /**
     * True while mSearchHistoryEntity sits in mDiscoverChannelEntity's list; it guards against
     * inserting the card twice and tells the reload which row to remove.
     */
    private boolean isHistoryCardInsertAlready = false;
    private View mLayoutSearchResult;
    private UIRecyclerView mUiRecyclerViewResult;
    /**
     * Set by the result factory when it builds the empty-result card, so later searches can update
     * the key shown on it.
     */
    private UICardEmptyListNoData mUiCardEmptyListNoData;
    /**
     * Current result data; next pages are appended to its list and related-recommend cards are
     * inserted into it, so list indexes move as those changes happen.
     */
    private NewSearchResultDetailEntity mDetailEntity;
    /**
     * Both the long and wide result item listeners send item opens to
     * requestSearchRelatedRecommend; the long item also opens episode selection for download.
     */
    private UIListLongV2.OnEventListener mUIListLongV2EventListener = new UIListLongV2.OnEventListener() {

        @Override
        public void onStartDownloadClicked(String segmentTitle, int position) {
            // The receiver registered in onCreate is handed over so the episode-choice UI can be
            // refreshed through "ACTION_REFRESH_CHOICE_UI".
            StartOfflineUtils.showAllEpisode(SearchActivityOld.this, mRefreshUIReceiver, segmentTitle);
            CReport.reportSearchItemDownload(segmentTitle, mCurrentSearchKey);
            // report
            OfflineReport.reportOfflineChoiceShow("new_search_page", position);
        }

        @Override
        public void onOpenTarget(String name, FeedRowEntity feedRowEntity) {
            requestSearchRelatedRecommend(name, feedRowEntity);// recommend entity
        }
    };
    private UIListWideV2.OnEventListener mUIListWideEventListener = (name, feedRowEntity) ->
            requestSearchRelatedRecommend(name, feedRowEntity);
    /**
     * Set when a result item is opened; checkAndNotifySearchRelatedRecommendItem in onResume
     * applies the recommend card only while this is true and then clears it.
     */
    private boolean mShowRefreshSearchRelatedRecommendItem = false;
    /**
     * List index of the inserted recommend card, or -1 for none; because a card always goes right
     * under a row, a real value is at least 1.
     */
    private int mLastSearchRelatedRecommendPosition = -1;

    /**
     * True from the moment a next-page request is sent until its answer arrives; it blocks
     * duplicate requests, and clearing it on a new search makes a late page answer get dropped.
     */
    private boolean mIsRequestingNextPage = false;
    /**
     * Next-page URL from the last result; null or empty means no further pages, which also lets
     * the floating tip show.
     */
    private String mNextUrlForSearchResult;

    // float tip
    private View mLayoutFloatTip;
    /**
     * Set by the tip's close button; reset when a new result arrives or the result view is hidden,
     * so closing lasts only for one result set.
     */
    private boolean isTipClosedByUser = false;
    private View mTvFloatTipFeedback;
    private View mTvFloatTipGlobalSearch;
    private View mViewCloseSearchTip;

    /**
     * Registered for "ACTION_REFRESH_CHOICE_UI" in onCreate and unregistered in onDestroy; the
     * same instance is passed to the offline download chooser.
     */
    private RefreshUIReceiver mRefreshUIReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITracker.tracePage(this);

        setContentView(R.layout.activity_search_new);

        // broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_CHOICE_UI");
        mRefreshUIReceiver = new RefreshUIReceiver();
        registerReceiver(mRefreshUIReceiver, filter);
    }

    @Override
    protected void onPause() {
        // The transition is applied only after the exit animation ran, so other pauses keep the
        // default transition; page-duration timing then ends for whichever of discover or result
        // is visible.
        if (mIsExitAnimationEnd) {
            overridePendingTransition(R.anim.anim_show, R.anim.anim_hide);
        }
        super.onPause();

        // report
        if ((null != mUiRecyclerViewDiscover) && (View.VISIBLE == mUiRecyclerViewDiscover.getVisibility())) {
            FReport.reportPageDurationEnd("search");
        }

        if ((null != mLayoutSearchResult) && (View.VISIBLE == mLayoutSearchResult.getVisibility())) {
            FReport.reportPageDurationEnd("search_result");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAndNotifySearchRelatedRecommendItem();

        // Posted to the main looper so the keyboard is hidden after the current resume work has
        // run, not during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                hideSoftInput();
            }
        });

        // report
        if ((null != mUiRecyclerViewDiscover) && (View.VISIBLE == mUiRecyclerViewDiscover.getVisibility())) {
            // Restarts the duration timing that onPause ended for the page that is still visible.
            FReport.reportPageDurationStart("search");
        }

        if ((null != mLayoutSearchResult) && (View.VISIBLE == mLayoutSearchResult.getVisibility())) {
            FReport.reportPageDurationStart("search_result");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UITracker.traceClean(this);
        // setIntent must come before initViewsValue, which reads the link, key and extras from
        // getIntent().
        setIntent(intent);
        UITracker.tracePage(this);
        isFirst = false;

        hideSoftInput();
        // Re-applies hint, text and search from the new intent's link without recreating the
        // views.
        initViewsValue();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open suggestion list; if not, the search bar may start its exit
        // animation, and finish is then left to onExitAnimationEnd. Keys that fall through also
        // hide the keyboard.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && !isBackFinish) {
            if (isSearchAssociativeWordViewVisible()) {
                hideSoftInput();
                hideSearchAssociativeWordView();
                return true;
            }
            if (mUISearchBar.isRunExitAnimation()) {
                return true;
            }
        }
        hideSoftInput();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // History is written on every stop, so a later onRestart reload reads what was saved here.
        super.onStop();
        // save search history
        saveSearchHistory();
    }

    @Override
    protected void onRestart() {
        // Reloads history from storage; the posted block in initSearchDiscover swaps out the old
        // history card if it was already in the discover list.
        super.onRestart();
        // discover
        initSearchDiscover();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is cleared, the receiver from onCreate is unregistered, and the history
        // load still running under its task key is cancelled.
        if (null != mSearchPresenter) {
            mSearchPresenter.clear();
        }
        unregisterReceiver(mRefreshUIReceiver);

        // cancel search history loading
        TaskUtils.getInstance().cancelTask("com.pritenor.video.KEY_SEARCH_HISTORY");
        isFirst = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // History is also saved when state is saved, through the same IO task as onStop.
        saveSearchHistory();
    }

    @Override
    public void initFindViews() {
        // The presenter is built first, then each section finds its views and wires its listeners;
        // the discover section also starts the history load here.
        initCommon();
        initSearchTitleBar();
        initSearchAssociativeWord();
        initSearchDiscover();
        initSearchResult();

    }

    /**
     * 数据变化时统一入口
     *
     * @param action action
     * @param uuid   id
     * @param data   data
     */
    @Override
    public void onUIRefresh(String action, int uuid, Object data) {
        // Callbacks arriving after the activity is destroyed or without a context are ignored.
        if ((null == mContext) || isDestroy()) {
            return;
        }

        if (TxtUtils.isEmpty(action)) {
            // An empty action with uuid equal to ACTION_SEARCH_ASSOCIATIVE_WORD, the id the text
            // listener passes to runUIMessage, requests suggestions for mCurrentEditKey.
            if (uuid == ACTION_SEARCH_ASSOCIATIVE_WORD) {// 搜索关键词
                requestSearchAssociativeWords();
            }
        } else if ("com.pritenor.video.KEY_DELETE_ITEM".equals(action) && data != null) {// 删除实体
            if (mUiRecyclerViewDiscover != null && EntityUtils.isNotNull(mDiscoverChannelEntity) &&
                    EntityUtils.isNotEmpty(mDiscoverChannelEntity.getList())) {
                int index = mDiscoverChannelEntity.getList().indexOf(data);
                if (index >= 0) {
                    mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", index, null);
                }
            }
            if (mUiRecyclerViewResult != null && EntityUtils.isNotNull(mDetailEntity) &&
                    EntityUtils.isNotEmpty(mDetailEntity.getList())) {
                int index = mDetailEntity.getList().indexOf(data);
                if (index >= 0) {
                    mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", index, null);
                }
            }
        }
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(this, true);

        // hint text
        LinkEntity linkEntity = new LinkEntity(getIntent().getStringExtra("link"));
        // The "title" parameter of the link becomes the hint only when non-empty, so an empty
        // title keeps the bar's default hint.
        String searchHintText = linkEntity.getParams("title");
        if (!TextUtils.isEmpty(searchHintText)) {
            setSearchHintText(searchHintText);
        }

        // text
        String searchText = linkEntity.getParams("key");
        // The key is set even when null or empty, which clears any text left from an earlier
        // intent.
        setSearchText(searchText);

        // AI search
        boolean isAISearch = "AISearch".equalsIgnoreCase(linkEntity.getHost());

        // Re-read on each new intent, so the back-key behaviour follows the latest launch.
        isBackFinish = getIntent().getBooleanExtra("back_finish", false);

        // No key shows discover and loads its data; a key hides discover and starts a search,
        // using AI search when the link host is "AISearch" in any letter case.
        if (TextUtils.isEmpty(searchText)) {
            // discover
            showDiscoveryView();
            requestSearchDiscover();
        } else {
            // discover
            hideDiscoveryView();
        }

        // search result
        if (!TextUtils.isEmpty(searchText)) {
            // Only the AI path trims the key; the normal search gets it as given.
            if (isAISearch) {// AI search
                requestAISearch(searchText.trim());
            } else {// search
                requestSearch(searchText);
            }
        }

        // report
        String tmpExtras = getIntent().getStringExtra("tmp_extras");
        // "tmp_extras" holds two comma-separated numbers passed as the search source and position;
        // for example "3,2" reports source 3 and position 2. With no extras, a key-based launch
        // reports source 8 and search start 3.
        if (!TxtUtils.isEmpty(tmpExtras)) {
            String[] strings = tmpExtras.split(",");
            if (strings != null && strings.length > 1) {
                CReport.reportSearch(FormatUtils.parseInt(strings[0], 0), "v2", searchText, FormatUtils.parseInt(strings[1], 0));
            }
        } else if (!TextUtils.isEmpty(searchText)) {
            CReport.reportSearch(8, "v2", searchText, 0);
            CReport.reportSearchStart(3);
        }

        hideSoftInput();
    }

    /**
     * 初始化Common
     */
    private void initCommon() {
        // present
        mSearchPresenter = new SearchPresenter(this);
    }

    /**
     * 初始化 搜索标题栏
     */
    private void initSearchTitleBar() {
        // The listener set here drives the switch between the three views: typing shows
        // suggestions, clearing returns to discover.
        mUISearchBar = (UINewSearchBar) findViewById(R.id.ui_new_search_bar);
        mUISearchBar.setSearchText(null, new UINewSearchBar.ISearchBarListener() {
            @Override
            public void onTextChanged(String text) {
                // The typed text is stored before runUIMessage so the suggestion request that
                // follows reads the new text.
                mCurrentEditKey = text;
                showSearchButton();
                mIsShouldShowAssociativeWordView = true;
                runUIMessage(ACTION_SEARCH_ASSOCIATIVE_WORD, text);
            }

            @Override
            public void onTextClear() {
                // Clearing empties the edit key and hides suggestions and results, so discover
                // becomes the only visible list.
                mCurrentEditKey = "";
                hideSearchAssociativeWordView();
                showSearchCancelButton();
                hideSearchResultView();
                showDiscoveryView();
            }

            @Override
            public void onSearchCancelClicked() {
                // If the bar starts its exit animation the activity waits for onExitAnimationEnd,
                // which finishes it; otherwise it finishes at once.
                if (mUISearchBar.isRunExitAnimation()) {
                    return;
                }
                finish();
            }

            @Override
            public void onExitAnimationEnd() {
                // Set before finish so onPause applies the matching transition.
                mIsExitAnimationEnd = true;
                finish();
            }
        });

        // 搜索
        mUISearchBar.setRightText(R.string.v_search, view -> {
            // Suggestions are turned off before searching so no late response reopens them over
            // the results.
            mIsShouldShowAssociativeWordView = false;
            // 点击搜索
            String editText = mUISearchBar.getEditText();
            hideSoftInput();
            hideSearchAssociativeWordView();
            requestSearch(editText);

            // After requestSearch, mCurrentSearchKey equals editText; when the bar treats it as
            // hint text it is written into the bar as real text and reported as source 1,
            // otherwise as source 2.
            if (mUISearchBar.isHintText(mCurrentSearchKey)) {
                setSearchText(mCurrentSearchKey);
                CReport.reportSearch(1, "v2", editText, 0);
            } else {
                CReport.reportSearch(2, "v2", editText, 0);
            }
        });

        // The left inset falls back to dp_12 when the extra is missing or not positive; the right
        // inset is passed as given, 0 by default.
        int left = getIntent().getIntExtra("search_bar_left", 0);
        if (left <= 0) {
            left = (int) getContext().getResources().getDimension(R.dimen.dp_12);
        }
        int right = getIntent().getIntExtra("search_bar_right", 0);
        mUISearchBar.initValue(left, right);
    }

    /**
     * 设置带默认值的hint文案
     *
     * @param text hint
     */
    private void setSearchHintText(String text) {
        mUISearchBar.setSearchHintText(text);
    }

    /**
     * 设置文案
     *
     * @param text Text
     */
    private void setSearchText(String text) {
        mUISearchBar.setSearchText(text);
    }

    /**
     * hideSoft
     */
    private void hideSoftInput() {
        // Null-checked because onKeyDown, onResume and onNewIntent may call this before the bar is
        // found.
        if (null != mUISearchBar) {
            mUISearchBar.hideSoftInput();
        }
    }

    /**
     * showSoft
     */
    private void showSoftInput() {
        if (null != mUISearchBar) {
            mUISearchBar.showSoftInput();
        }
    }

    /**
     * 显示搜索按钮
     */
    private void showSearchButton() {
        mUISearchBar.showSearchButton();
    }

    /**
     * 显示取消按钮
     */
    private void showSearchCancelButton() {
        mUISearchBar.showSearchCancelButton();
    }

    // region initSearchAssociativeWord 关联词

    /**
     * 初始化 关联词
     */
    private void initSearchAssociativeWord() {
        // Pull-to-refresh is disabled, and the factory builds only the suggestion item type and
        // returns null for any other view type.
        mUIRecyclerViewAssociative = (UIRecyclerView) findViewById(R.id.ui_recycler_view_associative);
        mUIRecyclerViewAssociative.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mUIRecyclerViewAssociative.setUIFactory(new UICoreFactory((context, viewType, parent, style) -> {
            if (UICoreFactory.LAYOUT_SEARCH_ASSOCIATIVE_WORD_ITEM == viewType) {
                return new UICardSearchAssociativeWord(context, parent, style, mSearchAssociativeWordItemEventListener);
            }
            return null;
        }));
    }

    /**
     * 联想词是否显示
     *
     * @return visible
     */
    private boolean isSearchAssociativeWordViewVisible() {
        // Used by the back key to decide whether the first back press only closes suggestions.
        return mUIRecyclerViewAssociative.getVisibility() == View.VISIBLE;
    }

    /**
     * showSearchView
     */
    private void showSearchAssociativeWordView() {
        mUIRecyclerViewAssociative.setVisibility(View.VISIBLE);
    }

    /**
     * hideSearchView
     */
    private void hideSearchAssociativeWordView() {
        mUIRecyclerViewAssociative.setVisibility(View.GONE);
    }

    /**
     * 请求联想词
     */
    private void requestSearchAssociativeWords() {
        // Sends mCurrentEditKey, so the request always uses the text of the latest text change.
        mSearchPresenter.requestSearchAssociativeWords(mCurrentEditKey);
    }

    /**
     * 显示联想词
     *
     * @param channelEntity a{@link ChannelEntity}
     */
    @Override
    public void refreshSearchAssociativeWords(ChannelEntity channelEntity) {
        // Suggestions show only when the response has a list and the user is still typing;
        // otherwise the list and the keyboard are hidden.
        if ((null != channelEntity) && (null != channelEntity.getList()) && mIsShouldShowAssociativeWordView) {
            showSearchAssociativeWordView();
            mUIRecyclerViewAssociative.onUIRefresh("ACTION_SET_VALUE", 0, channelEntity);
            mUIRecyclerViewAssociative.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        } else {
            hideSoftInput();
            hideSearchAssociativeWordView();
        }
    }

    /**
     * 请求联想词失败
     */
    @Override
    public void refreshSearchAssociativeWordsFailed() {
        // A failed request only hides the list; it is not retried.
        hideSearchAssociativeWordView();
    }

    // endregion

    // region initSearchDiscover 发现

    /**
     * 初始化 发现
     */
    private void initSearchDiscover() {
        // Each call finds the view again and starts a new history load under the same task key;
        // the param passed is not read inside runBackground.
        mUiRecyclerViewDiscover = (UIRecyclerView) findViewById(R.id.ui_recycler_view_discover);
        mUiRecyclerViewDiscover.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        TaskUtils.getInstance().runDoInBackground("com.pritenor.video.KEY_SEARCH_HISTORY", null, mSearchHistoryEntity, new IBackgroundToDo() {
            @Override
            public Object runBackground(String key, Object param, ICancelListener cancelListener, IUIListener uiListener) {
                // runBackground runs off the main thread. The loaded row is set up here, and the
                // field assignment and list update are posted to the view below so that they stay
                // on the UI thread.
                final FeedRowEntity historyEntity = SearchHistoryData.getSearchHistoryEntity();
                // The loaded row is given the row-list layout and a forced show type, and an empty
                // image list when it has none, since addSearchHistoryKey keeps the keys in that
                // list.
                historyEntity.setLayoutType(UICoreFactory.LAYOUT_ROW_LIST);
                historyEntity.setShowType(1);// 强制显示
                if (null == historyEntity.getImageList()) {
                    historyEntity.setImageList(new LinkedList<>());
                }

                mUiRecyclerViewDiscover.post(() -> {
                    // On a reload the old history row is first removed from the discover list and
                    // the insert flag is cleared, so the new row can be inserted without leaving
                    // two history cards.
                    if (isHistoryCardInsertAlready && (null != mDiscoverChannelEntity)) {
                        mDiscoverChannelEntity.getList().remove(mSearchHistoryEntity);
                        isHistoryCardInsertAlready = false;
                    }
                    mSearchHistoryEntity = historyEntity;
                    // Keys searched during the load are applied in arrival order, so the latest
                    // one ends at the front.
                    for (String pendingKey : mPendingHistoryKeys) {
                        addSearchHistoryKey(pendingKey);
                    }
                    mPendingHistoryKeys.clear();
                    if (null != mDiscoverChannelEntity) {
                        refreshSearchDiscoveryWithHistoryCard();
                    }
                });

                return null;
            }
        });
    }

    /**
     * 添加 发现页搜索历史
     *
     * @param searchKey searchKey
     */
    private void addSearchHistoryKey(String searchKey) {
        // History stays null until the background load in initSearchDiscover finishes. Keys
        // searched before that are kept and added once it is loaded.
        if ((null == mSearchHistoryEntity) && !TxtUtils.isEmpty(searchKey)) {
            mPendingHistoryKeys.add(searchKey);
            return;
        }
        // From here the row exists, so an empty key or a missing key list ends the call without
        // changes.
        if ((null == mSearchHistoryEntity) || TxtUtils.isEmpty(searchKey) || (null == mSearchHistoryEntity.getImageList())) {
            return;
        }

        // Moves a repeated key to the front; for example, [a,b,c,d,e,f] plus c gives
        // [c,a,b,d,e,f], and plus g gives [g,a,b,c,d,e,f], whose last entry f is then dropped.
        int index = mSearchHistoryEntity.getImageList().indexOf(searchKey);
        if (index >= 0) {// 已经存在
            mSearchHistoryEntity.getImageList().remove(index);
        }
        mSearchHistoryEntity.getImageList().add(0, searchKey);
        if (mSearchHistoryEntity.getImageList().size() > SEARCH_HISTORY_COUNT) {// drop the oldest
            mSearchHistoryEntity.getImageList().remove(mSearchHistoryEntity.getImageList().size() - 1);
        }
        if (mSearchHistoryEntity != null) {
            // The discover list is set again so the changed history card is redrawn, and it is
            // only shown when the list is visible.
            mUiRecyclerViewDiscover.onUIRefresh("ACTION_SET_VALUE", 0, mDiscoverChannelEntity);// 数据传递
            if (View.VISIBLE == mUiRecyclerViewDiscover.getVisibility()) {
                mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
            }
        }
    }

    /**
     * 保存 搜索历史
     */
    public void saveSearchHistory() {
        // The current history row is handed to an IO task, so the write runs off the calling
        // thread.
        AsyncTaskUtils.exeIOTask(new SaveSearchHistoryRunnable(mSearchHistoryEntity));
    }

    /**
     * 请求搜索发现
     */
    private void requestSearchDiscover() {
        // The new discover data comes without the history card, so the insert flag is cleared
        // before asking for it.
        isHistoryCardInsertAlready = false;
        mSearchPresenter.requestSearchDiscovery();
    }

    /**
     * 加载发现数据
     *
     * @param channelEntity a{@link ChannelEntity}
     */
    @Override
    public void refreshSearchDiscovery(ChannelEntity channelEntity) {
        // Null or empty discover data is ignored and the previous list stays; the history card is
        // merged only once both it and the history row exist.
        if ((null != channelEntity) && !EntityUtils.isEmpty(channelEntity.getList())) {
            mDiscoverChannelEntity = channelEntity;

            if (mSearchHistoryEntity != null) {
                refreshSearchDiscoveryWithHistoryCard();
            }
        }
    }

    /**
     * 搜索发现中包含历史 搜索记录
     */
    private void refreshSearchDiscoveryWithHistoryCard() {
        // Whichever of the discover data and the history load finishes second calls this; the flag
        // keeps a later call from adding the card again.
        if (isHistoryCardInsertAlready) {
            return;
        }
        isHistoryCardInsertAlready = true;

        // Hides the loading view before the data is set; the history card is always inserted at
        // index 0.
        mUiRecyclerViewDiscover.hideLoadingView();
        // add search key history
        mDiscoverChannelEntity.getList().add(0, mSearchHistoryEntity);

        // refresh
        mUiRecyclerViewDiscover.onUIRefresh("ACTION_SET_VALUE", 0, mDiscoverChannelEntity);

        // notify refresh
        if (View.VISIBLE == mUiRecyclerViewDiscover.getVisibility()) {
            mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        }
    }

    /**
     * 搜索发现 加载失败
     */
    @Override
    public void refreshSearchDiscoveryFailed() {
        // The retry button runs requestSearchDiscover again, which also clears the insert flag.
        mUiRecyclerViewDiscover.showDataRetry(view -> requestSearchDiscover());
    }

    /**
     * 显示Discovery View
     */
    private void showDiscoveryView() {
        // Returns early when the list is missing or already visible, so page-duration timing
        // starts only once for each change to visible.
        if ((null == mUiRecyclerViewDiscover) || (View.VISIBLE == mUiRecyclerViewDiscover.getVisibility())) {
            return;
        }

        // report
        FReport.reportPageDurationStart("search");

        mUiRecyclerViewDiscover.setVisibility(View.VISIBLE);
        mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);

    }

    /**
     * 隐藏Discovery View
     */
    private void hideDiscoveryView() {
        // Returns early when already gone, so each start has one end of "search" timing.
        if ((null == mUiRecyclerViewDiscover) || (View.GONE == mUiRecyclerViewDiscover.getVisibility())) {
            return;
        }

        // report
        FReport.reportPageDurationEnd("search");
        mUiRecyclerViewDiscover.setVisibility(View.GONE);
        mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_UI_HIDE", 0, null);
    }

    // endregion

    // region initSearchResult 搜索结果页

    /**
     * 初始化搜索结果
     */
    private void initSearchResult() {
        // Pull-to-refresh is disabled; paging runs on the invisible-item listener instead. The
        // factory keeps the empty-result card so its key can be updated later.
        mLayoutSearchResult = findViewById(R.id.layout_search_result);
        mUiRecyclerViewResult = (UIRecyclerView) findViewById(R.id.ui_recycler_view_result);
        mUiRecyclerViewResult.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);

        mUiRecyclerViewResult.setUIFactory(new UICoreFactory((context, viewType, parent, style) -> {
            if (UICoreFactory.LAYOUT_LIST_ITEM_LONG_V2 == viewType) {
                UIListLongV2 uiListLongV2 = new UIListLongV2(context, parent, style);
                uiListLongV2.setOnEventListener(mUIListLongV2EventListener);
                return uiListLongV2;
            } else if (UICoreFactory.LAYOUT_EMPTY_LIST_NO_DATA == viewType) {
                mUiCardEmptyListNoData = new UICardEmptyListNoData(context, parent, style);
                mUiCardEmptyListNoData.setKey(mCurrentSearchKey);
                return mUiCardEmptyListNoData;
            } else if (UICoreFactory.LAYOUT_LIST_ITEM_WIDE_V2 == viewType) {
                UIListWideV2 uiListWideV2 = new UIListWideV2(context, parent, style);
                uiListWideV2.setEventListener(mUIListWideEventListener);
                return uiListWideV2;
            }
            return null;
        }));

        // Fires as the list scrolls; the next-page method itself drops calls while a request is
        // still running.
        mUiRecyclerViewResult.getUIRecyclerListView().setOnInvisibleItemCountListener(invisibleItemCount -> {
            if (invisibleItemCount <= PRE_COUNT_LOAD_MORE_RESULT && !TextUtils.isEmpty(mNextUrlForSearchResult)) {
                requestSearchNextPage(mNextUrlForSearchResult);
            }
        });

        mUiRecyclerViewResult.getUIRecyclerListView().getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Shows the tip only after scrolling past position 15 and hides it when the user
                // scrolls back above it.
                if (mUiRecyclerViewResult.getUIRecyclerListView().getLastVisiblePosition() > SHOW_FLOAT_MIN_ITEM_COUNT) {
                    checkAndShowFloatTipLayer();
                } else {
                    hideFloatTipLayer();
                }

            }
        });

        // Reaching the last item shows the tip even when the list is short.
        mUiRecyclerViewResult.getUIRecyclerListView().setOnLastItemVisibleListener(() -> {
            checkAndShowFloatTipLayer();
        });

        // 过滤条件
        mUiSearchFilter = (UISearchFilter) findViewById(R.id.ui_search_filter);
        // A filter change searches the current key again with the chosen conditions.
        mUiSearchFilter.setFilterEventListener(this::filterConditionChanged);

        // float tip
        mLayoutFloatTip = findViewById(R.id.layout_float_tip);
        mTvFloatTipFeedback = findViewById(R.id.tv_tip_feedback);
        // Opens feedback through a link with the "UserFeedback" host and "Search" parameter, then
        // reports the click.
        mTvFloatTipFeedback.setOnClickListener(view -> {
            // 反馈
            CUtils.getInstance().openLink(getContext(), CEntitys.createLinkHost("UserFeedback", "Search"), null, null, null, 0);
            CReport.reportSearchFeedback();
        });
        mTvFloatTipGlobalSearch = findViewById(R.id.tv_tip_global_search);
        // Sends the current search key to the global search screen.
        mTvFloatTipGlobalSearch.setOnClickListener(view -> {
            // 全局搜索
            GlobalSearchUtils.openGlobalSearch(mContext, mCurrentSearchKey);
            CReport.reportSearchAllNet();
        });
        mViewCloseSearchTip = findViewById(R.id.iv_close_search_tip);
        // Hides the tip until the next result set or until the result view is hidden.
        mViewCloseSearchTip.setOnClickListener(view -> {
            // 暂时关闭
            isTipClosedByUser = true;
            hideFloatTipLayer();
        });
    }

    /**
     * 过滤器改变监听
     *
     * @param conditions 过滤项
     */
    public void filterConditionChanged(String conditions) {
        // The key is not changed by a filter change; the conditions go with the current key.
        requestSearchWithFilterCondition(mCurrentSearchKey, conditions);
    }


    /**
     * 显示搜索结果页
     */
    private void showSearchResultView() {
        // report
        if (View.VISIBLE != mLayoutSearchResult.getVisibility()) {
            // Duration timing starts only when the view goes from hidden to visible, which pairs
            // it with the end in hideSearchResultView.
            FReport.reportPageDurationStart("search_result");
        }

        mLayoutSearchResult.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏搜索结果页
     */
    private void hideSearchResultView() {

        // report
        if (View.VISIBLE == mLayoutSearchResult.getVisibility()) {
            // Duration timing ends only if the view was visible; the closed flag is reset so the
            // next result set may show the tip again.
            FReport.reportPageDurationEnd("search_result");
        }

        mLayoutSearchResult.setVisibility(View.GONE);

        // float tip
        isTipClosedByUser = false;
        hideFloatTipLayer();

    }

    /**
     * show tip float layout
     */
    private void checkAndShowFloatTipLayer() {
        // The tip is not shown when already visible, when closed by the user, off MIUI, or when
        // MiuiUtils.isXMS() is true; otherwise it slides in from the bottom over 300 ms with no
        // delay.
        if (mLayoutFloatTip != null) {
            if (mLayoutFloatTip.getVisibility() == View.VISIBLE
                    || isTipClosedByUser
                    || !AppConfig.IS_MIUI_SYSTEM
                    || MiuiUtils.isXMS()
                    ) {
                return;
            }

            mLayoutFloatTip.setVisibility(View.VISIBLE);
            AnimUtils.animatorBottomIn(mLayoutFloatTip, 0L, 300, null, null);
        }
    }

    private void hideFloatTipLayer() {
        if (mLayoutFloatTip != null) {
            // Hiding has no animation; an already hidden tip is left as it is.
            if (mLayoutFloatTip.getVisibility() != View.VISIBLE) {
                return;
            }
            mLayoutFloatTip.setVisibility(View.GONE);
        }
    }

    /**
     * 请求AI搜索
     *
     * @param key a{@link String}
     */
    private void requestAISearch(String key) {
        // Resets paging like requestSearch but shows no loading view, and the result arrives
        // through refreshAISearchResult.
        mCurrentSearchKey = key;
        mNextUrlForSearchResult = null;// 取消下次请求
        mIsRequestingNextPage = false;// 置为false， 取消不必要的请求
        addSearchHistoryKey(key);
        mSearchPresenter.requestAISearch(key);
    }

    /**
     * AISearch结果
     *
     * @param channelEntity a{@link ChannelEntity}
     */
    @Override
    public void refreshAISearchResult(ChannelEntity channelEntity) {
        // AI results go straight into the result list; paging, filter and float tip are not
        // updated here.
        showSearchCancelButton();
        showSearchResultView();

        mUiRecyclerViewResult.hideLoadingView();
        mUiRecyclerViewResult.onUIRefresh("ACTION_SET_VALUE", 0, channelEntity);
        mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    /*================================================================
     *                                                                *
     *                      搜索模块(请求、返回、recommend)                       *
     *                                                                *
     *================================================================*/

    /**
     * 请求搜索
     *
     * @param key a{@link String}
     */
    private void requestSearch(String key) {
        // The next URL and in-flight flag are reset before the request, so a scroll or a late page
        // answer from the previous key cannot append to the new results.
        mCurrentSearchKey = key;
        mNextUrlForSearchResult = null;// 取消下次请求
        mIsRequestingNextPage = false;// 置为false， 取消不必要的请求
        addSearchHistoryKey(key);
        // The loading view stays until a result or failure callback hides it or shows retry.
        mUiRecyclerViewResult.showLoading();
        mSearchPresenter.requestSearch(key, true, null, true);
    }

    /**
     * 请求 搜索 条件过滤
     *
     * @param key        key
     * @param conditions 过滤项
     */
    private void requestSearchWithFilterCondition(String key, String conditions) {
        // mCurrentSearchKey is left as it is and no loading view is shown; only the paging state
        // is reset before the filtered request.
        mNextUrlForSearchResult = null;// 取消下次请求
        mIsRequestingNextPage = false;// 置为false， 取消不必要的请求
        addSearchHistoryKey(key);
        mSearchPresenter.requestSearch(key, false, conditions, true);
    }

    /**
     * Search结果
     *
     * @param detailEntity a{@link NewSearchResultDetailEntity}
     * @param isNew        是否为不带过滤条件的搜索
     */
    @Override
    public void refreshSearchResult(NewSearchResultDetailEntity detailEntity, boolean isNew) {
        // A null result is dropped without changing the current list.
        if (null == detailEntity) {
            return;
        }
        // recommend
        resetSearchRelatedRecommend();

        // Any old recommend position is dropped before the list is replaced, since it belongs to
        // the previous list.
        mDetailEntity = detailEntity;
        // Taken from the new result, so paging continues from this response.
        mNextUrlForSearchResult = mDetailEntity.getNext();

        showSearchCancelButton();
        showSearchResultView();

        // Filter setting
        if (isNew && (null == mDetailEntity.getTabFilter() || EntityUtils.isEmpty(mDetailEntity.getTabFilter().getItemList()))) {
            // For a new search with no filter items the bar is hidden; in every other case it
            // stays visible, so a filtered search with no items still shows the bar.
            mUiSearchFilter.setVisibility(View.GONE);
        } else {
            mUiSearchFilter.setVisibility(View.VISIBLE);
        }
        // Filter items are set only when present, so otherwise the bar keeps its previous items.
        if ((null != mDetailEntity.getTabFilter()) && EntityUtils.isNotEmpty(mDetailEntity.getTabFilter().getItemList())) {
            mUiSearchFilter.setData(mDetailEntity.getTabFilter().getItemList());
        }

        // The empty-result card exists only after the factory built it; if built later it reads
        // mCurrentSearchKey itself.
        if (mUiCardEmptyListNoData != null) {
            mUiCardEmptyListNoData.setKey(mCurrentSearchKey);
        }

        mUiRecyclerViewResult.hideLoadingView();
        mUiRecyclerViewResult.onUIRefresh("ACTION_SET_VALUE", 0, mDetailEntity);
        mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        // Each new result set starts at the top, even after filtering a list that was scrolled.
        mUiRecyclerViewResult.getUIRecyclerListView().scrollToPosition(0);


        // float tip
        isTipClosedByUser = false;
        // With no next page the whole result fits in one response, so the tip may show at once.
        if (TextUtils.isEmpty(mNextUrlForSearchResult)) {// no more data
            checkAndShowFloatTipLayer();
        } else {
            hideFloatTipLayer();
        }

    }

    /**
     * 请求失败
     */
    @Override
    public void refreshSearchResultFailed() {
        // Hides the filter and shows a retry that repeats the last full search with the current
        // key.
        showSearchCancelButton();
        showSearchResultView();

        mUiSearchFilter.setVisibility(View.GONE);
        mUiRecyclerViewResult.showDataRetry(view -> requestSearch(mCurrentSearchKey));
    }

    /**
     * 请求搜索下一页
     */
    private void requestSearchNextPage(String url) {
        // An empty URL or a request already in flight ends the call, so scroll events send at most
        // one page request at a time.
        if (TextUtils.isEmpty(url) || mIsRequestingNextPage) {
            return;
        }
        mIsRequestingNextPage = true;
        mSearchPresenter.requestSearchNextPage(url);
    }

    /**
     * Search下一页结果
     */
    @Override
    public void refreshSearchResultNextPage(NewSearchResultDetailEntity newSearchResultDetailEntity) {
        // Answers that arrive after a new search reset the flag are dropped, which keeps old pages
        // out of the new list.
        if (!mIsRequestingNextPage) {
            return;
        }

        mIsRequestingNextPage = false;
        // An empty or missing page ends paging by clearing the next URL.
        if (null == mDetailEntity || null == newSearchResultDetailEntity || EntityUtils.isEmpty(newSearchResultDetailEntity.getList())) {
            mNextUrlForSearchResult = null;// no more data
            return;
        }

        // New rows are appended to the same list object, so stored recommend positions and row
        // indexes stay valid.
        mDetailEntity.getList().addAll(newSearchResultDetailEntity.getList());
        mNextUrlForSearchResult = newSearchResultDetailEntity.getNext();

        // notify refresh list
        mUiRecyclerViewResult.onUIRefresh("ACTION_SET_VALUE", 0, mDetailEntity);
        mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    /**
     * Search下一页失败
     */
    @Override
    public void refreshSearchResultNextPageFailed() {
        if (!mIsRequestingNextPage) {
            return;
        }
        mIsRequestingNextPage = false;
    }

    /*================================================================
     *                                                                *
     *                              相关推荐                             *
     *                                                                *
     *================================================================*/

    private void resetSearchRelatedRecommend() {
        // -1 means no recommend card is in the current list.
        mLastSearchRelatedRecommendPosition = -1;
    }

    /**
     * 请求相关推荐
     *
     * @param segmentTitle   segmentTitle
     * @param feedRowEntity  所在行
     */
    private void requestSearchRelatedRecommend(String segmentTitle, FeedRowEntity feedRowEntity) {
        // Opening a result item sets the flag so the card is inserted when this activity resumes.
        mShowRefreshSearchRelatedRecommendItem = true;
        mSearchPresenter.requestSearchRelatedRecommend(segmentTitle, feedRowEntity);
    }

    @Override
    public void refreshSearchRelatedRecommend(SearchRelatedRecommendEntity searchRelatedRecommendEntity, FeedRowEntity feedRowEntity) {
        // Only stored here; the list is changed later in refreshSearchRelatedRecommend, called
        // from onResume.
        mTempSearchRelatedRecommendEntity = searchRelatedRecommendEntity;
        mTempSearchRelatedRecommendRowEntity = feedRowEntity;
    }

    public void refreshSearchRelatedRecommend() {
        // Without result rows or an anchor row nothing can be inserted, so the temp data is
        // dropped.
        if (null == mDetailEntity || EntityUtils.isEmpty(mDetailEntity.getList()) || (null == mTempSearchRelatedRecommendRowEntity)) {
            mTempSearchRelatedRecommendEntity = null;
            mTempSearchRelatedRecommendRowEntity = null;
            return;
        }

        // An empty recommendation removes the card shown before, if any, so an item with no
        // recommendations leaves no card under another row.
        if ((null == mTempSearchRelatedRecommendEntity) || EntityUtils.isEmpty(mTempSearchRelatedRecommendEntity.getList())) {
            // clear other recommend card
            if (mLastSearchRelatedRecommendPosition > 0) {
                mDetailEntity.getList().remove(mLastSearchRelatedRecommendPosition);
            }
            resetSearchRelatedRecommend();

            mTempSearchRelatedRecommendEntity = null;
            mTempSearchRelatedRecommendRowEntity = null;
            return;
        }

        // The anchor row is found by equals in the current list; if it is gone, after a new search
        // for example, the recommendation is dropped.
        int target = mDetailEntity.getList().indexOf(mTempSearchRelatedRecommendRowEntity);
        if (target < 0) {
            mTempSearchRelatedRecommendEntity = null;
            mTempSearchRelatedRecommendRowEntity = null;
            return;
        }

        // The card goes right under the anchor row, so target is always at least 1.
        target = target + 1;

        // The card uses the string-list layout and plays its expand animation when shown.
        FeedRowEntity recommendRowEntity = new FeedRowEntity();
        recommendRowEntity.setLayoutType(UICoreFactory.LAYOUT_STRING_LIST_TARGET);
        recommendRowEntity.setList(mTempSearchRelatedRecommendEntity.getList());
        recommendRowEntity.setBaseLabel(mTempSearchRelatedRecommendEntity.getTitle());
        recommendRowEntity.setShowExpandAnimation(true);
        recommendRowEntity.setSearchRelatedRecommend(true);


        // 插入新的
        mDetailEntity.getList().add(target, recommendRowEntity);

        // last > 0
        if (mLastSearchRelatedRecommendPosition > 0) {
            // Inserting at target shifts a card at or after it down by one; a card before it
            // shifts the new card up after removal. For example, with the card at 2 and target 4,
            // removing index 2 moves the new card to 3.
            if (mLastSearchRelatedRecommendPosition >= target) {
                mLastSearchRelatedRecommendPosition++;
            } else {
                target--;
            }

            // 删除之前的
            mDetailEntity.getList().remove(mLastSearchRelatedRecommendPosition);
        }
        // 更改当前位置
        mLastSearchRelatedRecommendPosition = target;
        // The temp data is cleared, so a repeat resume with no new answer changes nothing.
        mTempSearchRelatedRecommendEntity = null;
        mTempSearchRelatedRecommendRowEntity = null;
    }

    private void checkAndNotifySearchRelatedRecommendItem() {
        // Runs only after an item was opened, so a normal resume does not redraw the result list.
        if (!mShowRefreshSearchRelatedRecommendItem) {
            return;
        }

        // add recommend
        refreshSearchRelatedRecommend();
        // The list is set and shown again after the insert or removal so the change appears.
        mUiRecyclerViewResult.onUIRefresh("ACTION_SET_VALUE", 0, mDetailEntity);
        mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        mShowRefreshSearchRelatedRecommendItem = false;
    }

    /**
     * for report
     *
     * @return pageName
     */
    @Override
    public String getPageName() {
        // Page name used in reports.
        return "搜索页V2";
    }


    /**
     * Static so the queued task holds only the history row and no reference to the activity.
     */
    public static class SaveSearchHistoryRunnable implements Runnable {

        private FeedRowEntity historyEntity;

        public SaveSearchHistoryRunnable(FeedRowEntity historyEntity) {
            this.historyEntity = historyEntity;
        }

        @Override
        public void run() {
            // Runs on the IO task started by saveSearchHistory and writes the row it was given
            // when it was built.
            SearchHistoryData.setSearchHistoryEntity(historyEntity);
        }
    }
}
