/*
 * Converts an update-check response string into an AppUpdateEntity. A missing result field or any
 * exception during parsing yields null. When result is present, result and msg are always set, and
 * the version, APK and market fields are filled only when a data object is present.
 */
package com.pritenor.video.feature.update;

import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.entity.AppUpdateEntity;
import com.pritenor.video.framework.utils.JsonUtils;

import org.json.JSONObject;

public class PAppUpdate extends BaseCustomConverter<AppUpdateEntity> {
    @Override
    public AppUpdateEntity convert(String response) {
        try{
            // Malformed JSON throws here and falls through to the null return below.
            JSONObject object = new JSONObject(response);
            if(JsonUtils.isNotNull(object, "result")){
                AppUpdateEntity data = new AppUpdateEntity();
                data.setResult(JsonUtils.getInt(object, "result"));
                data.setMsg(JsonUtils.getString(object, "msg"));
                // Without a data object, the entity carries only result and msg, and every other
                // field keeps its default.
                if(JsonUtils.isNotNull(object, "data")){
                    JSONObject dataObject = JsonUtils.getJsonObject(object, "data");
                    data.setUpdateType(JsonUtils.getInt(dataObject, "update_type"));
                    data.setVersionCode(JsonUtils.getString(dataObject, "version_code"));
                    data.setVersionName(JsonUtils.getString(dataObject, "version_name"));
                    data.setReleaseDate(JsonUtils.getString(dataObject, "release_date"));
                    data.setRecentChange(JsonUtils.getString(dataObject, "recent_change"));
                    data.setApkUrl(JsonUtils.getString(dataObject, "apk_url"));
                    data.setApkMD5(JsonUtils.getString(dataObject, "apk_md5"));
                    data.setMarketAppId(JsonUtils.getString(dataObject, "app_id"));
                    data.setMarketPackageName(JsonUtils.getString(dataObject, "package_name"));
                    data.setMarketRef(JsonUtils.getString(dataObject, "ref"));
                    data.setMarketUri(JsonUtils.getString(dataObject, "mi_market"));
                    data.setMarketBindUri(JsonUtils.getString(dataObject, "mi_market_bindurl"));
                }
                return data;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
