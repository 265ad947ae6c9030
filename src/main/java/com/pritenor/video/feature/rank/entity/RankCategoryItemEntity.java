/*
 * Gson-mapped body of a rank response. It holds the ranked item list, the list name, a category
 * string, and a config block. The config carries category tabs, label strings, icon strings and a
 * play animation address. The repository caches this object and reads the category tabs from it
 * through the config.
 */
package com.pritenor.video.feature.rank.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.core.entity.RankCategoryBean;
import com.pritenor.video.framework.entity.BaseEntity;

import java.util.List;

/**
 * <p>榜单的实体</p>
 */
public class RankCategoryItemEntity extends BaseEntity {

    //榜单list数据
    @SerializedName("ranking_list")
    private List<RankListItemEntity> rankList;

    /**
     * Must be present before the category accessors below are used, because both of them
     * dereference it.
     */
    @SerializedName("config")
    private Config config;

    //榜单名字
    @SerializedName("ranking_name")
    private String rankName;

    //榜单分类的字段
    private String category;

    /**
     * Delegates to the config block, so a response without "config" makes this throw a
     * NullPointerException.
     */
    public List<RankCategoryBean> getRankCategoryBeans() {
        return config.getRankCategoryBeans();
    }

    public void setRankCategoryBeans(List<RankCategoryBean> rankCategoryBeans) {
        config.setRankCategoryBeans(rankCategoryBeans);
    }

    public List<RankListItemEntity> getRankList() {
        return rankList;
    }

    public void setRankList(List<RankListItemEntity> rankList) {
        this.rankList = rankList;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    @Override
    public String toString() {
        // Plain concatenation with no separator: category "hot" and name "Top" give "hotTop", and
        // a missing part prints as "null".
        return category + rankName;
    }

    /**
     * Display settings sent alongside a rank list. Fields without a SerializedName annotation map
     * to JSON keys of the same name.
     */
    public static class Config {

        //榜单类长停留标数据
        private Label labels;
        //个别UI 需要做播放动画
        @SerializedName("play_anim")
        private String animUrl;

        /**
         * The category tabs that the repository caches as the shared category list.
         */
        @SerializedName("categories")
        private List<RankCategoryBean> rankCategoryBeans;

        public Label getLabel() {
            return labels;
        }

        /**
         * Read from the JSON keys "vv", "heat", "vip" and "nums" by field name. The class offers
         * only getters for them.
         */
        private String vv;
        private String heat;
        private String vip;
        private List<String> nums;

        public String getVv() {
            return vv;
        }

        public String getVip() {
            return vip;
        }

        public String getHeat() {
            return heat;
        }

        public List<String> getNums() {
            return nums;
        }

        public String getAnimUrl() {
            return animUrl;
        }

        public void setAnimUrl(String animUrl) {
            this.animUrl = animUrl;
        }

        public List<RankCategoryBean> getRankCategoryBeans() {
            return rankCategoryBeans;
        }

        public void setRankCategoryBeans(List<RankCategoryBean> rankCategoryBeans) {
            this.rankCategoryBeans = rankCategoryBeans;
        }

        /**
         * Label strings read from the config's "labels" object. The new label uses SerializedName
         * because "new" is a Java keyword.
         */
        public static class Label {

            private String hot;

            @SerializedName("new")
            private String newLabel;

            private String staying;

            public String getHot() {
                return hot;
            }

            public String getNewLabel() {
                return newLabel;
            }

            public String getStaying() {
                return staying;
            }
        }

    }
}
