/*
 * Sends tracking events as GET requests whose query string is built from a link's "url" JSON
 * parameter plus device and app fields. View and click callbacks report nothing; an event is sent
 * only when both the statistics entity and the link are present and the link's host equals
 * AUTHORITY. Each send refreshes a session id that is renewed after a period of inactivity, and it
 * re-reads the device id, because the id source can switch between a manufacture id and the
 * device's own. The request is enqueued on the shared OkHttp client, and its result is discarded.
 */
package com.pritenor.video.core.statistics;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.framework.FEntitys;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.entity.EngineImeiEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MiCloudEventLogger extends BaseLogger {
    private final String MI_CLOUD_URL = "https://o2o.api.xiaomi.com/tracker";
    /**
     * Session id holding the time it started; 0 means no session has started yet.
     */
    private long mUnique;
    /**
     * Link host that marks an event as meant for this logger.
     */
    public final static String AUTHORITY = "O2OTarget";
    /**
     * Combines the values from MiuiUtils with Build.VERSION.INCREMENTAL, separated by spaces, and
     * is sent as os_version.
     */
    private String mMiuiVersion;
    private String mAppVersion;
    private String mImei;
    private String mOaid;

    public MiCloudEventLogger(int type) {
        super(type);
        mAppVersion = getAppVersion();
        mOaid = DeviceUtils.getInstance().getOAID(FrameworkApplication.getAppContext());
        setImei();
        mMiuiVersion = MiuiUtils.getMIUIVersion() + " " + Build.VERSION.INCREMENTAL +
                " " + MiuiUtils.getMIUIVersionType();
    }

    /**
     * Uses the hashed manufacture id when that mode is on and its id is non-empty; otherwise it
     * falls back to the device's own hashed id.
     */
    private void setImei(){
        EngineImeiEntity engineImei = FEntitys.getManufactureImeiUsed();
        if (FEntitys.getManufactureOpen() && engineImei != null && !TextUtils.isEmpty(engineImei.getImei())) {
            mImei = DeviceUtils.getImeiMd5(engineImei.getImei());
        } else {
            mImei = getDeviceRawImeiMd5();
        }
    }

    private String getDeviceRawImeiMd5() {
        String imeiMd5 = DeviceUtils.getImeiMd5(DeviceUtils.getImeiId(FrameworkApplication.getAppContext()));
        // A hash result of "0" is taken as "no id", and the OAID is sent as did instead.
        if (TextUtils.equals(imeiMd5, "0")) {
            return mOaid;
        }
        return imeiMd5;
    }

    /**
     * Returns an empty string if the package lookup fails, and addParamsToUrl then leaves cv out.
     */
    private String getAppVersion() {
        String versionName = "";
        try {
            PackageInfo packageInfo = FrameworkApplication.getAppContext().getPackageManager()
                    .getPackageInfo(FrameworkApplication.getAppContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public int getType() {
        return super.getType();
    }

    @Override
    public String getStatisticsHost() {
        return AUTHORITY;
    }

    @Override
    public boolean onViewStatistics(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        return false;
    }

    @Override
    public boolean onClickStatistics(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        return false;
    }

    @Override
    public boolean onEventStatistics(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        if (statisticsEntity != null && linkEntity != null) {
            return executeEvent(statisticsEntity, linkEntity);
        }
        return false;
    }

    private boolean executeEvent(StatisticsEntity statisticsEntity, LinkEntity linkEntity) {
        // Links with any other host are left for other loggers, and false reports that nothing was
        // sent.
        if(!TextUtils.equals(AUTHORITY, linkEntity.getHost())){
            return false;
        }

        // Runs before the url check, so the session is kept alive even by events that are later
        // dropped.
        updateUnique();

        String urlEntity = linkEntity.getParams("url");
        if (TextUtils.isEmpty(urlEntity))
            return false;

        setImei();

        try {
            // A malformed url value throws JSONException, so no request goes out and the method
            // returns false.
            JSONObject jsonObject = new JSONObject(urlEntity);
            Iterator it = jsonObject.keys();
            StringBuilder params = new StringBuilder();
            boolean isFirst = true;
            while (it.hasNext()) {
                String key = (String) it.next();
                // getString turns non-string values such as numbers into text; each pair is
                // URL-encoded by addParamsToUrl.
                String value = jsonObject.getString(key);
                addParamsToUrl(params, key, value, isFirst);
                isFirst = false;
            }
            // Device and session fields go after the link's own pairs. Example: url {"a":"1"}
            // gives a=1&did=…&oaid=…&_id=…&cv=…&cdt=…&os_version=…&model=…, minus any field whose
            // value is empty.
            addParamsToUrl(params, "did", mImei, false);
            addParamsToUrl(params, "oaid", mOaid, false);
            addParamsToUrl(params, "_id", mUnique + "", false);
            addParamsToUrl(params, "cv", mAppVersion, false);
            addParamsToUrl(params, "cdt", System.currentTimeMillis() + "", false);
            addParamsToUrl(params, "os_version", mMiuiVersion, false);
            addParamsToUrl(params, "model", Build.MODEL, false);

            upload(params.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the URL from the fixed tracker address and the prepared query string; an empty string
     * sends nothing.
     */
    private void upload(String urlParams) {
        if (TxtUtils.isEmpty(urlParams)) return;

        String upUrl = MI_CLOUD_URL + "?" + urlParams;
        Request.Builder builder = new Request.Builder().get().url(upUrl);
        if (FEntitys.getManufactureOpen()) {
            // Marks requests made while the manufacture mode is on.
            builder.addHeader("engine_mode", String.valueOf(1));
        }
        LogUtils.trackerLog("MiCloudEventLogger", upUrl);
        // Sent asynchronously, so executeEvent returns true once the request is queued, not when
        // it has been delivered.
        NetConfig.OkHttpClientHolder.getInstance().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response releases its connection back to the OkHttp client; the body
                // is never read.
                response.close();
            }
        });
    }

    // the session id is renewed after more than 30 minutes
    private void updateUnique() {
        // Example: a session started 30 min 59 s ago gives 30 whole minutes, which is not more
        // than 30, so the id is kept; at 31 minutes a new id starts.
        if (mUnique == 0) {
            mUnique = System.currentTimeMillis();
        } else {
            long deltaTime = System.currentTimeMillis() - mUnique;
            long minutes = deltaTime / 1000 / 60;
            if (minutes > 30) {
                mUnique = System.currentTimeMillis();
            }
        }
    }

    /**
     * Empty or null values are skipped entirely. The length check keeps a leading "&" out when
     * every earlier value was empty, and Uri.encode escapes spaces and reserved characters.
     */
    private void addParamsToUrl(StringBuilder sb, String key, String value, boolean isFirst) {
        if (!TextUtils.isEmpty(value)) {
            if (!isFirst && sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(Uri.encode(value));
        }
    }
}
