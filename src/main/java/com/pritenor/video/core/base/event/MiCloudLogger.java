/*
 * Sends tracking hits for exposures, clicks, feedback and video plays to a remote tracker as HTTP
 * GET query strings. Every event type goes through log, which refreshes a half-hour session id and
 * the device id. It then builds the query from a JSON object carried in the entity's "url"
 * parameter and enqueues the request asynchronously. While the splash ad is showing, views are
 * held in a map; they are replayed when the splash dismisses, or dropped if it is clicked. Views
 * are throttled per event to once per half hour, and clicks and feedback are sent once per link
 * for the logger's lifetime.
 */
package com.pritenor.video.core.base.event;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.framework.FEntitys;
import com.pritenor.video.framework.entity.EngineImeiEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.MiuiUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiCloudLogger extends EventLogger {

    private final String TAG = "MiCloudLogger";
    private final String MI_CLOUD_URL = "https://o2o.api.example/tracker";
    public static final String AUTHORITY = "O2OTarget";
    /**
     * These codes are also written into the "type" field of each rc_items entry before upload.
     */
    public static final int TYPE_EXPOSE = 1;
    public static final int TYPE_CLICK = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_FEEDBACK = 20;

    private String mOaid;            //广告oaid取值
    private String mImei;            //广告imei取值
    /**
     * Zero until the first log; after that, the time in ms when the current id began. It is sent
     * as "_id".
     */
    private long mUnique;             //唯一id ，半小时变化一次
    private String mMiuiVersion;       //系统版本号
    private String mAppVersion;
    /**
     * Holds the links already reported as click or feedback. Both share this set, so feedback on a
     * link that was already clicked is not sent.
     */
    private HashSet mClickSet;       //防止用户多次点击
    /**
     * Holds views deferred while the splash shows. Because it is keyed by event, a repeated view
     * of the same event keeps one entry with the latest entity.
     */
    private HashMap<WidgetViewEvent, LinkEntity> mTempMap;

    public MiCloudLogger(Context context, String appVersion) {
        super(context);
        // The OAID is read once here and is also the device id fallback in getDeviceRawImeiMd5.
        mOaid = DeviceUtils.getInstance().getOAID(context);
        setImei();
        mAppVersion = appVersion;
        if (mClickSet == null) {
            mClickSet = new HashSet();
        }
        // Joins three version parts with spaces; the result is sent as "os_version".
        mMiuiVersion = MiuiUtils.getMIUIVersion() + " " + Build.VERSION.INCREMENTAL + " " + MiuiUtils.getMIUIVersionType();
        mTempMap = new HashMap<>();
        // Field initializers run before this body, so the listener is already assigned when it is
        // registered.
        SplashFetcher.addOnSplashDismissListener(onSplashDismissListener);
    }

    /**
     * 开屏广告显示期间，其他广告的view事件先保存在 map中，等到开屏广告消失之后再走统计逻辑；
     * 点击开屏广告时丢弃保存的事件
     */
    private SplashFetcher.OnSplashDismissListener onSplashDismissListener = new SplashFetcher.OnSplashDismissListener() {
        @Override
        public void onDismiss() {
            if (mTempMap == null) {
                return;
            }
            Set<WidgetViewEvent> set = mTempMap.keySet();
            Iterator it = set.iterator();
            // Each replay goes through logView, so the half-hour throttle and the isShowing check
            // still apply.
            while (it.hasNext()) {
                WidgetViewEvent event = (WidgetViewEvent) it.next();
                logView(event, mTempMap.get(event));
            }
            // The map is cleared after the loop rather than during it, so the iteration is not
            // disturbed.
            mTempMap.clear();
        }

        @Override
        public void onClick() {
            LogUtils.trackerLog(TAG, "onClick");
            if (mTempMap != null) {
                // Clicking the splash discards the pending views, so they are never reported.
                mTempMap.clear();
            }
        }
    };

    @Override
    protected void logView(WidgetViewEvent event, LinkEntity entity) {
        if (SplashFetcher.isShowing()) {
            // The event's log time is left untouched, so the replay later sees the view as not yet
            // sent.
            mTempMap.put(event, entity);
            return;
        }

        // 1000 * 60 * 30 is 1,800,000 ms. An event logged at time t is sent again only if it is
        // showing later than t + 1,800,000.
        if (System.currentTimeMillis() - event.getLastLogTime(AUTHORITY) > 1000 * 60 * 30
                && event.isShowing()) {
            log(entity, TYPE_EXPOSE);
            event.updateLogTime(AUTHORITY);
        }
    }

    @Override
    protected void logClick(WidgetClickEvent event, LinkEntity entity) {
        // Dedup is by link string. A second click on the same link is dropped for the life of this
        // logger, even if the first upload failed.
        if (mClickSet.contains(entity.getLink())) {
            return;
        }
        mClickSet.add(entity.getLink());
        log(entity, TYPE_CLICK);
    }

    @Override
    protected void logFeedBack(WidgetUnlikeEvent event, LinkEntity entity) {
        if (mClickSet.contains(entity.getLink())) {
            return;
        }
        mClickSet.add(entity.getLink());
        log(entity, TYPE_FEEDBACK);
    }

    @Override
    protected void logVideo(WidgetVideoEvent event, LinkEntity entity) {
        // Video plays have no dedup or throttle.
        log(entity, TYPE_VIDEO);
    }

    private void log(LinkEntity entity, int type) {
        // The id and the device id are refreshed first so that parseParam reads current values.
        updateUnique();
        setImei();
        upload(parseParam(entity, type));
    }

    private void setImei() {
        EngineImeiEntity manufactureImeiUsed = FEntitys.getManufactureImeiUsed();
        // The manufacture IMEI hash is used when the manufacture switch is on and a non-empty IMEI
        // is set. Otherwise the raw device IMEI hash is used, falling back to the OAID.
        if (FEntitys.getManufactureOpen() && manufactureImeiUsed != null && !TextUtils.isEmpty(manufactureImeiUsed.getImei())) {
            mImei = DeviceUtils.getImeiMd5(manufactureImeiUsed.getImei());
        } else {
            mImei = getDeviceRawImeiMd5();
        }
    }

    /**
     * 返回md5化的imei，取不到时返回oaid
     */
    private String getDeviceRawImeiMd5() {
        String result = DeviceUtils.getImeiMd5(DeviceUtils.getImeiId(mContext));
        // A hash result of "0" is taken to mean no IMEI was available.
        return TextUtils.equals(result, "0") ? mOaid : result;
    }

    private String parseParam(LinkEntity entity, int type) {
        String jsonUrl = entity.getLinkUri().getQueryParameter("url");
        String showType = entity.getLinkUri().getQueryParameter("show_type");
        // An empty result makes upload skip the request.
        if (TextUtils.isEmpty(jsonUrl)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonUrl);
            String itemType = jsonObject.optString("item_type");
            String appId = jsonObject.optString("app_id");
            String path = jsonObject.optString("path");
            String eid = jsonObject.optString("eid");
            String tokenAuth = jsonObject.optString("token_auth");
            String cdt = System.currentTimeMillis() + "";
            String sourceId = "";
            JSONArray rcItemsArray = jsonObject.optJSONArray("rc_items");
            // The loop condition also guards against a missing rc_items. Each entry is changed in
            // place before the array is serialized below, so the rc_items that are sent carry
            // reach_time and type.
            for (int i = 0; rcItemsArray != null && i < rcItemsArray.length(); i++) {
                JSONObject jsonItem = rcItemsArray.getJSONObject(i);
                // A source id is picked up only for video events; the last matching entry wins.
                if (jsonItem.has("sourcelongVideoinfo") && type == TYPE_VIDEO) {
                    sourceId = jsonItem.optString("sourcelongVideoinfo");
                }
                addParamsToJson(jsonItem, type);
            }
            // Example: a TYPE_VIDEO event whose item_type is "longvideo", with an rc_items entry
            // holding a non-empty sourcelongVideoinfo, returns "" and nothing is uploaded.
            if (!TextUtils.isEmpty(sourceId) && "longvideo".equals(itemType)) {
                return "";
            }
            StringBuilder urlBuilder = new StringBuilder();

            // path is the only parameter written without a leading "&".
            addParamsToUrl(urlBuilder, "path", path, true);
            addParamsToUrl(urlBuilder, "eid", eid, false);
            addParamsToUrl(urlBuilder, "app_id", appId, false);
            addParamsToUrl(urlBuilder, "rc_items", rcItemsArray == null ? "" : rcItemsArray.toString(), false);
            addParamsToUrl(urlBuilder, "token_auth", tokenAuth, false);
            addParamsToUrl(urlBuilder, "did", mImei, false);
            addParamsToUrl(urlBuilder, "oaid", mOaid, false);
            // updateUnique has already run, so zero is never sent here.
            addParamsToUrl(urlBuilder, "_id", "" + mUnique, false);
            addParamsToUrl(urlBuilder, "cv", "" + mAppVersion, false);
            addParamsToUrl(urlBuilder, "cdt", cdt, false);
            addParamsToUrl(urlBuilder, "os_version", mMiuiVersion, false);
            addParamsToUrl(urlBuilder, "model", Build.MODEL, false);
            // show_type is added only when the entity's link carries it.
            if (!TextUtils.isEmpty(showType)) {
                addParamsToUrl(urlBuilder, "show_type", showType, false);
            }
            return urlBuilder.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error yields an empty query, so nothing is sent.
            return "";
        }
    }


    private void upload(String params) {

        if (TextUtils.isEmpty(params)) {
            return;
        }

        String url = MI_CLOUD_URL + "?" + params;

        Request.Builder builder = new Request.Builder()
                .get()
                .url(url);

        LogUtils.trackerLog(TAG, "upload url = " + url);
        // The request is fire-and-forget: failures are ignored, and the response is closed so its
        // connection is released.
        NetConfig.OkHttpClientHolder.getInstance().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * 半小时更新一次
     */
    private void updateUnique() {
        if (mUnique == 0) {
            mUnique = System.currentTimeMillis();
        } else {
            long current = System.currentTimeMillis();
            // Integer division counts whole minutes. The id is kept at 30 min 59 s elapsed (30 is
            // not > 30) and renewed once 31 whole minutes have passed.
            if ((current - mUnique) / 1000 / 60 > 30) {
                mUnique = System.currentTimeMillis();
            }
        }
    }

    private void addParamsToUrl(StringBuilder params, String key, String value, boolean isFirst) {
        // Null or empty values are skipped entirely, key included. Only the value is URI-encoded.
        if (!TextUtils.isEmpty(value)) {
            if (!isFirst) {
                params.append("&");
            }
            params.append(key).append("=").append(Uri.encode(value));
        }
    }

    private void addParamsToJson(JSONObject jsonObject, int type) {
        if (jsonObject == null) {
            return;
        }
        try {
            // These values overwrite any reach_time or type already present in the entry.
            jsonObject.put("reach_time", System.currentTimeMillis());
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
