/*
 * Carries the header display settings of a channel page, parsed by Gson from snake_case JSON keys.
 * String values pass through untouched. The three show_* switches arrive as ints, and their
 * getters turn them into booleans, so only the value 1 means shown.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 频道页面的样式，搜索框头上等
 */

public class ChannelPageEntity {
    @SerializedName("search_bar_color")
    private String searchBarColor;
    private String searchKey;
    @SerializedName("top_color")
    private String topColor;
    @SerializedName("back_button_img")
    private String backButtonImg;
    @SerializedName("top_icon_url")
    private String topIconUrl;
    @SerializedName("show_back_button")
    private int showBackButton;
    @SerializedName("back_button_target")
    private String backButtonTarget;
    @SerializedName("show_search_bar")
    private int showSearchBar;
    @SerializedName("top_text")
    private String topText;
    @SerializedName("show_bubble")
    private int showBubble;
    @SerializedName("sug_keywords")
    private List<String> sugKeyWords;

    public String getSearchBarColor() {
        return searchBarColor;
    }

    public void setSearchBarColor(String searchBarColor) {
        this.searchBarColor = searchBarColor;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getTopColor() {
        return topColor;
    }

    public void setTopColor(String topColor) {
        this.topColor = topColor;
    }

    public String getBackButtonImg() {
        return backButtonImg;
    }

    public void setBackButtonImg(String backButtonImg) {
        this.backButtonImg = backButtonImg;
    }

    public String getBackButtonTarget() {
        return backButtonTarget;
    }

    public void setBackButtonTarget(String backButtonTarget) {
        this.backButtonTarget = backButtonTarget;
    }

    public String getTopIconUrl() {
        return topIconUrl;
    }

    public void setTopIconUrl(String topIconUrl) {
        this.topIconUrl = topIconUrl;
    }

    public String getTopText() {
        return topText;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }

    /**
     * Example: show_back_button 1 gives true, while 0, 2, -1 or a missing key (int default 0) all
     * give false. The setter stores the raw int, so the getter and setter use different types.
     */
    public boolean getShowBackButton() {
        return showBackButton == 1;
    }

    public void setShowBackButton(int showBackButton) {
        this.showBackButton = showBackButton;
    }

    /**
     * Same rule as getShowBackButton: true only for exactly 1.
     */
    public boolean getShowSearchBar() {
        return showSearchBar == 1;
    }

    public void setShowSearchBar(int showSearchBar) {
        this.showSearchBar = showSearchBar;
    }

    /**
     * Likewise true only when show_bubble is exactly 1.
     */
    public boolean getShowBubble() {
        return showBubble == 1;
    }

    public void setShowBubble(int showBubble) {
        this.showBubble = showBubble;
    }

    public List<String> getSugKeyWords() {
        return sugKeyWords;
    }

    public void setSugKeyWords(List<String> sugKeyWords) {
        this.sugKeyWords = sugKeyWords;
    }
}
