/*
 * Turns a card's feedback data into selectable tags and defines the JSON body sent when feedback
 * is posted. The constructor copies the card's id and type, then splits the feedback entity's
 * comma-separated tag string into NegativeFeedBackItem objects whose selection flag starts false.
 * PostBody is filled separately by the presenter and serialized by Gson under its annotated keys.
 */
package com.pritenor.video.core.feature.feedback;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.FeedBackEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

public class NegativeFeedbackEntity {
    private String category;
    private String itemType;
    private String itemId;
    private List<NegativeFeedBackItem> feedBackItems;
    private String feedbackOriginString;

    public NegativeFeedbackEntity(TinyCardEntity card) {
        this.itemId = card.getId();
        this.itemType = card.getType();
        initFeedbackItems(card.getFeedBack());
    }

    private void initFeedbackItems(FeedBackEntity feedBackEntity) {
        // If the card has no feedback entity, the category, the origin string and the item list
        // all stay null.
        if (feedBackEntity == null) {
            return;
        }
        this.feedbackOriginString = feedBackEntity.getFeedbackString();
        this.category = feedBackEntity.getCategory();
        // Split drops trailing empty pieces and the loop below skips the other empty ones, so
        // "a,,b," yields two items, a and b.
        String[] strings = feedBackEntity.getTag().split(",");
        this.feedBackItems = new ArrayList<>();
        for (String string : strings) {
            if (!TxtUtils.isEmpty(string)) {
                NegativeFeedBackItem feedBackItem = new NegativeFeedBackItem();
                feedBackItem.setTagName(string);
                feedBackItems.add(feedBackItem);
            }
        }
    }

    public String getCategory() {
        return category;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public List<NegativeFeedBackItem> getFeedBackItems() {
        return feedBackItems;
    }


    /**
     * One tag whose name may hold a display part before a '|', which the adapter shows; isSelected
     * starts false and drives the adapter's styling.
     */
    public static class NegativeFeedBackItem {
        private String tagName;
        private boolean isSelected;

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    public String getFeedbackOriginString() {
        return feedbackOriginString;
    }

    public void setFeedbackOriginString(String feedbackOriginString) {
        this.feedbackOriginString = feedbackOriginString;
    }

    public static final class PostBody {
        /**
         * category, tag and type default to empty strings, while id and feedback default to null,
         * which Gson leaves out of the JSON unless null serialization is enabled.
         */
        @SerializedName("category")
        public String category = "";
        @SerializedName("tag")
        public String tag = "";
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type = "";
        @SerializedName("feedback")
        public String feedback;

        public PostBody() {}

    }
}
