/*
 * Maps type strings from feed data to the classes used to build style and tiny-card beans. Both
 * tables are filled once, in a static block, when the class loads. Lookups fall back to the base
 * class for unknown types, so callers never receive null.
 */
package com.pritenor.video.core.feature.feed;

import android.util.ArrayMap;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.ui.bean.TinyTitleImageEntity;
import com.pritenor.video.core.ui.bean.TinyTitleImageRankEntity;
import com.pritenor.video.core.ui.style.BannerStyle;
import com.pritenor.video.core.ui.style.CarouselStyle;
import com.pritenor.video.core.ui.style.EvenCircleStyle;
import com.pritenor.video.core.ui.style.MidaViaStyle;
import com.pritenor.video.core.ui.style.LongFeedCardStyle;
import com.pritenor.video.core.ui.style.PlaceHolderStyle;
import com.pritenor.video.core.ui.style.ShortNestLongStyle;
import com.pritenor.video.core.ui.style.SmallVideoRowStyle;
import com.pritenor.video.core.ui.style.WaterMelonVideoStyle;
import com.pritenor.video.framework.entity.BaseStyleEntity;

import java.util.Map;

public class FeedParserMapping {
    /**
     * Style type string to style class. Several keys share one class, and keys are matched only as
     * whole strings.
     */
    private static Map<String, Class<? extends BaseStyleEntity>> sStyleMap = new ArrayMap<>();
    /**
     * Tiny-card type string to card class. All entries map to TinyTitleImageEntity except
     * "ui_slide_list".
     */
    private static Map<String, Class<? extends TinyCardEntity>> sTinyMap = new ArrayMap<>();

    static {
        registerStyleBean();
        registerTinyCardBean();
    }

    /**
     * Adding a style needs only a put here. A key registered twice keeps the last class put.
     */
    private static void registerStyleBean() {
        sStyleMap.put("carousel", CarouselStyle.class);
        sStyleMap.put("carouselcarousel_v2", CarouselStyle.class);
        sStyleMap.put("carouselcarousel_v3", CarouselStyle.class);

        sStyleMap.put("huoshan_cardhuoshan_card_v2", SmallVideoRowStyle.class);
        sStyleMap.put("huoshan_cardhuoshan_card_v3", SmallVideoRowStyle.class);

        sStyleMap.put("fast_video", MidaViaStyle.class);//全动效小视频
        sStyleMap.put("xigua_video", WaterMelonVideoStyle.class);//新版西瓜视频

        sStyleMap.put("big_nest_small", ShortNestLongStyle.class);
        sStyleMap.put("single_image_big_v2", LongFeedCardStyle.class);
        sStyleMap.put("tvlive_single_image", ShortNestLongStyle.class);
        sStyleMap.put("evencircle", EvenCircleStyle.class);

        sStyleMap.put("bannernormal", BannerStyle.class);
        sStyleMap.put("bannerbig", BannerStyle.class);

        sStyleMap.put("placeholdervideo_clip_episode", PlaceHolderStyle.class);
        sStyleMap.put("placeholdervideo_series_grid", PlaceHolderStyle.class);

        sStyleMap.put("placeholdervideo_series_list", PlaceHolderStyle.class);
        sStyleMap.put("placeholdervideo_focus_episode", PlaceHolderStyle.class);

        // Listed type that maps to PlaceHolderStyle like the entries above.
        sStyleMap.put("video_category_listlong",PlaceHolderStyle.class);
    }

    /**
     * Card types missing from this list fall back to plain TinyCardEntity.
     */
    private static void registerTinyCardBean() {
        sTinyMap.put("ui_slide_wide_tab", TinyTitleImageEntity.class);
        sTinyMap.put("ui_slide_long_tab", TinyTitleImageEntity.class);
        sTinyMap.put("ui_slide_wide_s_tab", TinyTitleImageEntity.class);
        sTinyMap.put("ui_slide_tab_text", TinyTitleImageEntity.class);
        sTinyMap.put("ui_slide_long_s_tab", TinyTitleImageEntity.class);

        sTinyMap.put("even_wide", TinyTitleImageEntity.class);
        sTinyMap.put("even_long", TinyTitleImageEntity.class);

        sTinyMap.put("single_image_big", TinyTitleImageEntity.class);
        sTinyMap.put("single_image", TinyTitleImageEntity.class);

        sTinyMap.put("ui_slide_list", TinyTitleImageRankEntity.class);
    }

    /**
     * For example, "bannerbig" gives BannerStyle, while an unregistered or null type gives
     * BaseStyleEntity.
     */
    public static Class<? extends BaseStyleEntity> getStyleBean(String type) {
        Class<? extends BaseStyleEntity> clazz = sStyleMap.get(type);
        return clazz != null ? clazz : BaseStyleEntity.class;
    }

    /**
     * For example, "ui_slide_list" gives TinyTitleImageRankEntity, while an unregistered type
     * gives TinyCardEntity.
     */
    public static Class<? extends TinyCardEntity> getTinyCardBean(String type) {
        Class<? extends TinyCardEntity> clazz = sTinyMap.get(type);
        return clazz != null ? clazz : TinyCardEntity.class;
    }
}
