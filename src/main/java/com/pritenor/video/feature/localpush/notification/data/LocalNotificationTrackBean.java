/*
 * Holds one tracking event's fields, which Gson writes under the snake_case names given by
 * SerializedName. The bean is Serializable so it can travel as a bundle extra, and
 * ClickTargetCache also stores it as JSON. buildTrackMap turns it into a key-to-value map for
 * reporting.
 */
package com.pritenor.video.feature.localpush.notification.data;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.framework.log.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

public class LocalNotificationTrackBean implements Serializable {
    private static final String TAG = LocalNotificationTrackBean.class.getName();
    @SerializedName("event_key")
    public String event_key;
    @SerializedName("card_type")
    public String card_type;
    @SerializedName("name")
    public String name;

    @SerializedName("addcard_type")
    public String addCardType;
    @SerializedName("clickcard_type")
    public String clickCardType;
    @SerializedName("type")
    public String type;
    @SerializedName("from")
    public String from;
    @SerializedName("target_id1")
    public String targetId1;
    @SerializedName("target_id2")
    public String targetId2;
    @SerializedName("push_id")
    public String push_id;

    /**
     * Works by a JSON round trip, so the map keys are the serialized names such as "addcard_type"
     * rather than the field names. A parse failure is logged and returns null.
     */
    public Map<String, Object> buildTrackMap(){
        String jsonString = GlobalGson.get().toJson(this,LocalNotificationTrackBean.class);
        LogUtils.d(TAG," buildTrackMap: jsonString ="+jsonString);
        if(jsonString == null){
            return null;
        }
        Map<String, Object> ret = null;
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        try {
            ret = GlobalGson.get().fromJson(jsonString,type);
        }catch (Exception e){
            LogUtils.catchException(TAG,e);
        }
        LogUtils.d(TAG,"buildTrackMap() called ret="+(ret));
        return ret;
    }

    /**
     * Used in log lines. clickCardType does not appear in the output.
     */
    @Override
    public String toString() {
        return "LocalNotificationTrackBean{" +
                "event_key='" + event_key + '\'' +
                ", card_type='" + card_type + '\'' +
                ", name='" + name + '\'' +
                ", addCardType='" + addCardType + '\'' +
                ", type='" + type + '\'' +
                ", from='" + from + '\'' +
                ", targetId1='" + targetId1 + '\'' +
                ", targetId2='" + targetId2 + '\'' +
                ", push_id='" + push_id + '\'' +
                '}';
    }
}
