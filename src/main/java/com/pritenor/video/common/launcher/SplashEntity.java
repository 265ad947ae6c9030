/*
 * Gson model of a splash response: a list of items, each with display text, an image URL, a target
 * string with extra target strings, a hint and display settings. The static helpers round-trip a
 * whole SplashEntity through JSON using the shared GlobalGson instance.
 */
package com.pritenor.video.common.launcher;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;
import java.util.List;

public class SplashEntity extends ResponseEntity {

    /**
     * Stays null when the JSON has no "item_list" key.
     */
    @SerializedName("item_list")
    public List<Item> itemList;

    public static class Item implements Serializable {

        @SerializedName("id")
        public String id;
        @SerializedName("position")
        public String position;
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("title")
        public String title;
        @SerializedName("sub_title")
        public String subTitle;
        @SerializedName("settings")
        public Settings settings;
        @SerializedName("target")
        public String target;
        @SerializedName("target_addition")
        public List<String> targetAddition;
        @SerializedName("hint_type")
        public int hintType;
        @SerializedName("hint_bottom")
        public String hintBottom;

        public static class Settings implements Serializable {

            /**
             * Gson leaves these int and boolean fields at 0 or false when their keys are absent
             * from the JSON.
             */
            @SerializedName("duration")
            public int duration;
            @SerializedName("show_timer")
            public boolean isShowTimer;
            @SerializedName("show_ignore")
            public boolean isShowIgnore;
            @SerializedName("use_system_splash")
            public boolean useSystemSplash;
        }

    }

    public static String toString(SplashEntity entity) {
        return GlobalGson.get().toJson(entity);
    }

    /**
     * Gson returns null for a null or empty input string, so callers must handle a null result.
     */
    public static SplashEntity fromString(String entity) {
        return GlobalGson.get().fromJson(entity, SplashEntity.class);
    }
}
