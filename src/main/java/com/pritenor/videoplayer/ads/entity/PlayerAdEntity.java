/*
 * Holds one player ad response: result code, message, meta details, a time read from key "t", and
 * a flat list of ad items in data. The items are split by their emc_type into per-position lists
 * (front, pause, after, corner, mid) only when initAdList runs. getAdList runs that split lazily,
 * and the list getters run it on every call. getAdList then wraps the list for the requested
 * position in an AdBean. Until a split has run with non-empty data, the per-position lists are
 * null, so isFrontOk and isPasueOk report false.
 */
package com.pritenor.videoplayer.ads.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.videoplayer.ads.AdBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerAdEntity implements Serializable {
    private static final String TAG = "PlayerAdEntity";

    private static final long serialVersionUID = 1L;

    private int result;

    private Meta meta;

    private String msg;

    private List<PlayerAdItemEntity> data;

    /**
     * Filled from the JSON key "t" through Gson's SerializedName; toString prints it as pt.
     */
    @SerializedName("t")
    private long preTime;

    /**
     * These five lists are derived from data by initAdList, not read from the response; each run
     * allocates fresh lists, so earlier references stop seeing new splits.
     */
    private List<PlayerAdItemEntity> frontAdList; //前片广告
    private List<PlayerAdItemEntity> pauseAdList; //暂停广告
    private List<PlayerAdItemEntity> afterAdList; //后片广告
    private List<PlayerAdItemEntity> corerAdList; //角标广告
    /**
     * Only getAdList reads this list; no getter returns it and toString leaves it out.
     */
    private List<PlayerAdItemEntity> midAdList; //中间广告

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Falls back to an immutable empty list so callers can iterate without a null check; a set
     * list is returned itself, not copied.
     */
    public List<PlayerAdItemEntity> getData() {
        if (data != null) {
            return data;
        }
        return Collections.emptyList();
    }

    /**
     * Setting new data does not clear the derived lists, so getAdList keeps serving the old split
     * while midAdList and afterAdList are non-null; the named list getters re-split on each call.
     */
    public void setData(List<PlayerAdItemEntity> data) {
        this.data = data;
    }

    /**
     * Returns early on null or empty data and leaves any earlier lists as they were. Otherwise it
     * files each item into one list by emc_type, keeping data order, and items with any other type
     * value land in no list.
     */
    private void initAdList() {
        if (data == null || data.size() <= 0) {
            return;
        }
        frontAdList = new ArrayList<>();
        pauseAdList = new ArrayList<>();
        afterAdList = new ArrayList<>();
        corerAdList = new ArrayList<>();
        midAdList = new ArrayList<>();

        for (PlayerAdItemEntity entity: data) {
            String type = entity.getEmc_type();
            switch (type) {
                // Both pre_play and middle_play items go to the front list, so
                // getAdList("pre_play") serves them together; mid_play has its own list.
                case "pre_play":
                case "middle_play":
                    frontAdList.add(entity);
                    break;
                case "corner":
                    corerAdList.add(entity);
                    break;
                case "pause":
                    pauseAdList.add(entity);
                    break;
                case "after_play":
                    afterAdList.add(entity);
                    break;
                case "mid_play":
                    midAdList.add(entity);
                    break;
            }
        }

    }


    /**
     * Splits only when midAdList or afterAdList is still null, so repeated calls reuse one split.
     * An unknown position gets an AdBean over an empty list. Example: data typed pre_play, corner,
     * middle_play gives getAdList("pre_play") an AdBean over the first and third items, in that
     * order.
     */
    public AdBean getAdList(String adPosition) {
        if (midAdList == null || afterAdList == null) {
            initAdList();
        }
        if ("pre_play".equals(adPosition)) {
            return AdBean.createAd(frontAdList);
        } else if ("corner".equals(adPosition)) {
            return AdBean.createAd(corerAdList);
        } else if ("pause".equals(adPosition)) {
            return AdBean.createAd(pauseAdList);
        } else if ("after_play".equals(adPosition)) {
            return AdBean.createAd(afterAdList);
        } else if ("mid_play".equals(adPosition)) {
            return AdBean.createAd(midAdList);
        } else {
            return AdBean.createAd(Collections.<PlayerAdItemEntity>emptyList());
        }
    }

    /**
     * Reads the lists without splitting, so this stays false until getAdList or a list getter has
     * split non-empty data.
     */
    public boolean isFrontOk() {
        return frontAdList != null && frontAdList.size() > 0;
    }

    public boolean isPasueOk() {
        return pauseAdList != null && pauseAdList.size() > 0;
    }


    /**
     * Each call reruns initAdList and returns a newly built list when data is non-empty; with null
     * or empty data it returns whatever list was there before, possibly null.
     */
    public List<PlayerAdItemEntity> getFrontAdList() {
        initAdList();
        return frontAdList;
    }

    public List<PlayerAdItemEntity> getPauseAdList() {
        initAdList();
        return pauseAdList;
    }

    public List<PlayerAdItemEntity> getAfterAdList() {
        initAdList();
        return afterAdList;
    }

    public List<PlayerAdItemEntity> getCornerAdList() {
        initAdList();
        return corerAdList;
    }

    public long getPreTime() {
        return preTime;
    }

    public void setPreTime(long preTime) {
        this.preTime = preTime;
    }

    @Override
    public String toString() {
        return "PlayerAdEntity{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", frontAdList=" + frontAdList +
                ", pauseAdList=" + pauseAdList +
                ", afterAdList=" + afterAdList +
                ", corerAdList=" + corerAdList +
                ", pt=" + preTime +
                '}';
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing PlayerAdEntity; score
     * starts at 8.7 until it is set.
     */
    public class Meta implements Serializable{

        public List<MediaData.CP> cps;
        private String title;
        private double score = 8.7;

        public List<MediaData.CP> getCps() {
            return cps;
        }

        /**
         * Accepts an ArrayList even though the field and getter use List.
         */
        public void setCps(ArrayList<MediaData.CP> cps) {
            this.cps = cps;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        @Override
        public String toString() {
            return "Meta{" +
                    "cps=" + cps +
                    ", title='" + title + '\'' +
                    ", score=" + score +
                    '}';
        }
    }
}
