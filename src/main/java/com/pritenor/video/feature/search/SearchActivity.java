/*
 * Runs a search screen with three views that take turns: a discovery list with a search-history
 * card on top, an associative-word list shown while typing, and a result list with a filter bar
 * and a floating tip. Search bar callbacks and the intent's "link" extra start requests on
 * SearchPresenter. The presenter answers through the refresh... callbacks, which store entities in
 * fields and push them into a UIRecyclerView with "ACTION_SET_VALUE" followed by
 * "com.pritenor.video.KEY_UI_SHOW". History loads in the background on each initSearchDiscover,
 * and keys searched before it arrives wait in mPendingHistoryKeys. History is saved on an IO task
 * at onStop and at state save. Related recommendations are held on arrival and only spliced into
 * the result list when onResume runs.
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
import android.view.MotionEvent;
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
import com.pritenor.video.framework.FrameworkPreference;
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

public class SearchActivity extends BaseSearchActivity {
    /**
     * The float tip is shown once the last visible result position is greater than this sum (15),
     * so position 16 is the first that shows it while scrolling.
     */
    private static final int SHOW_FLOAT_MIN_ITEM_COUNT = 4 + 11;
    /**
     * Cap on history keys; adding an eleventh key drops the oldest one at the end of the list.
     */
    private static final int SEARCH_HISTORY_COUNT = 10;
    /**
     * Message code sent through runUIMessage by onTextChanged and dispatched in onUIRefresh, which
     * handles it only when the key is empty.
     */
    private static final int ACTION_SEARCH_ASSOCIATIVE_WORD = 1;
    /**
     * A next page is requested once the list reports this many or fewer items left to reach.
     */
    private static final int PRE_COUNT_LOAD_MORE_RESULT = 4;
    /**
     * View type given to the history card; the discovery factory maps only this type to
     * UISearchHistoryBar.
     */
    private static final int LAYOUT_TYPE_SEARCH_HISTORY = 100000;
    /**
     * Last non-empty discovery data; while isHistoryCardInsertAlready is true, its list holds
     * mSearchHistoryEntity at index 0.
     */
    private ChannelEntity mDiscoverChannelEntity;
    private UINewSearchBar mUISearchBar;
    private UIRecyclerView mUiRecyclerViewDiscover;
    private UIRecyclerView mUiRecyclerViewResult;
    private UIRecyclerView mUIRecyclerViewAssociative;
    private SearchPresenter mSearchPresenter;
    private View mViewCloseSearchTip;
    /**
     * Text as currently typed; the associative-word request reads this field, not the message
     * argument.
     */
    private String mCurrentEditKey;
    /**
     * Last key submitted for search; used for retry, filter changes, download reports, global
     * search and the empty-list card.
     */
    private String mCurrentSearchKey;
    /**
     * Set by back press or cancel so onPause knows the page is closing; onPause clears it again.
     */
    private boolean mIsBack = false;
    private View mTvFloatTipFeedback;
    private View mTvFloatTipGlobalSearch;
    private View mLayoutFloatTip;
    private View mLayoutSearchResult;
    /**
     * From the "back_finish" intent extra; when true, the back key skips the step that only closes
     * the suggestion list.
     */
    private boolean isBackFinish = false;
    private UISearchFilter mUiSearchFilter;
    private RefreshUIReceiver mRefreshUIReceiver;
    /**
     * Null until the background load posts its result; its image list holds history keys, newest
     * first.
     */
    private FeedRowEntity mSearchHistoryEntity;
    /**
     * Keys searched before history finished loading; replayed in order into the history list once
     * it arrives, then cleared.
     */
    private final LinkedList<String> mPendingHistoryKeys = new LinkedList<>();
    private UICardEmptyListNoData mUiCardEmptyListNoData;
    private boolean mIsExitAnimationEnd = false;
    /**
     * True after typing, false after a search is submitted, so a suggestion response that lands
     * after a submit is discarded by refreshSearchAssociativeWords.
     */
    private boolean mIsShouldShowAssociativeWordView = false;
    private UICardSearchAssociativeWord.OnEventListener mSearchAssociativeWordItemEventListener = new UICardSearchAssociativeWord.OnEventListener() {
        @Override
        public void onItemClicked(String title, int position) {
            // Read before setSearchText overwrites the field, so the report carries both the typed
            // text and the chosen suggestion.
            String originalText = mUISearchBar.getEditText();
            mUISearchBar.setSearchText(title);
            // Cleared before searching so a suggestion response still in flight cannot reopen the
            // list over the results.
            mIsShouldShowAssociativeWordView = false;
            hideSoftInput();
            hideSearchAssociativeWordView();
            requestSearch(title);
            // Positions are reported 1-based; the last argument is 1 here for click-to-search and
            // 2 in the fill-only callback below.
            CReport.reportSearchSugFill(originalText, title, position + 1, 1);
            CReport.reportSearch(5, "v2", title, position + 1);
        }

        @Override
        public void onUseSearchAssociativeWordClicked(String title, int position) {
            // Fills the field with the suggestion without searching or hiding the list.
            String originalText = mUISearchBar.getEditText();
            mUISearchBar.setSearchText(title);
            CReport.reportSearchSugFill(originalText, title, position + 1, 2);
        }

        @Override
        public void onItemShow(String title, int position) {
            CReport.reportSearchSugShow(mUISearchBar.getEditText(), title, position + 1);
        }
    };
    /**
     * Static, so it is shared across instances; it is true until onNewIntent reuses the activity
     * and is reset in onDestroy. It gates the delayed keyboard in initViewsValue.
     */
    private static boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITracker.tracePage(this);
        setContentView(R.layout.activity_search_new);
        // The receiver is unregistered in onDestroy and is also handed to
        // StartOfflineUtils.showAllEpisode from the result list's download callback.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_CHOICE_UI");
        mRefreshUIReceiver = new RefreshUIReceiver();
        this.registerReceiver(mRefreshUIReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsBack) {
            overridePendingTransition(0, 0);
            mIsBack = false;
        }
        // Ends the page-duration report for whichever view is visible; onResume starts the
        // matching report again.
        if (mUiRecyclerViewDiscover != null && mUiRecyclerViewDiscover.getVisibility() == View.VISIBLE) {
            FReport.reportPageDurationEnd("search");
        }
        if (mLayoutSearchResult != null && mLayoutSearchResult.getVisibility() == View.VISIBLE) {
            FReport.reportPageDurationEnd("search_result");
        }
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        mIsBack = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Splices in a related recommendation fetched while the user was on an opened item, if one
        // is pending.
        checkAndNotifySearchRelatedRecommendItem();
        // Posted rather than called directly, so the keyboard is hidden after the current onResume
        // pass has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                hideSoftInput();
            }
        });
        if (mUiRecyclerViewDiscover != null && mUiRecyclerViewDiscover.getVisibility() == View.VISIBLE) {
            FReport.reportPageDurationStart("search");
        }
        if (mLayoutSearchResult != null && mLayoutSearchResult.getVisibility() == View.VISIBLE) {
            FReport.reportPageDurationStart("search_result");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the tracker, swaps the intent, then traces again, so tracking follows the new
        // intent; initViewsValue then re-reads the new link.
        UITracker.traceClean(this);
        setIntent(intent);
        UITracker.tracePage(this);
        // Marks the activity as reused, so initViewsValue hides the keyboard instead of showing
        // it.
        isFirst = false;
        hideSoftInput();
        initViewsValue();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With suggestions visible, back only closes them and the event is consumed; in every
        // other case the keyboard is hidden and the key goes to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode && !isBackFinish) {
            if (isSearchAssociativeWordViewVisible()) {
                hideSoftInput();
                hideSearchAssociativeWordView();
                return true;
            }
        }
        hideSoftInput();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while a view holds focus hides the keyboard; the event is still dispatched as
        // usual.
        if (null != getCurrentFocus()) {
            hideSoftInput();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists history each time the page stops, not only when it is destroyed.
        saveSearchHistory();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads history when returning to the page. The reloaded card replaces the one in the
        // current discovery list.
        initSearchDiscover();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mSearchPresenter) {
            // Releases the presenter, the receiver and the background history task, which is
            // cancelled by the key it was started with.
            mSearchPresenter.clear();
        }
        unregisterReceiver(mRefreshUIReceiver);
        TaskUtils.getInstance().cancelTask("com.pritenor.video.KEY_SEARCH_HISTORY");
        // Resets the shared flag so the next fresh instance can show the keyboard on entry again.
        isFirst = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        saveSearchHistory();
    }

    @Override
    public void initFindViews() {
        // The presenter must exist before the others, because initSearchDiscover and the search
        // bar callbacks call into it.
        initCommon();
        initSearchTitleBar();
        initSearchAssociativeWord();
        initSearchDiscover();
        initSearchResult();
    }

    @Override
    public void onUIRefresh(String key, int intArg, Object objArg) {
        // Drops messages that arrive after the page is gone.
        if (null == mContext || isDestroy()) {
            return;
        }

        // An empty key marks an internal message from runUIMessage; intArg carries its code.
        if (TxtUtils.isEmpty(key)) {
            switch (intArg) {
                case ACTION_SEARCH_ASSOCIATIVE_WORD:
                    requestSearchAssociativeWords();
                    break;
                default:
                    break;
            }
        } else {
            switch (key) {
                // The deleted object is looked up in both the discovery list and the result list,
                // and each list that holds it is told to remove that position.
                case "com.pritenor.video.KEY_DELETE_ITEM":
                    if (null == objArg) {
                        break;
                    }
                    if (mUiRecyclerViewDiscover != null && EntityUtils.isNotNull(mDiscoverChannelEntity)
                            && EntityUtils.isNotEmpty(mDiscoverChannelEntity.getList())) {
                        int position = mDiscoverChannelEntity.getList().indexOf(objArg);
                        if (position >= 0) {
                            mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", position, null);
                        }
                    }

                    if (mUiRecyclerViewResult != null && EntityUtils.isNotNull(mDetailEntity)
                            && EntityUtils.isNotEmpty(mDetailEntity.getList())) {
                        int position = mDetailEntity.getList().indexOf(objArg);
                        if (position >= 0) {
                            mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", position, null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(this, true);
        // The "link" extra is parsed for "title" (the hint), "key" (the search text) and the host,
        // where "AISearch" in any letter case selects AI search.
        LinkEntity linkEntity = new LinkEntity(getIntent().getStringExtra("link"));
        String title = linkEntity.getParams("title");
        if (!TextUtils.isEmpty(title)) {
            setSearchHintText(title);
        }
        String key = linkEntity.getParams("key");
        setSearchText(key);
        boolean isAISearch = "AISearch".equalsIgnoreCase(linkEntity.getHost());
        isBackFinish = getIntent().getBooleanExtra("back_finish", false);

        // With no key, discovery is shown and requested; with a key, discovery is hidden and a
        // search starts at once, with the key trimmed only for AI search.
        if (TextUtils.isEmpty(key)) {
            showDiscoveryView();
            requestSearchDiscover();
        } else {
            hideDiscoveryView();
        }
        if (!TextUtils.isEmpty(key)) {
            if (isAISearch) {
                requestAISearch(key.trim());
            } else {
                requestSearch(key);
            }
        }
        // "tmp_extras" is read as "module,position". For example, "3,7" reports module 3 at
        // position 7, and a part that cannot be parsed becomes 0. With no extras but a key, the
        // search is reported as module 8.
        String tmpExtras = getIntent().getStringExtra("tmp_extras");
        if (!TxtUtils.isEmpty(tmpExtras)) {
            String[] extras = tmpExtras.split(",");
            if (extras != null && extras.length > 1) {
                int module = FormatUtils.parseInt(extras[0], 0);
                int position = FormatUtils.parseInt(extras[1], 0);
                CReport.reportSearch(module, "v2", key, position);
            }
        } else if (!TextUtils.isEmpty(key)) {
            CReport.reportSearch(8, "v2", key, 0);
            CReport.reportSearchStart(3);
        }

        // The keyboard opens 500 ms after entry only on a first launch with the A/B flag on;
        // otherwise it is hidden.
        if (isFirst && FrameworkPreference.getInstance().iSearchShowKeyboardAbTestOpen()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput();
                }
            }, 500);
        } else {
            hideSoftInput();
        }
    }

    private void initCommon() {
        mSearchPresenter = new SearchPresenter(this);
    }

    private void initSearchTitleBar() {
        mUISearchBar = findViewById(R.id.ui_new_search_bar);
        mUISearchBar.setSearchText(null, new UINewSearchBar.ISearchBarListener() {
            @Override
            public void onTextChanged(String text) {
                // Stores the text first, because the message handler reads mCurrentEditKey when it
                // requests suggestions.
                mCurrentEditKey = text;
                showSearchButton();
                mIsShouldShowAssociativeWordView = true;
                runUIMessage(ACTION_SEARCH_ASSOCIATIVE_WORD, text);
            }

            @Override
            public void onTextClear() {
                // Clearing the field returns the page to discovery and drops the suggestions and
                // results from view.
                mCurrentEditKey = "";
                hideSearchAssociativeWordView();
                showSearchCancelButton();
                hideSearchResultView();
                showDiscoveryView();
            }

            @Override
            public void onSearchCancelClicked() {
                mIsBack = true;
                finish();
            }

            @Override
            public void onExitAnimationEnd() {
                // Finishes only after the search bar's exit animation reports it has ended.
                mIsExitAnimationEnd = true;
                finish();
            }
        });

        mUISearchBar.setRightText(R.string.v_search, view -> {
            mIsShouldShowAssociativeWordView = false;
            // Searches whatever the field holds and closes the keyboard and suggestions first.
            String key = mUISearchBar.getEditText();
            hideSoftInput();
            hideSearchAssociativeWordView();
            requestSearch(key);
            // requestSearch has just set mCurrentSearchKey to key, so this tests the submitted key
            // against the bar's hint. When it matches, the key is written into the field and
            // reported as module 1; otherwise it is reported as module 2.
            if (mUISearchBar.isHintText(mCurrentSearchKey)) {
                setSearchText(mCurrentSearchKey);
                CReport.reportSearch(1, "v2", key, 0);
            } else {
                CReport.reportSearch(2, "v2", key, 0);
            }
        });

        // Margins come from the intent. The left margin falls back to dp_12 when it is absent or
        // not positive; the right margin is passed as is, 0 when absent.
        int marginLeft = getIntent().getIntExtra("search_bar_left", 0);
        if (marginLeft <= 0) {
            marginLeft = (int) getContext().getResources().getDimension(R.dimen.dp_12);
        }
        int marginRight = getIntent().getIntExtra("search_bar_right", 0);
        mUISearchBar.initValue(marginLeft, marginRight);
    }

    // =============================================================================================
    // region search bar

    private void setSearchHintText(String text) {
        mUISearchBar.setSearchHintText(text);
    }

    private void setSearchText(String text) {
        mUISearchBar.setSearchText(text);
    }

    private void hideSoftInput() {
        // The null check lets lifecycle and touch callbacks call this before initFindViews has
        // found the search bar.
        if (null != mUISearchBar) {
            mUISearchBar.hideSoftInput();
        }
    }

    private void showSoftInput() {
        if (null != mUISearchBar) {
            mUISearchBar.showSoftInput();
        }
    }

    // endregion

    private void showSearchButton() {
        mUISearchBar.showSearchButton();
    }

    private void showSearchCancelButton() {
        mUISearchBar.showSearchCancelButton();
    }

    // =============================================================================================
    // region search associative word

    private void initSearchAssociativeWord() {
        mUIRecyclerViewAssociative = findViewById(R.id.ui_recycler_view_associative);
        // Pull-to-refresh is turned off; each of the three lists is set up the same way.
        mUIRecyclerViewAssociative.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        // This factory builds only suggestion cards; every other view type gets null.
        mUIRecyclerViewAssociative.setUIFactory(new UICoreFactory((context, viewType, parent, style) -> {
            if (UICoreFactory.LAYOUT_SEARCH_ASSOCIATIVE_WORD_ITEM == viewType) {
                return new UICardSearchAssociativeWord(context, parent, style, mSearchAssociativeWordItemEventListener);
            }
            return null;
        }));
    }

    private boolean isSearchAssociativeWordViewVisible() {
        return mUIRecyclerViewAssociative.getVisibility() == View.VISIBLE;
    }

    private void showSearchAssociativeWordView() {
        mUIRecyclerViewAssociative.setVisibility(View.VISIBLE);
    }

    private void hideSearchAssociativeWordView() {
        mUIRecyclerViewAssociative.setVisibility(View.GONE);
    }

    private void requestSearchAssociativeWords() {
        mSearchPresenter.requestSearchAssociativeWords(mCurrentEditKey);
    }

    @Override
    public void refreshSearchAssociativeWords(ChannelEntity result) {
        // A missing result, a missing list, or a submit after typing each close the list and the
        // keyboard instead of showing stale suggestions.
        if (result == null || result.getList() == null || !mIsShouldShowAssociativeWordView) {
            hideSoftInput();
            hideSearchAssociativeWordView();
            return;
        }

        showSearchAssociativeWordView();
        mUIRecyclerViewAssociative.onUIRefresh("ACTION_SET_VALUE", 0, result);
        mUIRecyclerViewAssociative.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    @Override
    public void refreshSearchAssociativeWordsFailed() {
        hideSearchAssociativeWordView();
    }

    // endregion

    // =============================================================================================
    // region search discover

    private void initSearchDiscover() {
        // Runs again from onRestart, so history is reloaded from storage each time the page comes
        // back.
        mUiRecyclerViewDiscover = findViewById(R.id.ui_recycler_view_discover);
        mUiRecyclerViewDiscover.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mUiRecyclerViewDiscover.setUIFactory(new UICoreFactory((context, viewType, parent, style) -> {
            if (LAYOUT_TYPE_SEARCH_HISTORY == viewType) {
                return new UISearchHistoryBar(context, parent, style);
            }
            return null;
        }));
        // Loads history off the UI thread and hands it to the view's thread, which merges it if
        // discovery data is already there. Otherwise refreshSearchDiscovery merges it when it arrives.
        TaskUtils.getInstance().runDoInBackground("com.pritenor.video.KEY_SEARCH_HISTORY", null, mSearchHistoryEntity, new IBackgroundToDo() {
            @Override
            public Object runBackground(String key, Object inputObjectArg, ICancelListener iCancelListener, IUIListener iuiListener) {
                // Sets the layout type so the discovery factory builds a UISearchHistoryBar for
                // it, and replaces a null key list with an empty one so later inserts work.
                FeedRowEntity historyEntity = SearchHistoryData.getSearchHistoryEntity();
                historyEntity.setLayoutType(LAYOUT_TYPE_SEARCH_HISTORY);
                if (null == historyEntity.getImageList()) {
                    historyEntity.setImageList(new LinkedList<>());
                }
                // The result is posted to the view's thread because fields and the list are
                // changed only there.
                mUiRecyclerViewDiscover.post(() -> {
                    // A card from an earlier load is removed by reference and the flag is cleared,
                    // so the fresh card is inserted once rather than alongside the old one.
                    if (isHistoryCardInsertAlready && mDiscoverChannelEntity != null) {
                        mDiscoverChannelEntity.getList().remove(mSearchHistoryEntity);
                        isHistoryCardInsertAlready = false;
                    }
                    mSearchHistoryEntity = historyEntity;
                    // Keys searched during the load are applied through addSearchHistoryKey, now
                    // that mSearchHistoryEntity is set.
                    for (String pendingKey : mPendingHistoryKeys) {
                        addSearchHistoryKey(pendingKey);
                    }
                    mPendingHistoryKeys.clear();
                    // If discovery data has not arrived yet, refreshSearchDiscovery inserts the
                    // card when it does.
                    if (mDiscoverChannelEntity != null) {
                        refreshSearchDiscoveryWithHistoryCard();
                    }
                });
                return null;
            }
        });
    }

    private void addSearchHistoryKey(String titleTxt) {
        // Before the history has loaded, a non-empty key is queued and replayed later; empty or
        // null keys are ignored in both branches.
        if (null == mSearchHistoryEntity && !TxtUtils.isEmpty(titleTxt)) {
            mPendingHistoryKeys.add(titleTxt);
            return;
        }
        if (null != mSearchHistoryEntity && !TxtUtils.isEmpty(titleTxt) && null != mSearchHistoryEntity.getImageList()) {
            // Moves an existing key to the front instead of adding a duplicate. For example,
            // [a,b,c] plus b gives [b,a,c]; with 10 keys, a new one makes 11 and the last is
            // removed.
            int index = mSearchHistoryEntity.getImageList().indexOf(titleTxt);
            if (index >= 0) {
                mSearchHistoryEntity.getImageList().remove(index);
            }
            mSearchHistoryEntity.getImageList().add(0, titleTxt);
            if (mSearchHistoryEntity.getImageList().size() > SEARCH_HISTORY_COUNT) {
                mSearchHistoryEntity.getImageList().remove(mSearchHistoryEntity.getImageList().size()
                        - 1);
            }
            if (mSearchHistoryEntity != null) {
                // Re-sets the discovery list so the history card redraws with the new order; it is
                // shown only if discovery is visible.
                mUiRecyclerViewDiscover.onUIRefresh("ACTION_SET_VALUE", 0, mDiscoverChannelEntity);
                if (mUiRecyclerViewDiscover.getVisibility() == View.VISIBLE) {
                    mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
                }
            }
        }
    }

    public void saveSearchHistory() {
        // Hands the current history entity to an IO task, so the write does not run on the UI
        // thread.
        AsyncTaskUtils.exeIOTask(new SaveSearchHistoryRunnable(mSearchHistoryEntity));
    }

    private void requestSearchDiscover() {
        // A fresh discovery list will not contain the card, so the flag is cleared to let it be
        // inserted again.
        isHistoryCardInsertAlready = false;
        mSearchPresenter.requestSearchDiscovery();
    }

    @Override
    public void refreshSearchDiscovery(ChannelEntity result) {
        // An empty or missing result keeps the previous discovery data and leaves the list as it
        // was.
        if (result == null || EntityUtils.isEmpty(result.getList())) {
            return;
        }

        mDiscoverChannelEntity = result;
        // If history has not loaded yet, the background post inserts the card later.
        if (mSearchHistoryEntity != null) {
            refreshSearchDiscoveryWithHistoryCard();
        }
    }

    private boolean isHistoryCardInsertAlready = false;

    private void refreshSearchDiscoveryWithHistoryCard() {
        // Both refreshSearchDiscovery and the history post can reach this point, and the flag
        // keeps the card from being added twice.
        if (isHistoryCardInsertAlready) {
            return;
        }

        isHistoryCardInsertAlready = true;
        mUiRecyclerViewDiscover.hideLoadingView();
        // The history card always sits at the top of the discovery list.
        mDiscoverChannelEntity.getList().add(0, mSearchHistoryEntity);
        mUiRecyclerViewDiscover.onUIRefresh("ACTION_SET_VALUE", 0, mDiscoverChannelEntity);
        if (mUiRecyclerViewDiscover.getVisibility() == View.VISIBLE) {
            mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        }
    }

    @Override
    public void refreshSearchDiscoveryFailed() {
        // Retry runs the whole discovery request again, resetting the card flag.
        mUiRecyclerViewDiscover.showDataRetry(view -> requestSearchDiscover());
    }

    private void showDiscoveryView() {
        // Does nothing if discovery is already shown, so the duration start is reported once per
        // transition and is matched by hideDiscoveryView.
        if (mUiRecyclerViewDiscover == null || mUiRecyclerViewDiscover.getVisibility() == View.VISIBLE) {
            return;
        }
        FReport.reportPageDurationStart("search");
        mUiRecyclerViewDiscover.setVisibility(View.VISIBLE);
        mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    private void hideDiscoveryView() {
        if (mUiRecyclerViewDiscover == null || mUiRecyclerViewDiscover.getVisibility() == View.GONE) {
            return;
        }
        FReport.reportPageDurationEnd("search");
        mUiRecyclerViewDiscover.setVisibility(View.GONE);
        mUiRecyclerViewDiscover.onUIRefresh("com.pritenor.video.KEY_UI_HIDE", 0, null);
    }

    /**
     * Static and holding only the entity, so the queued IO task keeps no reference to the
     * activity.
     */
    public static class SaveSearchHistoryRunnable implements Runnable {
        private FeedRowEntity historyEntity;

        public SaveSearchHistoryRunnable(FeedRowEntity historyEntity) {
            this.historyEntity = historyEntity;
        }

        @Override
        public void run() {
            SearchHistoryData.setSearchHistoryEntity(historyEntity);
        }
    }

    // endregion

    // =============================================================================================
    // region search result

    private UIListLongV2.OnEventListener mUIListLongV2EventListener = new UIListLongV2.OnEventListener() {

        @Override
        public void onStartDownloadClicked(String key, int position) {
            // Opens the episode picker with the page's refresh receiver and reports the download
            // against the current search key.
            StartOfflineUtils.showAllEpisode(SearchActivity.this, mRefreshUIReceiver, key);
            CReport.reportSearchItemDownload(key, mCurrentSearchKey);
            OfflineReport.reportOfflineChoiceShow("new_search_page", position);
        }

        @Override
        public void onOpenTarget(String key, FeedRowEntity rowEntity) {
            // Opening an item starts the related-recommend request; its result is inserted when
            // this page resumes.
            requestSearchRelatedRecommend(key, rowEntity);
        }
    };
    private UIListWideV2.OnEventListener mUIListWideEventListener = (key, rowEntity) -> requestSearchRelatedRecommend(key, rowEntity);
    /**
     * Index in mDetailEntity's list of the inserted recommend row, or -1 when there is none.
     */
    private int mLastSearchRelatedRecommendPosition = -1;
    /**
     * Set when a recommend request starts; onResume applies the pending result once and clears it.
     */
    private boolean mShowRefreshSearchRelatedRecommendItem = false;

    private void initSearchResult() {
        mLayoutSearchResult = findViewById(R.id.layout_search_result);
        mUiRecyclerViewResult = findViewById(R.id.ui_recycler_view_result);
        mUiRecyclerViewResult.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mUiRecyclerViewResult.setUIFactory(new UICoreFactory((context, viewType, parent, style) -> {
            if (UICoreFactory.LAYOUT_LIST_ITEM_LONG_V2 == viewType) {
                UIListLongV2 uiListLongV2 = new UIListLongV2(context, parent, style);
                uiListLongV2.setOnEventListener(mUIListLongV2EventListener);
                return uiListLongV2;
            } else if (UICoreFactory.LAYOUT_EMPTY_LIST_NO_DATA == viewType) {
                // Kept in a field so refreshSearchResult can update the key shown on the empty
                // card for later searches.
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

        mUiRecyclerViewResult.getUIRecyclerListView().setOnInvisibleItemCountListener(count -> {
            // Loads more when 4 or fewer items remain and a next-page URL exists;
            // requestSearchNextPage blocks overlapping requests.
            if (count <= PRE_COUNT_LOAD_MORE_RESULT && !TextUtils.isEmpty(mNextUrlForSearchResult)) {
                requestSearchNextPage(mNextUrlForSearchResult);
            }
        });

        mUiRecyclerViewResult.getUIRecyclerListView().getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Past position 15 the tip is offered; scrolling back up hides it again.
                int position = mUiRecyclerViewResult.getUIRecyclerListView().getLastVisiblePosition();
                if (position > SHOW_FLOAT_MIN_ITEM_COUNT) {
                    checkAndShowFloatTipLayer();
                } else {
                    hideFloatTipLayer();
                }
            }
        });

        // Reaching the last item also offers the tip, even on short lists that never pass position
        // 15.
        mUiRecyclerViewResult.getUIRecyclerListView().setOnLastItemVisibleListener(() -> {
            checkAndShowFloatTipLayer();
        });

        mUiSearchFilter = findViewById(R.id.ui_search_filter);
        mUiSearchFilter.setFilterEventListener(this::filterConditionChanged);

        mLayoutFloatTip = findViewById(R.id.layout_float_tip);
        mTvFloatTipFeedback = findViewById(R.id.tv_tip_feedback);
        mTvFloatTipFeedback.setOnClickListener(view -> {
            CUtils.getInstance().openLink(getContext(), CEntitys.createLinkHost("UserFeedback",
                    "Search"), null, null, null, 0);
            CReport.reportSearchFeedback();
        });

        mTvFloatTipGlobalSearch = findViewById(R.id.tv_tip_global_search);
        mTvFloatTipGlobalSearch.setOnClickListener((view -> {
            GlobalSearchUtils.openGlobalSearch(mContext, mCurrentSearchKey);
            CReport.reportSearchAllNet();
        }));
        mViewCloseSearchTip = findViewById(R.id.iv_close_search_tip);
        mViewCloseSearchTip.setOnClickListener(v -> {
            // The user's close holds until new results arrive or the result view is hidden.
            isTipClosedByUser = true;
            hideFloatTipLayer();
        });
    }

    public void filterConditionChanged(String selectedItem) {
        requestSearchWithFilterCondition(mCurrentSearchKey, selectedItem);
    }

    private void showSearchResultView() {
        // Starts the duration report only on an actual change to visible, matching the end report
        // in hideSearchResultView.
        if (mLayoutSearchResult.getVisibility() != View.VISIBLE) {
            FReport.reportPageDurationStart("search_result");
        }
        mLayoutSearchResult.setVisibility(View.VISIBLE);
    }

    private void hideSearchResultView() {
        if (mLayoutSearchResult.getVisibility() == View.VISIBLE) {
            FReport.reportPageDurationEnd("search_result");
        }
        mLayoutSearchResult.setVisibility(View.GONE);
        // Hiding results also resets the close choice, so the tip can appear for the next search.
        isTipClosedByUser = false;
        hideFloatTipLayer();
    }

    private boolean isTipClosedByUser = false;

    private void checkAndShowFloatTipLayer() {
        // Shows the tip only when it is hidden, the user has not closed it, the system is MIUI and
        // isXMS is false; it slides in from the bottom over 300 ms.
        if (mLayoutFloatTip != null && mLayoutFloatTip.getVisibility() != View.VISIBLE &&
                !isTipClosedByUser && AppConfig.IS_MIUI_SYSTEM && !MiuiUtils.isXMS()) {
            mLayoutFloatTip.setVisibility(View.VISIBLE);
            AnimUtils.animatorBottomIn(mLayoutFloatTip, 0L, 300, null, null);
        }
    }

    private void hideFloatTipLayer() {
        if (mLayoutFloatTip != null && mLayoutFloatTip.getVisibility() == View.VISIBLE) {
            mLayoutFloatTip.setVisibility(View.GONE);
        }
    }

    private NewSearchResultDetailEntity mDetailEntity;
    private String mNextUrlForSearchResult;

    private void requestAISearch(String keyword) {
        // Resets paging like requestSearch but shows no loading view; the result is delivered to
        // refreshAISearchResult.
        mCurrentSearchKey = keyword;
        mNextUrlForSearchResult = null;
        mIsRequestingNextPage = false;
        addSearchHistoryKey(keyword);
        mSearchPresenter.requestAISearch(keyword);
    }

    @Override
    public void refreshAISearchResult(ChannelEntity result) {
        showSearchCancelButton();
        showSearchResultView();
        mUiRecyclerViewResult.hideLoadingView();
        mUiRecyclerViewResult.onUIRefresh("ACTION_SET_VALUE", 0, result);
        mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    private void requestSearch(String key) {
        // Clearing the next URL and the request flag makes refreshSearchResultNextPage drop any
        // page still in flight from the previous key.
        mCurrentSearchKey = key;
        mNextUrlForSearchResult = null;
        mIsRequestingNextPage = false;
        addSearchHistoryKey(key);
        mUiRecyclerViewResult.showLoading();
        mSearchPresenter.requestSearch(key, true, null, true);
    }

    private void requestSearchWithFilterCondition(String key, String selectedItem) {
        // Keeps mCurrentSearchKey and shows no loading view; the selected filter item goes to the
        // presenter along with the key.
        mNextUrlForSearchResult = null;
        mIsRequestingNextPage = false;
        addSearchHistoryKey(key);
        mSearchPresenter.requestSearch(key, false, selectedItem, true);
    }

    @Override
    public void refreshSearchResult(NewSearchResultDetailEntity result, boolean isInitial) {
        // A null result leaves the previous results on screen.
        if (result == null) {
            return;
        }
        // A new result list has no recommend row, so the remembered position is cleared.
        resetSearchRelatedRecommend();
        mDetailEntity = result;
        mNextUrlForSearchResult = result.getNext();
        showSearchCancelButton();
        showSearchResultView();
        // The filter bar is hidden only for an initial result without filter items. On later
        // results it stays visible, keeping its earlier data because setData is skipped.
        if (isInitial && (result.getTabFilter() == null || EntityUtils.isEmpty(result.getTabFilter().getItemList()))) {
            mUiSearchFilter.setVisibility(View.GONE);
        } else {
            mUiSearchFilter.setVisibility(View.VISIBLE);
        }

        if (result.getTabFilter() != null && EntityUtils.isNotEmpty(result.getTabFilter().getItemList())) {
            mUiSearchFilter.setData(result.getTabFilter().getItemList());
        }

        if (mUiCardEmptyListNoData != null) {
            mUiCardEmptyListNoData.setKey(mCurrentSearchKey);
        }
        mUiRecyclerViewResult.hideLoadingView();
        mUiRecyclerViewResult.onUIRefresh("ACTION_SET_VALUE", 0, mDetailEntity);
        mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        // Each new result set starts scrolled to the top.
        mUiRecyclerViewResult.getUIRecyclerListView().scrollToPosition(0);
        // With no next page, the whole result is on screen, so the tip is offered at once;
        // otherwise it waits for scrolling.
        isTipClosedByUser = false;
        if (TextUtils.isEmpty(mNextUrlForSearchResult)) {
            checkAndShowFloatTipLayer();
        } else {
            hideFloatTipLayer();
        }
    }

    @Override
    public void refreshSearchResultFailed() {
        showSearchCancelButton();
        showSearchResultView();
        mUiSearchFilter.setVisibility(View.GONE);
        // Retry repeats the plain search for the current key, which also shows loading again.
        mUiRecyclerViewResult.showDataRetry(view -> requestSearch(mCurrentSearchKey));
    }

    private boolean mIsRequestingNextPage = false;

    private void requestSearchNextPage(String nextUrl) {
        // Allows one next-page request at a time; the flag is cleared by either next-page callback
        // or by a new search.
        if (!TextUtils.isEmpty(nextUrl) && !mIsRequestingNextPage) {
            mIsRequestingNextPage = true;
            mSearchPresenter.requestSearchNextPage(nextUrl);
        }
    }

    @Override
    public void refreshSearchResultNextPage(NewSearchResultDetailEntity result) {
        // Drops pages that arrive after a new search has reset the flag.
        if (!mIsRequestingNextPage) {
            return;
        }
        mIsRequestingNextPage = false;
        // An empty or missing page ends paging by clearing the next URL.
        if (mDetailEntity == null || result == null || EntityUtils.isEmpty(result.getList())) {
            mNextUrlForSearchResult = null;
            return;
        }
        // Appends to the existing list so rows already shown keep their positions.
        mDetailEntity.getList().addAll(result.getList());
        mNextUrlForSearchResult = result.getNext();

        mUiRecyclerViewResult.onUIRefresh("ACTION_SET_VALUE", 0, mDetailEntity);
        mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
    }

    @Override
    public void refreshSearchResultNextPageFailed() {
        if (!mIsRequestingNextPage) {
            return;
        }
        mIsRequestingNextPage = false;
    }

    private void resetSearchRelatedRecommend() {
        mLastSearchRelatedRecommendPosition = -1;
    }

    private void requestSearchRelatedRecommend(String key, FeedRowEntity rowEntity) {
        mShowRefreshSearchRelatedRecommendItem = true;
        mSearchPresenter.requestSearchRelatedRecommend(key, rowEntity);
    }

    private SearchRelatedRecommendEntity mTempSearchRelatedRecommendEntity;
    private FeedRowEntity mTempSearchRelatedRecommendRowEntity;

    @Override
    public void refreshSearchRelatedRecommend(SearchRelatedRecommendEntity result, FeedRowEntity rowEntity) {
        // Only stored here; refreshSearchRelatedRecommend applies it from onResume, once the user
        // has come back to the list.
        mTempSearchRelatedRecommendEntity = result;
        mTempSearchRelatedRecommendRowEntity = rowEntity;
    }

    public void refreshSearchRelatedRecommend() {
        // Without results or a clicked row there is nowhere to insert, so the pending data is
        // discarded.
        if (mDetailEntity == null || EntityUtils.isEmpty(mDetailEntity.getList()) || mTempSearchRelatedRecommendRowEntity == null) {
            mTempSearchRelatedRecommendEntity = null;
            mTempSearchRelatedRecommendRowEntity = null;
            return;
        }
        // no recommendation for the clicked row: drop the previously inserted one
        if (mTempSearchRelatedRecommendEntity == null || EntityUtils.isEmpty(mTempSearchRelatedRecommendEntity.getList())) {
            // An empty recommendation for the clicked row removes the previously inserted
            // recommend row.
            if (mLastSearchRelatedRecommendPosition > 0) {
                mDetailEntity.getList().remove(mLastSearchRelatedRecommendPosition);
            }
            resetSearchRelatedRecommend();
            mTempSearchRelatedRecommendEntity = null;
            mTempSearchRelatedRecommendRowEntity = null;
            return;
        }
        // The clicked row is looked up in the current list; if new results have replaced it,
        // nothing is inserted.
        int index = mDetailEntity.getList().indexOf(mTempSearchRelatedRecommendRowEntity);
        if (index < 0) {
            mTempSearchRelatedRecommendEntity = null;
            mTempSearchRelatedRecommendRowEntity = null;
            return;
        }
        // The recommend row goes directly below the clicked row.
        index++;

        FeedRowEntity rowEntity = new FeedRowEntity();
        rowEntity.setLayoutType(UICoreFactory.LAYOUT_STRING_LIST_TARGET);
        rowEntity.setList(mTempSearchRelatedRecommendEntity.getList());
        rowEntity.setBaseLabel(mTempSearchRelatedRecommendEntity.getTitle());
        rowEntity.setShowExpandAnimation(true);
        rowEntity.setSearchRelatedRecommend(true);
        mDetailEntity.getList().add(index, rowEntity);
        // Keeps positions right after the insert. Old row at 5 and click at 8: insert at 9, and
        // since 5 < 9 the index becomes 8 once 5 is removed. Old row at 10 and click at 3: insert
        // at 4 shifts the old row to 11, which is removed, and 4 stays.
        if (mLastSearchRelatedRecommendPosition > 0) {
            if (mLastSearchRelatedRecommendPosition >= index) {
                ++mLastSearchRelatedRecommendPosition;
            } else {
                --index;
            }
            mDetailEntity.getList().remove(mLastSearchRelatedRecommendPosition);
        }
        mLastSearchRelatedRecommendPosition = index;
        mTempSearchRelatedRecommendEntity = null;
        mTempSearchRelatedRecommendRowEntity = null;
    }

    private void checkAndNotifySearchRelatedRecommendItem() {
        // Runs only after a recommend request, so ordinary resumes do not reset the result list.
        if (!mShowRefreshSearchRelatedRecommendItem) {
            return;
        }
        refreshSearchRelatedRecommend();
        // Re-sets the result list so an inserted or removed recommend row appears on screen.
        mUiRecyclerViewResult.onUIRefresh("ACTION_SET_VALUE", 0, mDetailEntity);
        mUiRecyclerViewResult.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        mShowRefreshSearchRelatedRecommendItem = false;
    }

    // endregion

    @Override
    public String getPageName() {
        return "\u641c\u7d22\u9875V2";
    }
}
