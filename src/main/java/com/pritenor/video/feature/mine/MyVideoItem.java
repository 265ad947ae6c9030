/*
 * Holds one entry of the mine page's video section as a TinyCardEntity: its display name, icon as
 * a resource or URLs, description, layout type, index and tag, plus wrapped child entries.
 */
package com.pritenor.video.feature.mine;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;

import java.util.ArrayList;
import java.util.List;

public class MyVideoItem extends TinyCardEntity {
    public int index;
    public String itemName = "";
    public int itemIconResId;
    public int layoutType;
    public String itemIconUrl;
    public String itemPressIconUrl;
    public String mDesc = "";
    public int tag;

    public List<String> targetAddition;

    /**
     * Starts empty rather than null, so callers can add entries without a check.
     */
    public ArrayList<MineEntityWrapper> entryWrapList = new ArrayList<>();

}
