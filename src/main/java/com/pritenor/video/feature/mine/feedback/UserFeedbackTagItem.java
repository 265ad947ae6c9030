package com.pritenor.video.feature.mine.feedback;

/**
 * One feedback tag from R.array.feedback_tag_list ("name,value"): the name shown, the type sent.
 */
public class UserFeedbackTagItem {
    private final String mTagName;
    private final String mTagType;
    private boolean mSelected;

    public UserFeedbackTagItem(String tagName, String tagType) {
        mTagName = tagName;
        mTagType = tagType;
    }

    public String getTagName() {
        return mTagName;
    }

    public String getTagType() {
        return mTagType;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
