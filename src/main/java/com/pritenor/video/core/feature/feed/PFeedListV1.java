/*
 * Converts a feed response string into a ChannelEntity, or returns null when the text is not JSON,
 * has no non-null "result", or any exception escapes. convert fills the top-level fields, then
 * passes styles down a chain: the page base_style goes to a CardParser, each card's block_style is
 * mixed over it for a RowParser, and each row's row_style is mixed over that for a TinyParser,
 * which attaches it to every cell. Cards in card_list are flattened, so the entity ends up with
 * one list of rows. The separate color_item, chan_cards and chan_params sections are parsed by the
 * listener fields. Once rows exist, the inline play type is copied onto every row and cell.
 */
package com.pritenor.video.core.feature.feed;

import android.text.TextUtils;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.entity.FeedBackEntity;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.core.entity.ChannelCardEntity;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.ChannelPageEntity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.ajax.AjaxUtils;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.entity.ColorEntity;
import com.pritenor.video.framework.impl.IUIType;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.JsonUtils;
import com.pritenor.video.framework.utils.OperatorUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the IUIType it was built with and reuses its listener fields across calls;
 * the row, card and cell parsers are inner classes because they read mUIType and these listeners.
 */
public class PFeedListV1 extends BaseCustomConverter<ChannelEntity> {

    /**
     * Keeps only the array entries that are strings and drops the rest, so ["a", 3, null] becomes
     * ["a"]. It appends to the holder it is given and returns that same list.
     */
    public JsonUtils.IParseJsonArrayEachListener<List<String>> parseStringList = new JsonUtils.IParseJsonArrayEachListener<List<String>>() {
        @Override
        public List<String> onParseJson(Object obj, List<String> holder, int index) {
            if (obj instanceof String) {
                holder.add((String) obj);
            }
            return holder;
        }
    };

    /**
     * Reads only category and tag; the feedback string is filled in later by TinyParser, after
     * this listener returns.
     */
    private JsonUtils.IParseJsonObjectListener<FeedBackEntity> parseFeedback = new JsonUtils.IParseJsonObjectListener<FeedBackEntity>() {
        @Override
        public FeedBackEntity onParseJson(JSONObject json, FeedBackEntity holder) {
            holder.setCategory(JsonUtils.getString(json, "category"));
            holder.setTag(JsonUtils.getString(json, "tag"));
            return holder;
        }
    };

    /**
     * Copies six string fields from the color_item object into the holder; absent keys are handled
     * however JsonUtils.getString handles them.
     */
    public JsonUtils.IParseJsonObjectListener<ColorEntity> parseColorItem = new JsonUtils.IParseJsonObjectListener<ColorEntity>() {
        @Override
        public ColorEntity onParseJson(JSONObject json, ColorEntity holder) {
            holder.setIconUrl(JsonUtils.getString(json, "icon_url"));
            holder.setIconUrlP(JsonUtils.getString(json, "icon_url_p"));
            holder.setTitleColor(JsonUtils.getString(json, "title_color"));
            holder.setTitleColorP(JsonUtils.getString(json, "title_color_p"));
            holder.setBgColor(JsonUtils.getString(json, "bg_color"));
            holder.setBgUrl(JsonUtils.getString(json, "bg_url"));
            return holder;
        }
    };

    // 频道卡片
    private JsonUtils.IParseJsonArrayListener<List<ChannelCardEntity>> parseChannelCard = new JsonUtils.IParseJsonArrayListener<List<ChannelCardEntity>>() {
        // Each chan_cards element becomes one ChannelCardEntity whose rows come from a fresh
        // RowParser with no parent style. With no row_style, such a row takes the final mix branch
        // with both styles null. A malformed element is skipped and the loop moves on to the next
        // index.
        @Override
        public List<ChannelCardEntity> onParseJson(JSONArray json, List<ChannelCardEntity> holder) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject object = json.getJSONObject(i);
                    ChannelCardEntity cardEntity = new ChannelCardEntity();
                    cardEntity.setCardItemEntities(JsonUtils.parseJsonObjectEach(object, "row_list", new ArrayList<>(), new RowParser()));
                    holder.add(cardEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return holder;
        }
    };

