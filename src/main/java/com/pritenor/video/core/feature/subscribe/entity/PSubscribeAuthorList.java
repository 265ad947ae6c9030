/*
 * Builds a SubscribeAuthorFeedEntity from a feed response. Top-level strings are read with
 * org.json, and card rows are parsed through PFeedListV1's CardParser. Each optional section fills
 * its own part: "card_list" becomes the main list and is split into tab groups, "first_row"
 * becomes the top list with edge cards marked, "meta" is re-read through Gson as a Media, and
 * "color_item" goes through parseColorItem. A missing "result" key or an exception outside the
 * inner catches returns null.
 */
package com.pritenor.video.core.feature.subscribe.entity;

import com.google.gson.Gson;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.feed.PFeedListV1;
import com.pritenor.video.framework.entity.ColorEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PSubscribeAuthorList extends BaseCustomConverter<SubscribeAuthorFeedEntity> {
    /**
     * Response keys for the header strings and the pinned first row.
     */
    String FIRST_ROW = "first_row";
    String TITLE = "title";
    String SUBTITLE = "sub_title";
    String SEARCH_KEY = "search_key";

    @Override
    public SubscribeAuthorFeedEntity convert(String jsonOriginResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonOriginResponse);

            if (jsonObject.has("result")) {

                SubscribeAuthorFeedEntity feedEntity = new SubscribeAuthorFeedEntity();
                // One parser instance serves card_list, first_row and color_item, so all three
                // sections parse with the same CardParser setup.
                PFeedListV1 feedParser = new PFeedListV1(new UICoreFactory());
                feedEntity.setResult(JsonUtils.getInt(jsonObject, "result"));
                feedEntity.setMsg(JsonUtils.getString(jsonObject, "msg"));
                feedEntity.setNext(JsonUtils.getString(jsonObject, "next"));
                feedEntity.setTitle(JsonUtils.getString(jsonObject, TITLE));
                feedEntity.setSubTitle(JsonUtils.getString(jsonObject, SUBTITLE));
                feedEntity.setSearchKey(JsonUtils.getString(jsonObject, SEARCH_KEY));

                if (jsonObject.has("card_list")) {
                    List<FeedRowEntity> originList = new ArrayList<>();
                    try {
                        // If this throws, the assignment never happens and originList keeps the
                        // empty list created above.
                        originList = JsonUtils.parseJsonObjectEach(jsonObject, "card_list", originList,
                                feedParser.new CardParser());
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                    }
                    if (originList != null) {
                        feedEntity.setList(originList);
                    }
                    List<FeedRowEntity> tabList = new ArrayList<>();
                    FeedRowEntity tabFeedRowEntity = null;

                    // -1 means no tab row has been seen yet, so rows before the first tab row join
                    // no group. Example with layout types [5, 94, 7, 94, 8]: row 0 stays
                    // ungrouped. Row 1 opens group 0 and row 3 opens group 1. Rows 1 and 2 get
                    // left position 0, and rows 3 and 4 get left position 1.
                    int groupIndex = -1;
                    for (int i = 0; i < originList.size(); i++) {
                        /*rows of layout type 94 start a new tab group*/
                        if (94 == originList.get(i).getLayoutType()) {
                            tabFeedRowEntity = originList.get(i);

                            groupIndex = groupIndex + 1;
                            // A tab row records its own index in the flat list, both as its
                            // right-side position and as its base id. Tab rows at indexes 1 and 3
                            // store 1 and 3.
                            tabFeedRowEntity.setRightLinkedListPosition(i);
                            tabFeedRowEntity.setBaseId(i);
                            tabList.add(tabFeedRowEntity);
                        }

                        /*卡片填充其频道*/
                        if (groupIndex >= 0) {
                            // Tab rows themselves also pass this check, so each one carries its
                            // own group index as its left position.
                            originList.get(i).setLeftLinkedListPosition(groupIndex);
                            // Only the first card of each row gets tagged with the channel, taken
                            // from the base label of the current tab row.
                            TinyCardEntity entity = originList.get(i).get(0);
                            if (entity != null && tabFeedRowEntity != null) {
                                entity.setPgcChannelId(tabFeedRowEntity.getBaseLabel());
                            }
                        }

                    }

                    // The tab list is set only when at least one tab row was found, and it is
                    // otherwise left null.
                    if (EntityUtils.isNotEmpty(tabList)) {
                        feedEntity.setTabList(tabList);
                    }
                }
                if (jsonObject.has(FIRST_ROW)) {
                    List<FeedRowEntity> originList = new ArrayList<>();
                    try {
                        originList = JsonUtils.parseJsonObjectEach(jsonObject, FIRST_ROW, originList,
                                feedParser.new CardParser());
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                    }

                    if (originList != null) {
                        // Only the first parsed row of first_row is decorated. Any later rows are
                        // stored untouched.
                        if (EntityUtils.isNotEmpty(originList, 0)) {
                            FeedRowEntity topRow = originList.get(0);
                            TinyCardEntity card;
                            int total = topRow.size();
                            for (int i = 0; i < total; i++) {
                                card = topRow.get(i);
                                if (null != card) {
                                    // With 3 cards, card 0 is marked first and card 2 is marked
                                    // last. A one-card row gets only the first mark, because the
                                    // else-if skips the last check for index 0.
                                    if (i == 0) {
                                        card.setFirst(true);
                                    } else if (i == total - 1) {
                                        card.setLast(true);
                                    }
                                }
                            }
                        }
                        // Set even when the parsed list is empty.
                        feedEntity.setTopList(originList);
                    }
                }

                if (jsonObject.has("meta")) {
                    JSONObject metaObject = JsonUtils.getJsonObject(jsonObject, "meta");
                    // The meta object is turned back into a string so that Gson can map it to
                    // MediaData.Media by its own annotations.
                    feedEntity.setMedia(new Gson().fromJson(metaObject.toString(), MediaData.Media.class));
                }

                // Unlike has(), this also skips a key whose value is JSON null.
                if (JsonUtils.isNotNull(jsonObject, "color_item")) {
                    ColorEntity colorEntity = new ColorEntity();
                    try {
                        colorEntity = JsonUtils.parseJsonObject(jsonObject, "color_item",
                                colorEntity, feedParser.parseColorItem);
                    } catch (JSONException e) {
                        // On a parse failure the default empty ColorEntity created above is kept
                        // and still stored.
                        e.printStackTrace();
                    }
                    if (colorEntity != null) {
                        feedEntity.setFeedColorItem(colorEntity);
                    }
                }
                return feedEntity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
