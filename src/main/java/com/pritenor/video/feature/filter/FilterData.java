/*
 * Holds the state of the filter page and runs its network requests. One FilterEntity is kept for
 * the page's whole life: each response is merged into it and then handed back to the activity
 * through onUIRefresh. The first response also supplies the filter rows, and the checked item of
 * each row seeds a key-to-id map that the activity changes on taps. Later first-page requests
 * build their URL from that map through the server's query format. First-page and next-page
 * requests share one Call field, so starting either cancels the other.
 */
package com.pritenor.video.feature.filter;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.entity.FilterEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.net.VideoApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FilterData extends CBaseData {

	private FilterEntity mFilterEntity;
	/**
	 * Row with layout type 37, added when a first-page load ends with no results.
	 */
	private FeedRowEntity mEmptyBar;
	/**
	 * Maps each filter row's label to the id of its selected item; runFilter builds the query from
	 * it.
	 */
	private Map<String, String> mFilterKeyMap;

	/**
	 * The single request in flight; it is replaced, and the old one cancelled, by each new
	 * request.
	 */
	private Call<FilterEntity> mCall;

	public FilterData(Context context, IActivityListener listener, Intent intent) {
		super(context, listener, intent);
		startData();
	}

	public void startData() {
		if (mFilterEntity == null) {
			mFilterEntity = new FilterEntity();
		}

		if (mFilterKeyMap == null) {
			mFilterKeyMap = new HashMap<String, String>();
		}

		if (mEmptyBar == null) {
			mEmptyBar = new FeedRowEntity();
		}

		// 37: empty-result row
		mEmptyBar.setLayoutType(37);
	}

	public boolean runFilter() {

		StringBuffer sb = new StringBuffer();
		String linkUrl = "";

		// The query format arrives with a response, so the very first load uses the link's url and
		// every later load uses the format.
		if (!TxtUtils.isEmpty(mFilterEntity.getQueryFormat())) {
			for (Map.Entry<String, String> entry : mFilterKeyMap.entrySet()) {
				sb.append("-");
				sb.append(entry.getKey());
				sb.append(":");
				sb.append(entry.getValue());
			}
			// Each entry adds "-key:value", and substring(1) drops the leading dash. For example,
			// {genre:a, area:b} gives "genre:a-area:b", though the order follows HashMap iteration
			// and is not fixed. An empty map gives "".
			linkUrl = String.format(mFilterEntity.getQueryFormat(), sb.length() > 1 ? sb.substring(1) : "");
		} else {
			sb.append(getLinkEntity().getParams("url"));
			// "need_data=1" is joined with "&" if the url already has a query, else with "?". For
			// example, "x?id=3" becomes "x?id=3&need_data=1".
			boolean questionMark = sb.indexOf("?") >= 0;
			if (questionMark) {
				sb.append("&need_data=").append(1);
			} else {
				sb.append("?need_data=").append(1);
			}
			linkUrl = sb.toString();
		}

		LogUtils.d(FilterData.this, "runFilter", "url=" + linkUrl);

		if (!TxtUtils.isEmpty(linkUrl)) {

			if (mCall != null) {
				mCall.cancel();
				mCall = null;
			}

			Context mContext = getContext();
			// With no context no request is made, and false makes the activity show its retry bar.
			if (mContext == null) {
				return false;
			}

			mCall = VideoApi.get().getFilterFromUrl(getAppendRefUrl(linkUrl));
			CallLifecycleManager.attachActivityLifecycle(mContext, mCall);
			mCall.enqueue(new HttpCallback<FilterEntity>() {
				@Override
				protected void onSuccess(Call<FilterEntity> call, Response<FilterEntity> response) {
					onFeedListFinished("com.pritenor.video.KEY_FEED_LIST", mFilterEntity, response.body());
				}

				@Override
				protected void onFail(Call<FilterEntity> call, HttpException e) {
					// A failure is merged as a null response, so the activity is still notified
					// and can leave its loading state.
					onFeedListFinished("com.pritenor.video.KEY_FEED_LIST", mFilterEntity, null);
				}
			});
			return true;
		}
		return false;
	}

	public boolean runFilterMore() {
		Context context = getContext();
		if (context == null) {
			return false;
		}

		if (TxtUtils.isEmpty(mFilterEntity.getNext())) {
			return false;
		}

		if (mCall != null) {
			mCall.cancel();
			mCall = null;
		}

		mCall = VideoApi.get().getFilterFromUrl(getAppendRefUrl(mFilterEntity.getNext()));
		CallLifecycleManager.attachActivityLifecycle(context, mCall);
		mCall.enqueue(new HttpCallback<FilterEntity>() {
			@Override
			protected void onSuccess(Call<FilterEntity> call, Response<FilterEntity> response) {
				onFeedListFinished("com.pritenor.video.KEY_FEED_LIST_MORE", mFilterEntity, response.body());
			}

			@Override
			protected void onFail(Call<FilterEntity> call, HttpException e) {
				onFeedListFinished("com.pritenor.video.KEY_FEED_LIST_MORE", mFilterEntity, null);
			}
		});
		return true;
	}

	private void onFeedListFinished(String action, FilterEntity feedList, FilterEntity target) {

		setPageEntityDataState(feedList, target);

		if (EntityUtils.isNotNull(target)) {
			// Copying the format means the next runFilter switches from the link url to the
			// selection-based query.
			feedList.setQueryFormat(target.getQueryFormat());
			// Filter rows are taken only the first time; later responses do not replace them or
			// reset the user's selections.
			if (EntityUtils.isEmpty(feedList.getKeyList()) && EntityUtils.isNotEmpty(target.getKeyList())) {
				feedList.setKeyList(target.getKeyList());
				resetFileterKey(feedList.getKeyList());
			}
			if ("com.pritenor.video.KEY_FEED_LIST".equals(action)) {
				// A first-page load rebuilds the list in this order: filter rows, then the
				// empty-result row if the data has ended with no results, then the results.
				feedList.setPage(0);
				feedList.getList().clear();
				if (EntityUtils.isNotEmpty(feedList.getKeyList())) {
					feedList.getList().addAll(feedList.getKeyList());
				}
				if (PageEntity.DataState.DATA_END == feedList.getDataState() && EntityUtils.isEmpty(target.getList())) {
					feedList.getList().add(mEmptyBar);
				}
			} else {
				// A next-page load keeps the current list and only appends, counting pages from 0.
				feedList.setPage(feedList.getPage() + 1);
			}
			if (EntityUtils.isNotEmpty(target.getList())) {
				feedList.getList().addAll(target.getList());
			}
		}

		// The listener is called even when the response is null, so the activity can hide the
		// spinner or offer a retry.
		IActivityListener iActivityListener = getActivityListener();
		if (iActivityListener != null) {
			iActivityListener.onUIRefresh(action, 0, feedList);
		}
	}

	private void resetFileterKey(List<FeedRowEntity> list) {
		if (EntityUtils.isEmpty(list)) {
			return;
		}
		mFilterKeyMap.clear();
		int size = list.size();
		for (int i = 0; i < size; ++i) {
			if (106 == list.get(i).getLayoutType()) {
				int innerSize = list.get(i).getList().size();
				for (int j = 0; j < innerSize; ++j) {
					TinyCardEntity item = list.get(i).get(j);
					if (item.isChecked()) {
						// Only the first checked item of each type-106 row is recorded, keyed by
						// the row's label. For example, a row labelled "area" with items [a, b✓]
						// maps "area" to b's id.
						mFilterKeyMap.put(list.get(i).getBaseLabel(), item.getId());
						break;
					}
				}
			}
		}
	}

	public FilterEntity getFilterEntity() {
		return mFilterEntity;
	}

	public Map<String, String> getFilterKeyEntity() {
		return mFilterKeyMap;
	}

}