    private JsonUtils.IParseJsonObjectListener<ChannelPageEntity> parseChannelPage = new JsonUtils.IParseJsonObjectListener<ChannelPageEntity>() {
        @Override
        public ChannelPageEntity onParseJson(JSONObject json, ChannelPageEntity holder) {
            holder.setBackButtonImg(JsonUtils.getString(json, "back_button_img"));
            holder.setShowBackButton(JsonUtils.getInt(json, "show_back_button"));
            holder.setShowBubble(JsonUtils.getInt(json, "show_bubble"));
            holder.setTopColor(JsonUtils.getString(json, "top_color"));
            holder.setBackButtonTarget(JsonUtils.getString(json, "back_button_target"));
            holder.setTopIconUrl(JsonUtils.getString(json, "top_icon_url"));
            holder.setTopText(JsonUtils.getString(json, "top_text"));
            holder.setShowSearchBar(JsonUtils.getInt(json, "show_search_bar"));
            holder.setSearchBarColor(JsonUtils.getString(json, "search_bar_color"));
            // The keyword array is read in its own try, so a failure here leaves the keywords
            // unset but keeps the fields already set, and the holder is still returned.
            try {
                JSONArray array = JsonUtils.getJsonArray(json, "sug_keywords");
                List<String> videoContentEntities = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    videoContentEntities.add(array.getString(i));
                }
                holder.setSugKeyWords(videoContentEntities);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return holder;
        }
    };
    /**
     * Maps row_type and cell_type names to layout ints; when null, RowParser returns before adding
     * any row, so the feed list comes out empty.
     */
    private IUIType mUIType;

    public PFeedListV1(IUIType uiType) {
        mUIType = uiType;
    }

