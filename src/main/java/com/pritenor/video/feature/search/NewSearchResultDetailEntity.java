/*
 * Holds one page of search-result rows from PageEntity, plus the filter tabs. Every type here is
 * Serializable, so a page can be put into a Bundle or Intent.
 */
package com.pritenor.video.feature.search;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of search results: the rows (card_list, parsed by PNewSearchResultDetail) and the
 * filter tabs (tab_filter) shown above them.
 */
public class NewSearchResultDetailEntity extends PageEntity<FeedRowEntity> implements Serializable {
    /**
     * This field has no SerializedName key matching tab_filter; it is filled through setTabFilter.
     */
    private TabFilter tabFilter;

    public TabFilter getTabFilter() {
        return tabFilter;
    }

    public void setTabFilter(TabFilter tabFilter) {
        this.tabFilter = tabFilter;
    }

    public static class TabFilter implements Serializable {
        /**
         * Each item of item_list carries one tab's name under tab_name.
         */
        @SerializedName("item_list")
        private List<Item> itemList;

        public List<Item> getItemList() {
            return itemList;
        }

        public static class Item implements Serializable {
            @SerializedName("tab_name")
            private String tabName;

            public String getTabName() {
                return tabName;
            }
        }
    }
}
