/*
 * Converts a JSON response of suggested search words into a ChannelEntity holding one
 * FeedRowEntity per string in "data", each laid out as an associative-word item. The response's
 * "key" and "high_light_words" are written to fields during convert and then read by the
 * parseCardList callback, so the callback is only meaningful inside convert after those fields are
 * filled. A response that fails the "result" check, or any parse exception, makes convert return
 * null.
 */
package com.pritenor.video.feature.search;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.framework.utils.JsonUtils;
import com.market.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PNewSearchKey extends BaseCustomConverter<ChannelEntity> {

    /**
     * State shared between convert and parseCardList; each convert overwrites it, so one instance
     * should convert one response at a time.
     */
    private String searchKey = "";
    private List<String> highLights = new ArrayList<>();

    @Override
    public ChannelEntity convert(String response) {

        try {
            JSONObject json = new JSONObject(response);
            if (JsonUtils.isNotNull(json, "result")) {

                ChannelEntity entity = new ChannelEntity();
                entity.setResult(JsonUtils.getInt(json, "result"));
                entity.setMsg(JsonUtils.getString(json, "msg"));
                entity.setNext(JsonUtils.getString(json, "next"));
                searchKey = JsonUtils.getString(json, "key");

                // getJSONArray throws when the key is absent or not an array, and the outer catch
                // then turns the whole response into null.
                JSONArray ja = json.getJSONArray("high_light_words");
                // Cleared before refilling so words from an earlier response do not carry over.
                highLights.clear();
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        highLights.add(ja.get(i).toString());
                    }
                }
                List<FeedRowEntity> dataArr = new ArrayList<>();
                // Each element of "data" goes through parseCardList, which skips anything that is
                // not a string.
                List<FeedRowEntity> datas = JsonUtils.parseJsonArrayEach(json.getJSONArray("data"), dataArr, parseCardList);
                if (datas != null) {
                    entity.setList(datas);
                }
                // Highlight words are attached to the entity only when at least one came back.
                if (!CollectionUtils.isEmpty(highLights)) {
                    entity.setHighLightWords(highLights);
                }
                return entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JsonUtils.IParseJsonArrayEachListener<List<FeedRowEntity>> parseCardList =
            (jsonValue, list, key) -> {
                if (jsonValue instanceof String) {
                    FeedRowEntity rowEntity = new FeedRowEntity();
                    rowEntity.setBaseLabel((String) jsonValue);
                    rowEntity.putExtra("key", searchKey);
                    // Every row carries the response's key and the field's highlight list itself.
                    rowEntity.putExtra("high_light_words", highLights);
                    rowEntity.setLayoutType(UICoreFactory.LAYOUT_SEARCH_ASSOCIATIVE_WORD_ITEM);
                    rowEntity.setLayoutName("group_title");
                    list.add(rowEntity);
                }
                return list;
            };
}