    @Override
    public ChannelEntity convert(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (JsonUtils.isNotNull(json, "result")) {
                ChannelEntity entity = new ChannelEntity();
                entity.setResult(JsonUtils.getInt(json, "result"));
                entity.setMsg(JsonUtils.getString(json, "msg"));
                entity.setNext(JsonUtils.getString(json, "next"));
                entity.setTitle(JsonUtils.getString(json, "title"));
                entity.setEid(JsonUtils.getString(json, "eid"));
                // Without full_play the entity keeps its default inline play type, which
                // setInlineValue still copies to every row.
                if (JsonUtils.isNotNull(json, "full_play")) {
                    entity.setPlayInlineType(JsonUtils.getInt(json, "full_play"));
                }
                // 页面样式
                BaseStyleEntity baseStyle = new BaseStyleEntity();
                // baseStyle starts as an empty BaseStyleEntity, so when base_style is absent or
                // fails to parse, CardParser still receives a non-null page style rather than
                // null.
                if (JsonUtils.isNotNull(json, "base_style")) {
                    try {
                        baseStyle = GlobalGson.get().fromJson(json.getJSONObject("base_style").toString(), BaseStyleEntity.class);
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                    }

                    // Null only when Gson itself returns null; in that case the entity's style is
                    // left unset, while null is still what CardParser receives at 147.
                    if (baseStyle != null) {
                        entity.setBaseStyleEntity(baseStyle);
                    }
                }
                // 卡片布局
                if (JsonUtils.isNotNull(json, "card_list")) {
                    List<FeedRowEntity> FeedRowEntities = new ArrayList<>();
                    try {
                        // parseJsonObjectEach calls the parser once per card_list element with the
                        // same holder list, and CardParser appends that card's rows to it. So two
                        // cards with 2 and 3 rows yield one list of 5 rows.
                        CardParser cardParser = new CardParser();
                        cardParser.setParentStyle(baseStyle);
                        FeedRowEntities = JsonUtils.parseJsonObjectEach(json, "card_list", FeedRowEntities, cardParser);
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                    }

                    // An empty result, for example because every row was dropped for an unknown
                    // layout, leaves the entity's list unset and skips setInlineValue.
                    if (EntityUtils.isNotEmpty(FeedRowEntities)) {
                        entity.setList(FeedRowEntities);
                        setInlineValue(FeedRowEntities, entity.getInlinePlayType());
                    } else {
                        LogUtils.d(this, "PFeedList", "CARD_LIST = null");
                    }
                }

                // 配色
                if (JsonUtils.isNotNull(json, "color_item")) {
                    ColorEntity colorItem = new ColorEntity();
                    try {
                        colorItem = JsonUtils.parseJsonObject(json, "color_item", colorItem, parseColorItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Null only if the listener call returned null; after a JSONException the
                    // default ColorEntity from 163 is still set.
                    if (colorItem != null) {
                        entity.setFeedColorItem(colorItem);
                    }
                }

                // 频道卡片
                if (JsonUtils.isNotNull(json, "chan_cards")) {
                    List<ChannelCardEntity> channelCardsEntities = new ArrayList<>();
                    try {
                        channelCardsEntities = JsonUtils.parseJsonArray(json, "chan_cards", channelCardsEntities, parseChannelCard);
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                    }

                    // chan_cards that parse to an empty list are logged and not stored, matching
                    // how card_list is handled.
                    if (EntityUtils.isNotEmpty(channelCardsEntities)) {
                        entity.setChannelCardsEntity(channelCardsEntities);
                    } else {
                        LogUtils.d(this, "PFeedList", "chan_cards = null");
                    }
                }

                // 频道页面配置
                if (JsonUtils.isNotNull(json, "chan_params")) {
                    ChannelPageEntity channelPageEntity = new ChannelPageEntity();
                    try {
                        // The page entity is set only when parsing succeeds; on JSONException the
                        // entity is returned without chan_params data.
                        channelPageEntity = JsonUtils.parseJsonObject(json, "chan_params", channelPageEntity, parseChannelPage);
                        entity.setChannelPageEntity(channelPageEntity);
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                    }
                }
                return entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将内联播放类型写入每一行及其单元
     */
    private void setInlineValue(List<FeedRowEntity> FeedRowEntities, int type) {
        if (FeedRowEntities != null) {
            for (FeedRowEntity rowEntity : FeedRowEntities) {
                if (rowEntity != null) {
                    rowEntity.setPlayInlineType(type);
                    for (TinyCardEntity tinyCardEntity : rowEntity.getList()) {
                        if (tinyCardEntity != null) {
                            tinyCardEntity.setPlayInlineType(type);
                        }
                    }
                }
            }
        }

    }

    /**
     * Base for the three nested parsers: the parent style must be set before parsing starts, and
     * onParseJson returns null unless it is overridden. setRowType does nothing by default; only
     * TinyParser overrides it.
     */
    abstract class ParseJsonObjectEachListener<T> implements JsonUtils.IParseJsonObjectEachListener<T> {

        abstract void setParentStyle(BaseStyleEntity styleEntity);

        @Override
        public T onParseJson(JSONObject json, T holder, int index) {
            return null;
        }

        public void setRowType(String type) {
        }
    }

    public class CardParser extends ParseJsonObjectEachListener<List<FeedRowEntity>> {

        /**
         * Page style received from convert before parsing starts; it serves as the fallback and
         * the base of each card's mix.
         */
        BaseStyleEntity pageStyleEntity;

        public CardParser() {
        }

        @Override
        public void setParentStyle(BaseStyleEntity styleEntity) {
            pageStyleEntity = styleEntity;
        }

        @Override
        public List<FeedRowEntity> onParseJson(JSONObject json, List<FeedRowEntity> holder, int index) {
            // 卡片样式
            BaseStyleEntity baseStyle = null;
            if (JsonUtils.isNotNull(json, "block_style")) {
                try {
                    JSONObject styleJson = JsonUtils.getJsonObject(json, "block_style");
                    String id = styleJson.optString("id");
                    baseStyle = GlobalGson.get().fromJson(styleJson.toString(), FeedParserMapping.getStyleBean(id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //合并样式
            if (baseStyle == null) {
                baseStyle = pageStyleEntity;
            } else {
                // The page style is passed first and the card style second; RowParser passes its
                // arguments in the same parent, child order.
                baseStyle = ClassMix.mix(pageStyleEntity, baseStyle);
            }
            // line 布局
            if (JsonUtils.isNotNull(json, "row_list")) {
                List<FeedRowEntity> FeedRowEntities = new ArrayList<>();
                try {
                    RowParser rowParser = new RowParser();
                    rowParser.setParentStyle(baseStyle);
                    // A new RowParser per card, so each card's rows get that card's merged style.
                    FeedRowEntities = JsonUtils.parseJsonObjectEach(json, "row_list", FeedRowEntities, rowParser);
                    if (EntityUtils.isNotEmpty(FeedRowEntities)) {
                        holder.addAll(FeedRowEntities);
                    } else {
                        LogUtils.d(this, "PFeedList", "FeedRowEntity= null");
                    }
                } catch (JSONException e) {
                    LogUtils.catchException(this, e);
                }
            }
            return holder;
        }


    }

    class RowParser extends ParseJsonObjectEachListener<List<FeedRowEntity>> {

        /**
         * Style of the enclosing card, or null when the parser is used for chan_cards rows.
         */
        BaseStyleEntity blockStyleEntity;

        @Override
        void setParentStyle(BaseStyleEntity style) {
            this.blockStyleEntity = style;

        }

        @Override
        public List<FeedRowEntity> onParseJson(JSONObject json, List<FeedRowEntity> holder, int index) {
            FeedRowEntity row = new FeedRowEntity();
            String jsonRowType = JsonUtils.getString(json, "row_type");
            row.setLayoutName(jsonRowType);
            // 行布局样式
            BaseStyleEntity rowStyleEntity = null;

            if (JsonUtils.isNotNull(json, "row_style")) {
                try {
                    JSONObject styleInJson = JsonUtils.getJsonObject(json, "row_style");
                    // With a block style present, the row style is read into the class mapped from
                    // the block's id, so a row uses the same style subtype as its card.
                    if (blockStyleEntity == null) {
                        rowStyleEntity = GlobalGson.get().fromJson(styleInJson.toString(), BaseStyleEntity.class);

                    } else {
                        rowStyleEntity = GlobalGson.get().fromJson(styleInJson.toString(), FeedParserMapping.getStyleBean(blockStyleEntity.getBlockId()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //没有行样式时使用卡片样式
            if (rowStyleEntity == null && blockStyleEntity != null) {
                try {
                    rowStyleEntity = ClassMix.mix(blockStyleEntity, FeedParserMapping.getStyleBean(blockStyleEntity.getBlockId()).newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                rowStyleEntity = ClassMix.mix(blockStyleEntity, rowStyleEntity);
            }

            row.setStyleEntity(rowStyleEntity);

            if (mUIType == null) {
                return holder;
            }
            int rowLayoutType = mUIType.getUILayoutType(row.getLayoutName());

            // A layout type of 0 means the name has no mapping, and the row is skipped even though
            // its style was already built.
            if (rowLayoutType == 0) {
                return holder;
            }

            row.setLayoutType(rowLayoutType);

            row.setShowCount(JsonUtils.getInt(json, "show_count"));
            row.setShowType(JsonUtils.getInt(json, "show_type"));

            // 分行ID
            if (JsonUtils.isNotNull(json, "id")) {
                row.setId(JsonUtils.getString(json, "id"));
            }
            // 标题
            if (JsonUtils.isNotNull(json, "title")) {
                row.setBaseLabel(JsonUtils.getString(json, "title"));
            }

            //  行背景样式
            if (JsonUtils.isNotNull(json, "row_bg")) {
                row.setRowBg(JsonUtils.getString(json, "row_bg"));
            }

            // 如果index字段存在
            if (JsonUtils.isNotNull(json, "index")) {
                row.setIndex(JsonUtils.getInt(json, "index"));
            }
            if (JsonUtils.isNotNull(json, "ischecked")) {
                // Only the value 1 marks a row checked; 0, 2 or any other int leaves it unchecked.
                row.setChecked(JsonUtils.getInt(json,"ischecked")==1);
            }


            // 颜色配置
            if (JsonUtils.isNotNull(json, "config")) {
                // Each color key is optional and is set only when non-null; a failure reading
                // config leaves the row without a color config.
                try {
                    JSONObject configJson = JsonUtils.getJsonObject(json, "config");
                    FeedRowEntity.ColorConfig colorConfig = new FeedRowEntity.ColorConfig();
                    if (JsonUtils.isNotNull(configJson, "col_st")) {
                        colorConfig.setGradualColorStart(JsonUtils.getString(configJson, "col_st"));
                    }
                    if (JsonUtils.isNotNull(configJson, "col_en")) {
                        colorConfig.setGradualColorEnd(JsonUtils.getString(configJson, "col_en"));
                    }
                    if (JsonUtils.isNotNull(configJson, "rotation_time")) {
                        colorConfig.setRotationTime(JsonUtils.getInt(configJson, "rotation_time"));
                    }
                    if (JsonUtils.isNotNull(configJson, "hide_nest_img")) {
                        colorConfig.setHideNestImg(JsonUtils.getBoolean(configJson, "hide_nest_img"));
                    }
                    row.setColorConfig(colorConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 图片链接
            if (JsonUtils.isNotNull(json, "image_list")) {
                List<String> imageLinks = new ArrayList<>();
                try {
                    imageLinks = JsonUtils.parseJsonArrayEach(json.getJSONArray("image_list"), imageLinks, parseStringList);
                } catch (JSONException e) {
                    LogUtils.catchException(this, e);
                }

                if (imageLinks != null) {
                    row.setImageList(imageLinks);
                }
            }

            if (JsonUtils.isNotNull(json, "cell_type")) {
                String cellType = JsonUtils.getString(json, "cell_type");
                // mUIType is known to be non-null here because of the return at 338.
                row.setCellType(mUIType.getUILayoutType(cellType));
            }

            // 单元信息
            if (JsonUtils.isNotNull(json, "item_list")) {
                List<TinyCardEntity> cellItems = new ArrayList<>();
                try {
                    TinyParser tinyParser = new TinyParser();
                    // The cell parser gets this row's merged style and raw row_type; the row type
                    // chooses each cell's bean class.
                    tinyParser.setParentStyle(rowStyleEntity);
                    tinyParser.setRowType(jsonRowType);
                    cellItems = JsonUtils.parseJsonObjectEach(json, "item_list", cellItems, tinyParser);
                    // For layout 13 every cell is set to layout 32, the first gets show type 2 and
                    // the last show type 3. With 3 cells: index 0 gets 2, index 1 keeps its own,
                    // index 2 gets 3. With a single cell only the first branch runs, so it gets 2.
                    if (13 == row.getLayoutType()) {
                        for (int i = 0, size = cellItems.size(); i < size; i++) {
                            cellItems.get(i).setLayoutType(32);
                            if (i == 0) {
                                cellItems.get(i).setShowType(2);
                            } else if (i == size - 1) {
                                cellItems.get(i).setShowType(3);
                            }
                        }
                    } else if ((33 == row.getLayoutType()) || (107 == row.getLayoutType())) {
                        for (int i = 0, size = cellItems.size(); i < size; i++) {
                            cellItems.get(i).setLayoutType(UICoreFactory.UI_VIEW_TYPE[2]);
                        }
                    }
                    // Layouts 3, 4 and 27 take the cell list even when it is empty; other layouts
                    // with no cells are logged but the row is still added below.
                    if (EntityUtils.isNotEmpty(cellItems) || 3 == row.getLayoutType() || 4 == row.getLayoutType() || 27 == row.getLayoutType()) {
                        row.addAll(cellItems);
                    } else {
                        LogUtils.d(this, "PFeedList", "getLayoutType= " + row.getLayoutType() + "  CARD_ITEM_LIST= null");
                    }
                } catch (JSONException e) {
                    LogUtils.catchException(this, e);
                }
            }
            holder.add(row);

            return holder;
        }

    }

    /**
     * 单元卡片解析
     */
    public class TinyParser extends ParseJsonObjectEachListener<List<TinyCardEntity>> {
        /**
         * One style reference set before parsing and attached to every cell in the row, so all
         * cells share that object.
         */
        BaseStyleEntity rowStyleEntity;
        String rowtype;

        public TinyParser() {

        }

        void setParentStyle(BaseStyleEntity styleEntity) {
            this.rowStyleEntity = styleEntity;
        }

        public void setRowType(String type) {
            this.rowtype = type;
        }

        @Override
        public List<TinyCardEntity> onParseJson(JSONObject json, List<TinyCardEntity> holder, int index) {
            TinyCardEntity tinyCard = GlobalGson.getTinyCardGson().fromJson(json.toString(), FeedParserMapping.getTinyCardBean(rowtype));
            String unitExtData = json.optString("unit_ext_data");
            //扩展数据
            if (!TextUtils.isEmpty(unitExtData)) {
                tinyCard.setExtraData(unitExtData);
            }

            tinyCard.setStyleEntity(rowStyleEntity);
            // 单元信息布局
            if (TxtUtils.isEmpty(tinyCard.getSubTitle())) {
                // The flag passed is 1 when the card has no subtitle and 0 when it has one.
                OperatorUtils.addOrValue(tinyCard, 1);
            } else {
                OperatorUtils.addOrValue(tinyCard, 0);
            }

            // The suffix check ignores case, so "a.GIF" is marked as a gif, while "a.gif?w=1" is
            // not, because the text after the dot does not end in gif.
            if (!TxtUtils.isEmpty(tinyCard.getImageUrl()) && tinyCard.getImageUrl().toLowerCase().endsWith(".gif")) {
                tinyCard.setGif(true);
            }

            if (JsonUtils.isNotNull(json, "feedback")) {
                FeedBackEntity feedBackEntity = new FeedBackEntity();
                try {
                    // A parse failure sets the result to null on purpose, which sends control to
                    // the fallback branch below.
                    feedBackEntity = JsonUtils.parseJsonObject(json, "feedback", feedBackEntity, parseFeedback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    feedBackEntity = null;
                }

                if (feedBackEntity != null) {
                    // The feedback string holds the whole card JSON, not only the feedback object.
                    feedBackEntity.setFeedbackString(json.toString());
                    tinyCard.setFeedBack(feedBackEntity);
                } else {
                    // Reached when the feedback field is not an object (labels "a;b;c" or a JSON
                    // array). The raw feedback field text is kept so the card still carries feedback.
                    FeedBackEntity feedBack = new FeedBackEntity();
                    feedBack.setFeedbackString(json.optString("feedback"));
                    tinyCard.setFeedBack(feedBack);
                }
            }
            // The card is added and registered even when it has no feedback field.
            holder.add(tinyCard);
            AjaxUtils.getInstance().addAjaxEntity(tinyCard);
            return holder;
        }

    }
}
