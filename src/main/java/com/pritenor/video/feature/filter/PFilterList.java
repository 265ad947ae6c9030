/*
 * Turns a filter response JSON string into a FilterEntity. Top-level fields are copied; the "data"
 * array becomes filter tab rows of layout type 106, each holding its selectable items; "card_list"
 * is parsed with the shared feed card parser. Any parse failure, or a missing "result", yields
 * null, which FilterData treats like a failed request.
 */
package com.pritenor.video.feature.filter;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.core.feature.feed.PFeedListV1;
import com.pritenor.video.entity.FilterEntity;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PFilterList extends BaseCustomConverter<FilterEntity> {

	@Override
	public FilterEntity convert(String result) {
		try {
			JSONObject mJson = new JSONObject(result);
			// Without a "result" field the response is rejected as a whole.
			if (!JsonUtils.isNotNull(mJson, "result")) {
				return null;
			}
			FilterEntity mEntity = new FilterEntity();
			PFeedListV1 parserFeedList = new PFeedListV1(new UIFactory());

			mEntity.setResult(JsonUtils.getInt(mJson, "result"));
			mEntity.setMsg(JsonUtils.getString(mJson, "msg"));
			mEntity.setNext(JsonUtils.getString(mJson, "next"));
			mEntity.setQueryFormat(JsonUtils.getString(mJson, "query_format"));

			// An "eid" value, when present, is stored in the shared preferences as the A/B test
			// id.
			if (JsonUtils.isNotNull(mJson, "eid")) {
				FrameworkPreference.getInstance().setAbTestEid(JsonUtils.getString(mJson, "eid"));
			}

			if (JsonUtils.isNotNull(mJson, "data")) {
				List<FeedRowEntity> mList_Card = new ArrayList<FeedRowEntity>();
				try {
					mList_Card = JsonUtils.parseJsonObjectEach(mJson, "data", mList_Card, parserCardData);
				} catch (JSONException e) {
					LogUtils.catchException(PFilterList.this, e);
				}
				// With three rows, for example, the first gets type 2, the last gets type 3, and
				// the middle one keeps its default.
				if (EntityUtils.isNotEmpty(mList_Card)) {
					// show types: 4 single row, 2 first row, 3 last row
					if (mList_Card.size() == 1) {
						mList_Card.get(0).setShowType(4);
					} else {
						mList_Card.get(0).setShowType(2);
						mList_Card.get(mList_Card.size() - 1).setShowType(3);
					}
					mEntity.setKeyList(mList_Card);
				}
			}

			if (JsonUtils.isNotNull(mJson, "card_list")) {
				List<FeedRowEntity> mList = new ArrayList<FeedRowEntity>();
				try {
					// A JSON error in the cards is logged, and whatever the parser returned is
					// kept, unless it returned null.
					mList = JsonUtils.parseJsonObjectEach(mJson, "card_list", mList, parserFeedList.new CardParser());
				} catch (JSONException e) {
					LogUtils.catchException(PFilterList.this, e);
				}
				if (mList != null) {
					mEntity.setList(mList);
				}
			}

			// Fields that are absent stay at FilterEntity's defaults, for example no key list when
			// "data" is missing.
			return mEntity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one tab row per "data" element, labelled by its "type"; a row with no items is still
	 * added, empty.
	 */
	private JsonUtils.IParseJsonObjectEachListener<List<FeedRowEntity>> parserCardData = new JsonUtils.IParseJsonObjectEachListener<List<FeedRowEntity>>() {
		@Override
		public List<FeedRowEntity> onParseJson(JSONObject json, List<FeedRowEntity> result, int index) {
			FeedRowEntity mData = new FeedRowEntity();
			// 106: filter tab row
			mData.setLayoutType(106);
			mData.setBaseLabel(JsonUtils.getString(json, "type"));

			if (JsonUtils.isNotNull(json, "items")) {
				List<TinyCardEntity> list = new ArrayList<TinyCardEntity>();
				try {
					list = JsonUtils.parseJsonObjectEach(json, "items", list, parserTinyCardList);
				} catch (JSONException e) {
					LogUtils.catchException(this, e);
				}

				if (EntityUtils.isNotEmpty(list)) {

					// Each non-empty row ends up with at least one checked item, defaulting to the
					// first; resetFileterKey relies on this to give every such row a map entry.
					boolean needDefaultSelect = true;
					int size = list.size();
					for (int i = 0; i < size; i++) {
						TinyCardEntity entity = list.get(i);
						if (entity.isChecked()) {
							needDefaultSelect = false;
							break;
						}
					}

					if (needDefaultSelect) {
						TinyCardEntity entity = list.get(0);
						entity.setChecked(true);
					}

					mData.addAll(list);
				}
			}
			result.add(mData);
			return result;
		}
	};

	private JsonUtils.IParseJsonObjectEachListener<List<TinyCardEntity>> parserTinyCardList = new JsonUtils.IParseJsonObjectEachListener<List<TinyCardEntity>>() {
		@Override
		public List<TinyCardEntity> onParseJson(JSONObject json, List<TinyCardEntity> result, int index) {
			TinyCardEntity mData = new TinyCardEntity();
			mData.setId(JsonUtils.getString(json, "id"));
			mData.setTitle(JsonUtils.getString(json, "name"));
			// Only the integer 1 counts as checked; any other value, or an absent field, leaves
			// the item unchecked.
			mData.setChecked(JsonUtils.getInt(json, "checked") == 1);
			result.add(mData);
			return result;
		}
	};
}
