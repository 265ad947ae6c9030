/*
 * Holds one ranked entry. Gson fills the album fields: name, actor, mark, label, creation time,
 * VIP flag, view count, heat and frame. The transient fields for animation state, play address and
 * icon strings are never read from JSON. The repository sets the rank index after a fetch, and
 * callers set the transient values through setters. The frame picks the layout type, and the view
 * count is returned as a formatted string.
 */
package com.pritenor.video.feature.rank.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.framework.utils.FormatUtils;

/**
 * <p>榜单list里的实体</p>
 */
public class RankListItemEntity extends TinyCardEntity {

    //序号
    private int rankIndex;
    //是否需要播放动画
    private transient boolean isPlayingAnim;

    /**
     * Read from the JSON key "album_id".
     */
    @SerializedName("album_id")
    private String albumId;

    private String name;

    private String sh;

    private String sv;

    /**
     * Chooses the layout type; see getLayoutType.
     */
    private int frame;

    private String actor;

    private String mark;

    private String label;

    @SerializedName("create_at")
    private long createTs;

    /**
     * Kept as the raw integer from JSON and exposed as a boolean by isVip.
     */
    private int vip;

    /**
     * Raw count. The getter returns it formatted, while the setter takes the number.
     */
    private long vv;

    private int heat;


    /**
     * Only the exact value 1 counts as VIP; 0, 2 or a missing key all give false.
     */
    public boolean isVip() {
        return vip == 1;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * The icon setters fill transient fields that Gson skips, so each one stays null until a
     * caller sets it.
     */
    public void setIcHeat(String icHeat) {
        this.icHeat = icHeat;
    }

    public void setIcNum1(String icNum1) {
        this.icNum1 = icNum1;
    }

    public void setIcNum2(String icNum2) {
        this.icNum2 = icNum2;
    }

    public void setIcNum3(String icNum3) {
        this.icNum3 = icNum3;
    }

    public void setIcLabelHot(String icLabelHot) {
        this.icLabelHot = icLabelHot;
    }

    public void setIcLabelNew(String icLabelNew) {
        this.icLabelNew = icLabelNew;
    }

    public void setIcLabelStaying(String icLabelStaying) {
        this.icLabelStaying = icLabelStaying;
    }

    public void setIcVip(String icVip) {
        this.icVip = icVip;
    }

    public void setIcVv(String icVv) {
        this.icVv = icVv;
    }

    public String getIcHeat() {
        return icHeat;
    }

    public String getIcNum1() {
        return icNum1;
    }

    public String getIcNum2() {
        return icNum2;
    }

    public String getIcNum3() {
        return icNum3;
    }

    public String getIcLabelHot() {
        return icLabelHot;
    }

    public String getIcLabelNew() {
        return icLabelNew;
    }

    public String getIcLabelStaying() {
        return icLabelStaying;
    }

    public String getIcVip() {
        return icVip;
    }

    public String getIcVv() {
        return icVv;
    }

    /**
     * Transient, so Gson neither reads nor writes these fields and a freshly parsed item has them
     * all null.
     */
    private transient String icHeat;
    private transient String icNum1;
    private transient String icNum2;
    private transient String icNum3;
    private transient String icLabelHot;
    private transient String icLabelNew;
    private transient String icLabelStaying;
    private transient String icVip;
    private transient String icVv;

    /**
     * Transient animation flag: false on every parsed item until a caller sets it.
     */
    public boolean isPlayingAnim() {
        return isPlayingAnim;
    }

    public void setPlayingAnim(boolean playingAnim) {
        isPlayingAnim = playingAnim;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }


    public void setPlayingUrl(String playingUrl) {
        this.playingUrl = playingUrl;
    }

    /**
     * Transient like the icon fields, so it is null until setPlayingUrl is called.
     */
    private transient String playingUrl;

    /**
     * One-based position written by the repository after a network fetch. Items served from the
     * cache keep the numbers they got then.
     */
    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSh() {
        return sh;
    }

    public void setSh(String sh) {
        this.sh = sh;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getCreateTs() {
        return createTs;
    }

    public void setCreateTs(long createTs) {
        this.createTs = createTs;
    }

    /**
     * Returns the count passed through the shared formatter rather than the stored number.
     */
    public String getVv() {
        return FormatUtils.getStandardCount(vv);
    }

    public void setVv(long vv) {
        this.vv = vv;
    }

    /**
     * A response without "frame" leaves it at 0, which falls to 161, as does any value other than
     * 1.
     */
    @Override
    public int getLayoutType() {
        //frame 为 1 时用 160 的布局，否则用 161
        return frame == 1 ? 160 : 161;
    }
}
