/*
 * Turns the raw JSON text of a detail response into a DetailEntity. A body without a "result" key,
 * or text that is not valid JSON, yields null. Otherwise each optional section (style, card rows,
 * media meta, header images and top cards) is parsed in its own try block, so a failure in one is
 * logged and the rest still fill in. Card rows are built by the CardParser of PFeedListV1, while
 * the meta is mapped with Gson and its episodes and trailers are given display layouts. As a side
 * effect, the eid of the response is saved to FrameworkPreference.
 */
package com.pritenor.video.core.feature.detail;

import com.google.gson.Gson;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.feature.feed.PFeedListV1;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.JsonUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PVideoDetail extends BaseCustomConverter<DetailEntity> {
    /**
     * Parses each item of header_list into a TinyCardEntity with an image URL and a target. It is
     * flagged as a GIF when the URL ends in .gif in any letter case, for example "A.GIF".
     */
    private JsonUtils.IParseJsonObjectEachListener<List<TinyCardEntity>> parserHeaderList = new JsonUtils.IParseJsonObjectEachListener<List<TinyCardEntity>>() {

        @Override
        public List<TinyCardEntity> onParseJson(JSONObject json, List<TinyCardEntity> out, int which) {
            TinyCardEntity info = new TinyCardEntity();
            info.setImageUrl(JsonUtils.getString(json, "image_url"));
            if (!TxtUtils.isEmpty(info.getImageUrl()) && info.getImageUrl().toLowerCase().endsWith(".gif")) {
                info.setGif(true);
            }
            info.setTarget(JsonUtils.getString(json, "target"));
            out.add(info);
            return out;
        }
    };

    @Override
    public DetailEntity convert(String str) {

        try {
            JSONObject json = new JSONObject(str);
            if (json.has("result")) {
                DetailEntity detailEntity = new DetailEntity();
                PFeedListV1 pFeedListV1 = new PFeedListV1(new UICoreFactory());
                detailEntity.setResult(JsonUtils.getInt(json, "result")); //请求结果
                detailEntity.setMsg(JsonUtils.getString(json, "msg")); //请求消息对象
                detailEntity.setNext(JsonUtils.getString(json, "next")); //下一页地址（分页）

                // Starts as an empty style, so the card parser below always gets a parent style,
                // even when base_style is absent or fails to parse.
                BaseStyleEntity baseStyleEntity = new BaseStyleEntity();
                if (JsonUtils.isNotNull(json, "base_style")) {
                    try {
                        baseStyleEntity = GlobalGson.get().fromJson(json.getJSONObject("base_style").toString(), BaseStyleEntity.class);
                    } catch (Exception e) {
                        LogUtils.catchException(this, e);
                    }
                    if (baseStyleEntity != null) {
                        detailEntity.setStyleEntity(baseStyleEntity);
                    }
                }

                if (JsonUtils.isNotNull(json, "eid")) {
                    FrameworkPreference.getInstance().setAbTestEid(JsonUtils.getString(json, "eid"));//保存eid
                }

                if (json.has("card_list")) {
                    List<FeedRowEntity> datas = new ArrayList<FeedRowEntity>();
                    try {
                        // Only card_list rows inherit base_style as their parent style;
                        // top_card_list below uses a parser without it.
                        PFeedListV1.CardParser parser = pFeedListV1.new CardParser();
                        parser.setParentStyle(baseStyleEntity);
                        datas = JsonUtils.parseJsonObjectEach(json, "card_list", datas, parser);
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                    }
                    if (datas != null) {
                        // Rows with layout type 13 are switched to show type 2; top_card_list
                        // follows the same rule.
                        for (int i = 0, size = datas.size(); i < size; i++) {
                            if (13 == datas.get(i).getLayoutType()) {
                                datas.get(i).setShowType(2);
                            }
                        }
                        detailEntity.setList(datas);
                    }
                }

                if (json.has("meta")) {
                    try {
                    JSONObject jsonObject = JsonUtils.getJsonObject(json, "meta");
                    // A new Gson instance maps meta onto MediaData.Media, and unit_ext_data is
                    // also kept as a raw string.
                    MediaData.Media videoInfo = new Gson().fromJson(jsonObject.toString(), MediaData.Media.class);
                    videoInfo.setExtraData(JsonUtils.getString(jsonObject, "unit_ext_data"));
                    if (EntityUtils.isNotNull(videoInfo)) {
                        if (EntityUtils.isNotEmpty(videoInfo.episodes)) {
                            for (int i = 0, size = videoInfo.episodes.size(); i < size; i++) {
                                // Episodes and trailers get layout type 40 and show type 1; clips
                                // and focus lists keep the values Gson gave them.
                                videoInfo.episodes.get(i).setLayoutType(40);
                                videoInfo.episodes.get(i).setShowType(1);
                            }
                        }

                        if (EntityUtils.isNotEmpty(videoInfo.trailerList)) {
                            for (int i = 0, size = videoInfo.trailerList.size(); i < size; i++) {
                                videoInfo.trailerList.get(i).setLayoutType(40);
                                videoInfo.trailerList.get(i).setShowType(1);
                            }
                        }
                    }
                    // Any exception while parsing meta leaves the media unset but keeps the other
                    // sections.
                    detailEntity.setMedia(videoInfo);
                    } catch (Exception e) {
                        LogUtils.catchException(this, e);
                    }
                }

                if (json.has("header_list")) {
                    List<TinyCardEntity> headerList = new ArrayList<TinyCardEntity>();
                    try {
                        headerList = JsonUtils.parseJsonObjectEach(json, "header_list", headerList, parserHeaderList);
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                    }
                    if (headerList != null) {
                        detailEntity.setHeaderList(headerList);
                    }
                }

                if (json.has("top_card_list")) {
                    List<FeedRowEntity> datas = new ArrayList<FeedRowEntity>();
                    try {
                        datas = JsonUtils.parseJsonObjectEach(json, "top_card_list", datas, pFeedListV1.new CardParser());
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                    }
                    if (datas != null) {
                        for (int i = 0, size = datas.size(); i < size; i++) {
                            if (13 == datas.get(i).getLayoutType()) {
                                datas.get(i).setShowType(2);
                            }
                        }
                        detailEntity.setTopCardList(datas);
                    }
                }

                // Sections missing from the JSON keep the defaults of DetailEntity.
                return detailEntity;
            }

        } catch (Exception e) {
            // A parse error of the whole body falls through to return null, just as a missing
            // result key does.
            e.printStackTrace();
        }
        return null;
    }


}
