/*
 * Holds one playback source as sent by the server: pay type, duration and sizes, preview and
 * mobile-network settings, poster and H5 link. It also carries the crash, warning, target and
 * banned-retry fields found in PlayErrorInfo. app_info is a Gson JsonObject filled by setSdkInfo
 * or appendSdkInfo. The custom writeObject and readObject move app_info through Java serialization
 * as JSON text rather than with the default fields.
 */
package com.pritenor.video.common.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.log.LogUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放信息
 */
public class ServerPlayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** VIP 视频 */
    public static int PAY_VIP = 1;

    /** 单点收费视频 */
    public static int PAY_ONE = 2;

    /** 免费视频 */
    public static int PAY_FREE = 0;

    public String cp;
    //分集剧归属的真实cp
    public String video_real_cp;
    public String vid;
    public String id;
    public String category;
    @SerializedName("duration")
    public long duration;

    public String plugin_id;
    public int video_type_new;
    public long video_size;
    public Map<String, Long> video_sizes = new HashMap<>();

    public int preview_time = -1;

    public JsonObject app_info;
    /**
     *2 单点收费
     *1 VIP
     *0 免费
     */
    public int pay_type;

    //是否要拉取前贴片广告
    public int fetch_preroll;

    public int mobile_net_play_type = 1;
    //视频封面
    public String poster;

    //H5是否优先
    public boolean h5_preferred;

    //视频短链接
    public String h5_url;

    @SerializedName("isServerCrash")
    public boolean isServerCrash;

    @SerializedName("target")
    public String target;

    @SerializedName("warnInfo")
    public String warnInfo;
    @SerializedName("banRetryCodes")
    public String banRetryCodes;

    /**
     * Creates app_info on first use; adding a key that already exists replaces its value.
     */
    public void appendSdkInfo(String key, String value) {
        if (app_info == null) {
            app_info = new JsonObject();
        }

        app_info.addProperty(key, value);
    }

    /**
     * Empty input leaves app_info as it is, and so does any parse failure. That includes text that
     * is valid JSON but not an object, because app_info is assigned only after parsing and the
     * object conversion both succeed.
     */
    public void setSdkInfo(String sdkInfo) {
        if (TextUtils.isEmpty(sdkInfo)) {
            return;
        }

        try {
            app_info = new JsonParser().parse(sdkInfo).getAsJsonObject();
        } catch (Exception e) {
            LogUtils.e("ServerPlayInfo setSdkInfo  " + e.getMessage());
        }
    }

    /**
     * Normalizes a JSON object string through org.json without touching any field; text that
     * org.json cannot read as an object comes back unchanged.
     */
    public String getAppInfoJsonString(String sdkInfo) {
        String result = sdkInfo;

        try {
            result = new JSONObject(sdkInfo).toString();
        } catch (JSONException e) {
            //ignore
        }

        return result;
    }

    /**
     * app_info is written as its JSON text after the default fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JsonObject info = app_info;
        // app_info is nulled during defaultWriteObject so the default fields carry no JsonObject;
        // the finally block restores it even if writing throws.
        app_info = null;
        try {
            out.defaultWriteObject();
        } finally {
            app_info = info;
        }
        // Written after the default fields, so readObject reads it back at that same point.
        out.writeObject(info == null ? null : info.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String info;
        try {
            info = (String) in.readObject();
        } catch (OptionalDataException e) {
            info = null;
        }
        if (info != null) {
            app_info = new JsonParser().parse(info).getAsJsonObject();
        }
    }
}
