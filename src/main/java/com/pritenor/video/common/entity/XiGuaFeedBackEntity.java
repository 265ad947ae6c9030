/*
 * Holds the feedback options for one item together with its item, category, group and type
 * identifiers, as a Serializable bean whose methods each read or write one field.
 */
package com.pritenor.video.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object succeeds only if every XiGuaFeedBackItemEntity in feedback is
 * itself serializable.
 */
public class XiGuaFeedBackEntity implements Serializable {
    private List<XiGuaFeedBackItemEntity> feedback;
    private String itemId;
    private String xiGuaCategory;
    private String xiGuaGroupId;
    private String xiGuaType;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getXiGuaCategory() {
        return xiGuaCategory;
    }

    public void setXiGuaCategory(String xiGuaCategory) {
        this.xiGuaCategory = xiGuaCategory;
    }

    public List<XiGuaFeedBackItemEntity> getFeedback() {
        return feedback;
    }

    public void setFeedback(List<XiGuaFeedBackItemEntity> feedback) {
        this.feedback = feedback;
    }

    public String getXiGuaGroupId() {
        return xiGuaGroupId;
    }

    public void setXiGuaGroupId(String xiGuaGroupId) {
        this.xiGuaGroupId = xiGuaGroupId;
    }

    public String getXiGuaType() {
        return xiGuaType;
    }

    public void setXiGuaType(String xiGuaType) {
        this.xiGuaType = xiGuaType;
    }
}
