/*
 * Row of a list screen that holds its cards (item_list) together with display settings such as
 * cell type, row layout name, color config, height and show count, plus client-side state such as
 * a tag, an extras map and linked-list positions. The cards are read in three ways: get checks the
 * bounds, index with nextIndex and getShowEntity works as a rotating cursor, and
 * getListOfThreeCountPerGroup splits them into groups of three. The grouping is built on its first
 * non-empty call and then kept, so later setList or addAll calls do not change what it returns.
 */
package com.pritenor.video.common.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表界面中的列表实体
 */
public class FeedRowEntity extends CoreEntity implements Serializable {
    private static final String TAG = "FeedRowEntity";
    private static final long serialVersionUID = -3503453725609571308L;

    public static final int SHOW_0 = 0;
    public static final int SHOW_1 = 1;
    public static final int SHOW_2 = 2;
    public static final int SHOW_3 = 3;
    public static final int SHOW_4 = 4;

    /**
     * Gson-mapped colour settings for a row: gradient start and end colour strings, a rotation
     * time and a flag that hides the nest image. It implements Serializable, as the row does, so
     * Java serialization can write a row that holds one.
     */
    public static class ColorConfig implements Serializable {
        @SerializedName("gradual_color_start")
        private String gradualColorStart;
        @SerializedName("gradual_color_end")
        private String gradualColorEnd;
        @SerializedName("rotation_time")
        private int rotationTime;
        @SerializedName("hide_nest_img")
        private boolean hideNestImg;

        public String getGradualColorStart() {
            return gradualColorStart;
        }

        public void setGradualColorStart(String gradualColorStart) {
            this.gradualColorStart = gradualColorStart;
        }

        public String getGradualColorEnd() {
            return gradualColorEnd;
        }

        public void setGradualColorEnd(String gradualColorEnd) {
            this.gradualColorEnd = gradualColorEnd;
        }

        public int getRotationTime() {
            return rotationTime;
        }

        public void setRotationTime(int rotationTime) {
            this.rotationTime = rotationTime;
        }

        public boolean isHideNestImg() {
            return hideNestImg;
        }

        public void setHideNestImg(boolean hideNestImg) {
            this.hideNestImg = hideNestImg;
        }
    }
    @SerializedName("config")
    private ColorConfig colorConfig;
    @SerializedName("cell_type")
    private int cellType;
    /**
     * 是否是直播回放
     */
    private boolean livePlayBack = false;

    private int titleRes;

    /**
     * 自定义的高度
     */
    private int height;

    /**
     * 展示个数
     */
    private int showCount;

    /**
     * Has no annotation, so Gson maps it from the JSON key "id" by its field name; the same goes
     * for the other unannotated fields.
     */
    private String id;

    // row_type
    @SerializedName("row_type")
    private String layoutName;

    /**
     * style tag for entity
     */
    private BaseStyleEntity styleEntity;

    /**
     * Keeps its JSON key as the field name so Gson maps it without an annotation; the accessors
     * use the name getImageList and setImageList.
     */
    private List<String> image_list;

    @SerializedName("ischecked")
    private boolean isChecked;

    /**
     * Starts as an empty ArrayList so size, showSize and addAll work on a new row; none of them
     * check for null, so after setList(null) they throw NullPointerException.
     */
    @SerializedName("item_list")
    private List<TinyCardEntity> list = new ArrayList<>();

    private String rowBg;

    /**
     * 当前显示的下标index
     */
    private int index = -1;

    /**
     * 用于额外的标注使用
     */
    private Object tag;

    /**
     * 是否需要动画展开
     */
    private boolean isShowExpandAnimation = false;

    /**
     * 本地拓展参数
     */
    private Map<String, Object> localExtras = new HashMap<>();

    /** 是否为搜索联想词 */
    private boolean isSearchRelatedRecommend = false;

    /** 左侧多列排列 */
    private int leftLinkedListPosition;

    /** 右侧多列排列 */
    private int rightLinkedListPosition;

    /**
     * Cache used by getListOfThreeCountPerGroup; it stays null until the first call on a non-empty
     * list.
     */
    List<List<TinyCardEntity>> listOfThreeCountPerGroup;


    public ColorConfig getColorConfig() {
        return colorConfig;
    }

    public void setColorConfig(ColorConfig colorConfig) {
        this.colorConfig = colorConfig;
    }

