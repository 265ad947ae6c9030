/*
 * Parses a search-result JSON response into a NewSearchResultDetailEntity with its paging fields,
 * a card list built by the feed-list card parser, and an optional tab filter read with Gson. Only
 * a response that has a "result" key produces an entity; malformed JSON or any other exception
 * yields null. A JSONException while parsing "card_list" is logged without failing the response,
 * so the entity is still returned.
 */
package com.pritenor.video.feature.search;

import com.google.gson.Gson;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.feed.PFeedListV1;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PNewSearchResultDetail extends BaseCustomConverter<NewSearchResultDetailEntity> {

    @Override
    public NewSearchResultDetailEntity convert(String response) {

        try {
            JSONObject json = new JSONObject(response);
            if (json.has("result")) {
                NewSearchResultDetailEntity entity = new NewSearchResultDetailEntity();
                // A new parser for each response; CardParser is an inner class of it, hence
                // parser.new.
                PFeedListV1 parser = new PFeedListV1(new UICoreFactory());
                entity.setResult(JsonUtils.getInt(json, "result"));
                entity.setMsg(JsonUtils.getString(json, "msg"));
                entity.setNext(JsonUtils.getString(json, "next"));
                entity.setPage(JsonUtils.getInt(json, "page"));
                if (json.has("card_list")) {
                    List<FeedRowEntity> datas = new ArrayList<>();
                    // The inner catch keeps a card-parsing error from reaching the outer catch,
                    // which would discard the whole entity.
                    try {
                        datas = JsonUtils.parseJsonObjectEach(json, "card_list", datas, parser.new CardParser());
                    } catch (JSONException e) {
                        LogUtils.catchException(PNewSearchResultDetail.this, e);
                    }
                    if (datas != null) {
                        int size = datas.size();
                        for (int i = 0; i < size; i++) {
                            // Cards with the LAYOUT_EVEN_CIRCLE_SLIDER layout get show type 2;
                            // every other card keeps what the parser set.
                            if (UICoreFactory.LAYOUT_EVEN_CIRCLE_SLIDER == datas.get(i).getLayoutType()) {
                                datas.get(i).setShowType(2);
                            }
                        }
                        entity.setList(datas);
                    }
                }
                if (json.has("tab_filter")) {
                    JSONObject jObj = JsonUtils.getJsonObject(json, "tab_filter");
                    // Gson binds the tab_filter object onto TabFilter by re-reading its JSON text.
                    NewSearchResultDetailEntity.TabFilter tabFilter = new Gson().fromJson(jObj.toString(), NewSearchResultDetailEntity.TabFilter.class);
                    entity.setTabFilter(tabFilter);
                }
                return entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
