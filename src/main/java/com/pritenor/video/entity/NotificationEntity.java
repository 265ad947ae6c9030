/*
 * Holds a notification response that Gson maps from JSON keys: a display type, lists of hot, live
 * and banner video entries, weather info, and a nested data object of the same type. Each list
 * getter hands out only the first entry, or null when EntityUtils.isEmpty reports the list empty,
 * so callers must check for null. The three video entry classes share the same fields, except that
 * the banner one has no red-marker flag.
 */
package com.pritenor.video.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.framework.utils.EntityUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class NotificationEntity extends ResponseEntity {

    /**
     * Named values for the show_type key read into showType.
     */
    public static final int SHOW_TYPE_BANNER = 0;
    public static final int SHOW_TYPE_CARD = 1;

    @SerializedName("show_type")
    private int showType;

    @SerializedName("hot")
    private List<HotVideoInfo> hotVideoInfoList;

    @SerializedName("live")
    private List<LiveVideoInfo> liveVideoInfoList;

    @SerializedName("banner")
    private List<BannerVideoInfo> bannerVideoInfoList;

    @SerializedName("weather_info")
    private WeatherInfo weatherInfo;

    /**
     * Same type as the enclosing class, so a response may carry its payload one level down.
     * getData returns null when the key is missing.
     */
    @SerializedName("data")
    private NotificationEntity data;

    public NotificationEntity getData() {
        return data;
    }

    /**
     * Overrides the base getter with the show_type value, which is 0 when the key is absent.
     */
    @Override
    public int getShowType() {
        return showType;
    }

    /**
     * Entries after the first are ignored here, and the same holds for the live and banner
     * getters.
     */
    public HotVideoInfo getHotVideoInfo() {
        return EntityUtils.isEmpty(hotVideoInfoList) ? null : hotVideoInfoList.get(0);
    }

    public LiveVideoInfo getLiveVideoInfo() {
        return EntityUtils.isEmpty(liveVideoInfoList) ? null : liveVideoInfoList.get(0);
    }

    public BannerVideoInfo getBannerVideoInfo() {
        return EntityUtils.isEmpty(bannerVideoInfoList) ? null : bannerVideoInfoList.get(0);
    }


    public WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    public static class HotVideoInfo implements Serializable {

        @SerializedName("title")
        private String title;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("target")
        private String target;

        /**
         * Starts as an immutable empty list, so a missing key yields no entries rather than null;
         * callers cannot add to that default.
         */
        @SerializedName("target_addition")
        private List<String> targetAddition = Collections.emptyList();

        /**
         * Defaults to true when the point key is absent.
         */
        @SerializedName("point")
        private boolean showRedMarker = true;

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTarget() {
            return target;
        }

        public List<String> getTargetAddition() {
            return targetAddition;
        }

        public boolean isShowRedMarker() {
            return showRedMarker;
        }
    }

    public static class LiveVideoInfo implements Serializable {

        @SerializedName("title")
        private String title;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("target")
        private String target;

        @SerializedName("target_addition")
        private List<String> targetAddition = Collections.emptyList();

        /**
         * Defaults to true when the point key is absent, as in HotVideoInfo.
         */
        @SerializedName("point")
        private boolean showRedMarker = true;

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTarget() {
            return target;
        }

        public List<String> getTargetAddition() {
            return targetAddition;
        }

        public boolean isShowRedMarker() {
            return showRedMarker;
        }
    }

    public static class BannerVideoInfo implements Serializable {

        @SerializedName("title")
        private String title;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("target")
        private String target;

        /**
         * Empty immutable list when target_addition is missing.
         */
        @SerializedName("target_addition")
        private List<String> targetAddition = Collections.emptyList();

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTarget() {
            return target;
        }

        public List<String> getTargetAddition() {
            return targetAddition;
        }

    }

    /**
     * A non-static inner class, so any instance made through its constructor is tied to an
     * enclosing NotificationEntity.
     */
    public class WeatherInfo implements Serializable {

        @SerializedName("error_msg")
        private String errorMsg;

        /**
         * The h5_url value is exposed through getTarget.
         */
        @SerializedName("h5_url")
        private String target;

        @SerializedName("icon")
        private String iconUrl;

        @SerializedName("forecast")
        private List<WeatherForecastInfo> forecastInfoList;

        public String getIconUrl() {
            return iconUrl;
        }

        public String getErrorMsg() {
            return errorMsg;
        }


        public String getTarget() {
            return target;
        }

        /**
         * Only the first forecast is used; null for a missing or empty forecast list.
         */
        public WeatherForecastInfo getWeatherForecastInfo() {
            return EntityUtils.isEmpty(forecastInfoList) ? null : forecastInfoList.get(0);
        }
    }

    public class WeatherForecastInfo implements Serializable {

        @SerializedName("title")
        private String title;
        @SerializedName("tem")
        private String temStr;

        @SerializedName("weather_str")
        private String weatherState;

        /**
         * The atmo value is exposed through getAirState.
         */
        @SerializedName("atmo")
        private String airState;

        public String getTitle() {
            return title;
        }

        public String getWeatherState() {
            return weatherState;
        }

        public String getTemStr() {
            return temStr;
        }

        public String getAirState() {
            return airState;
        }
    }
}