    public int getCellType() {
        return cellType;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public BaseStyleEntity getStyleEntity() {
        return styleEntity;
    }

    public void setStyleEntity(BaseStyleEntity styleEntity) {
        this.styleEntity = styleEntity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getRowBg() {
        return rowBg;
    }

    public void setRowBg(String rowBg) {
        this.rowBg = rowBg;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<String> getImageList() {
        return image_list;
    }

    public void setImageList(List<String> imageList) {
        this.image_list = imageList;
    }

    public List<TinyCardEntity> getList() {
        return list;
    }

    /**
     * Returns the cached grouping when it is non-empty. Otherwise it returns null for an empty
     * list, or splits list into consecutive groups of at most three and caches them. Example: 7
     * cards give [[0,1,2],[3,4,5],[6]], and only the last group is short. Because the result is
     * cached, cards added later are not regrouped.
     */
    public List<List<TinyCardEntity>> getListOfThreeCountPerGroup() {
        if (EntityUtils.isNotEmpty(listOfThreeCountPerGroup)) {
            return listOfThreeCountPerGroup;
        }
        int count = 3;//间隔分组数
        if (EntityUtils.isEmpty(list)) {
            return null;
        }
        listOfThreeCountPerGroup = new ArrayList<>();
        for (int i = 0; i < list.size(); i += count) {
            List<TinyCardEntity> subList = new ArrayList<>();
            if (i >= list.size()) {
                listOfThreeCountPerGroup.add(subList);
                break;
            }
            subList.add(list.get(i));
            // When the cards run out partway through a group, the partial group is added and the
            // loop ends, so no empty group is produced.
            if (i + 1 >= list.size()) {
                listOfThreeCountPerGroup.add(subList);
                break;
            }
            subList.add(list.get(i + 1));
            if (i + 2 >= list.size()) {
                listOfThreeCountPerGroup.add(subList);
                break;
            }
            subList.add(list.get(i + 2));
            listOfThreeCountPerGroup.add(subList);
        }
        return listOfThreeCountPerGroup;
    }

    public void setList(List<TinyCardEntity> list) {
        this.list = list;
    }

    /**
     * A showCount of 0 or below means no limit, so the full card count is used. A positive value
     * is returned as it is, even when it is larger than list.size(). For example, with 5 cards,
     * showCount 0 gives 5 and showCount 3 gives 3.
     */
    public int showSize() {
        return showCount <= 0 ? list.size() : showCount;
    }

    public int size() {
        return list.size();
    }

    /**
     * Appends to the current list in place; the three-per-group cache is not rebuilt.
     */
    public void addAll(List<TinyCardEntity> list) {
        this.list.addAll(list);
    }

    /**
     * Returns null instead of throwing for an index outside 0 to size()-1; any exception raised by
     * the list read is logged under TAG and also gives null.
     */
    public TinyCardEntity get(int index) {
        try {
            if (index >= 0 && index < size()) {
                return list.get(index);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "TinyCardEntity  get fail:" + LogUtils.getErrorInfo(e));
        }
        return null;
    }

    /**
     * 下一个显示项的下标
     */
    public void nextIndex() {
        // Has no upper bound and does not wrap; getShowEntity applies the modulo, so index may
        // grow past the list size. The first call moves the starting -1 to 0.
        index++;
    }

    /**
     * 当前应该显示的项
     */
    public TinyCardEntity getShowEntity() {
        // Because index starts at -1, nothing is shown until nextIndex or setIndex makes it 0 or
        // more. Example: index 7 with 3 cards shows card 7 % 3 = 1.
        if (index < 0 || list.size() <= 0) {
            return null;
        }
        return list.get(index % list.size());
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Returns null for a key that was never stored and for a key stored with a null value.
     */
    public Object getExtra(String key) {
        return localExtras.get(key);
    }

    /**
     * Replaces any earlier value under the same key; the map is local to this row.
     */
    public void putExtra(String key, Object value) {
        localExtras.put(key, value);
    }

    public boolean isLivePlayBack() {
        return livePlayBack;
    }

    public void setLivePlayBack(boolean livePlayBack) {
        this.livePlayBack = livePlayBack;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isShowExpandAnimation() {
        return isShowExpandAnimation;
    }

    public void setShowExpandAnimation(boolean showExpandAnimation) {
        isShowExpandAnimation = showExpandAnimation;
    }

    public boolean isSearchRelatedRecommend() {
        return isSearchRelatedRecommend;
    }

    public void setSearchRelatedRecommend(boolean searchRelatedRecommend) {
        isSearchRelatedRecommend = searchRelatedRecommend;
    }

    public int getLeftLinkedListPosition() {
        return leftLinkedListPosition;
    }

    public void setLeftLinkedListPosition(int leftLinkedListPosition) {
        this.leftLinkedListPosition = leftLinkedListPosition;
    }

    public int getRightLinkedListPosition() {
        return rightLinkedListPosition;
    }

    public void setRightLinkedListPosition(int rightLinkedListPosition) {
        this.rightLinkedListPosition = rightLinkedListPosition;
    }
}
