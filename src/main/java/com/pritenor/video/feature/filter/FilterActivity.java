/*
 * Loads a filterable list page: a row of filter tabs followed by result cards, with infinite
 * scrolling and retry. The activity sends actions through runAction, which calls FilterData to
 * start a request or load the next page; FilterData answers through onUIRefresh, which pushes the
 * merged FilterEntity into the recycler and chooses between hiding the loading view and showing a
 * retry bar. Tapping a filter item writes the chosen value into FilterData's key map and schedules
 * a delayed reload. Page-duration reporting is bracketed by onStart and onStop.
 */
package com.pritenor.video.feature.filter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UICardLoadingBar;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.ui.UIFilterRow;
import com.pritenor.video.ui.UITitleSwitcherBar;

public class FilterActivity extends CoreOnlineAppCompatActivity {

	/**
	 * Delay in milliseconds between a filter tap and the scheduled ACTION_FILTER message, so
	 * several quick taps can share one reload.
	 */
	private final static long TIME_FILTER_DELAYMILLIS = 500;

	private final static int ACTION_FILTER = 1;

	private UITitleSwitcherBar mVUITitleSwitcherBar;
	private UIRecyclerView vUIRecyclerView;

	private FilterData mData;
	/**
	 * Last data action that was run, with page start and end excluded; the retry listener replays
	 * it.
	 */
	private String mCurrAction;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UITracker.tracePage(this);
		setContentView(R.layout.activity_filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the end report in onStop; both use getReportTitle, so the title must already
		// be set by the first load for the two reports to match.
		runAction("com.pritenor.video.ACTION_PAGE_START", 0, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		runAction("com.pritenor.video.ACTION_PAGE_END", 0, null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		UITracker.traceClean(this);
	}

	@Override
	public void initFindViews() {
		mVUITitleSwitcherBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
		vUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recyclerview);

		mVUITitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterActivity.this.finish();
			}
		});
	}

	@Override
	public void initViewsValue() {
		MiuiUtils.setStatusBarDarkMode(mContext, true);

		// FilterData is created only once, so if initViewsValue runs again the existing entity,
		// paging state and chosen filters are kept.
		if (mData == null) {
			mData = new FilterData(mContext, this, getIntent());
		}

		// Pull-to-refresh is off, so paging only happens through the last-item listener or a tap
		// on the loading bar.
		vUIRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
		vUIRecyclerView.setUIFactory(new UIFactory(new IUIRecyclerCreateListener() {
			@Override
			public UIRecyclerBase onCreateUI(Context context, int layoutType, ViewGroup rootView, int listIndex) {
				UIRecyclerBase result = null;
				// 0: loading bar, 106: filter tab row
				if (layoutType == 0) {
					final UICardLoadingBar ui = new UICardLoadingBar(context, rootView, listIndex);
					ui.setUIClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The bar shows its spinner before the request so the tap gets visible
							// feedback; runAction falls back to a full load when nothing has been
							// loaded yet.
							ui.showProgress();
							runAction("com.pritenor.video.KEY_FEED_LIST_MORE", 0, null);
						}
					});
					result = ui;
				} else if (106 == layoutType) {
					UIFilterRow ui = new UIFilterRow(context, rootView, listIndex);
					ui.setUIClickListener(eUIClick);
					result = ui;
				}
				return result;
			}
		}));

		runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
	}

	@Override
	public void initViewsEvent() {
		vUIRecyclerView.getUIRecyclerListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				runAction("com.pritenor.video.KEY_FEED_LIST_MORE", 0, null);
			}
		});
	}

	@Override
	public void runAction(String action, int actionType, Object obj) {
		// Page start and end are left out so that a lifecycle report cannot overwrite the action a
		// retry should replay.
		if (!"com.pritenor.video.ACTION_PAGE_START".equals(action) && !"com.pritenor.video.ACTION_PAGE_END".equals(action)) {
			mCurrAction = action;
		}

		if ("com.pritenor.video.KEY_FEED_LIST".equals(action)) {
			// The title comes from the link's "title" parameter and is "" when absent;
			// getReportTitle also uses it.
			mTitle = TxtUtils.isEmpty(mData.getLinkEntity().getParams("title"), "");
			mVUITitleSwitcherBar.setTitle(0, mTitle);

			vUIRecyclerView.showListLoadingBar();
			// runFilter returns false when no URL can be built or the context is gone, and no
			// callback will come, so the retry bar replaces the spinner.
			if (!mData.runFilter()) {
				vUIRecyclerView.showListLoadRetryBar(mRetryClickListener);
			}
		} else if ("com.pritenor.video.KEY_FEED_LIST_MORE".equals(action)) {
			// Paging only makes sense once a list exists; with a null entity or an empty list the
			// request falls back to a fresh first-page load.
			if (EntityUtils.isNotNull(mData.getFilterEntity()) && EntityUtils.isNotEmpty(mData.getFilterEntity().getList())) {
				vUIRecyclerView.showListLoadingBar();
				// False means no request was sent (no "next" link or no context), so the bar is
				// hidden at once instead of spinning forever.
				if (!mData.runFilterMore()) {
					vUIRecyclerView.hideListLoadingBar();
				}
			} else {
				runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
			}
		} else if ("com.pritenor.video.ACTION_PAGE_START".equals(action)) {
			FReport.reportPageDurationStart(getReportTitle(), System.currentTimeMillis());
		} else if ("com.pritenor.video.ACTION_PAGE_END".equals(action)) {
			FReport.reportPageDurationEnd(getReportTitle(), System.currentTimeMillis());
		}
	}

	@Override
	public void onUIRefresh(String action, int actionType, Object obj) {
		// Responses can arrive after the activity is destroyed; touching views then would be
		// unsafe, so they are dropped.
		if (mContext == null || isDestroy()) {
			return;
		}

		// An empty action with actionType 1, which equals ACTION_FILTER, reruns the first-page
		// request using the current filter map.
		if (TxtUtils.isEmpty(action)) {
			if (actionType == 1) {
				mData.runFilter();
			}
		} else if ("com.pritenor.video.KEY_FEED_LIST".equals(action)) {
			refreshData(obj);

			// A retry prompt appears only when the list is still empty and the device is offline;
			// in every other case the loading view is hidden, even for an empty result.
			if ((mData.getFilterEntity().getList() == null || mData.getFilterEntity().getList().size() == 0) && !NetworkUtils.isNetworkConnected(this)) {
				vUIRecyclerView.showNetWrokRetry(mRetryClickListener);
			} else {
				vUIRecyclerView.hideLoadingView();
			}
		} else if ("com.pritenor.video.KEY_FEED_LIST_MORE".equals(action)) {
			refreshData(obj);

			if ((mData.getFilterEntity().getList() == null || mData.getFilterEntity().getList().size() == 0) && !NetworkUtils.isNetworkConnected(this)) {
				vUIRecyclerView.showListLoadRetryBar(mRetryClickListener);
			} else {
				vUIRecyclerView.hideLoadingView();
			}
		}
	}

	private String getReportTitle() {
		// For example, a title of "Movies" gives "select_Movies", while an empty title gives just
		// "select_".
		return TextUtils.isEmpty(mTitle) ? "select_" : "select_".concat(mTitle);
	}

	private void refreshData(Object obj) {
		// The entity is set before the show call so the recycler renders the merged list; the
		// loading bar state then follows the entity's data state.
		vUIRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, obj);
		vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
		vUIRecyclerView.setListLoadingBarState(mData.getFilterEntity(), mRetryClickListener);
	}

	private View.OnClickListener mRetryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Defaults to the first-page load when nothing has run yet.
			if (TextUtils.isEmpty(mCurrAction)) {
				mCurrAction = "com.pritenor.video.KEY_FEED_LIST";
			}
			runAction(mCurrAction, 0, null);
		}
	};

	private View.OnClickListener eUIClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object typeObject = v.getTag(R.string.tag_key);
			Object valueObject = v.getTag(R.string.tag_object);
			if ((typeObject instanceof String) && (valueObject instanceof String)) {
				// Each filter tab item carries its row's type under tag_key and its id under
				// tag_object; both must be Strings or the map is left unchanged.
				mData.getFilterKeyEntity().put((String) typeObject, (String) valueObject);
			}

			// A filter change must reload from page one, so a retry after this tap reruns the full
			// load and does not page.
			mCurrAction = "com.pritenor.video.KEY_FEED_LIST";
			// Any pending filter message is removed before a new one is scheduled, so only the
			// last tap within 500 ms triggers runFilter.
			removeUIMessages(ACTION_FILTER);
			runUIMessage(ACTION_FILTER, TIME_FILTER_DELAYMILLIS);
		}
	};

	@Override
	public String getPageName() {
		return "筛选页V2";
	}
}
