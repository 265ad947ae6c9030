/*
 * Maps a message-count response. The total key becomes totalMessageCount, and the data key becomes
 * a list of typed entries, each with an amount, a cursor string and a type given as a string, a
 * display name and an integer value.
 */
package com.pritenor.video.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;
import java.util.List;

public class RedMarkMessageEntity extends ResponseEntity {

    @SerializedName("total")
    private int totalMessageCount;

    /**
     * The only setter here, so the parsed total can be overwritten while entry fields stay
     * read-only.
     */
    public void setTotalMessageCount(int totalMessageCount) {
        this.totalMessageCount = totalMessageCount;
    }

    public int getTotalMessageCount() {
        return totalMessageCount;
    }

    /**
     * Null when the data key is absent; getDatas hands out this list as parsed.
     */
    @SerializedName("data")
    private List<RedMarkData> datas;

    public List<RedMarkData> getDatas() {
        return datas;
    }

    public class RedMarkData implements Serializable {
        @SerializedName("amount")
        private int amount;

        @SerializedName("cursor")
        private String cursor;

        @SerializedName("type")
        private String type;

        @SerializedName("type_name")
        private String typeName;

        @SerializedName("type_value")
        private int typeValue;

        public int getAmount() {
            return amount;
        }

        public String getCursor() {
            return cursor;
        }

        public String getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getTypeValue() {
            return typeValue;
        }
    }
}
