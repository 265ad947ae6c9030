/*
 * Converts a JSON message into an update entity and turns an update entity into a js call
 * description. The first transfer reads the top-level "schema", "path" and "action" keys and an
 * optional "params" object into the entity. The second chooses a function name by the entity's
 * scheme and builds that function's parameters as a JSON string. It reads the fields the first one
 * fills.
 */
package me.dradeto.jsbridge.model;

import me.dradeto.jsbridge.JsCallData;
import me.dradeto.jsbridge.entity.HybridUpdateEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridUpdateEntityMapper {
    /***
     * Builds an update entity from its JSON form.
     */
    public static HybridUpdateEntity transfer(JSONObject jsonObject)
    {
        HybridUpdateEntity hybridUpdateEntity=new HybridUpdateEntity();
        // optString gives an empty string rather than null when a key is missing. The JSON key
        // "schema" fills the scheme field.
        hybridUpdateEntity.setScheme(jsonObject.optString("schema"));
        hybridUpdateEntity.setPath(jsonObject.optString("path"));
        hybridUpdateEntity.setAction(jsonObject.optString("action"));
        JSONObject extentionObject=jsonObject.optJSONObject("params");
        // If "params" is absent or not an object, the JSON params, content, title and url stay at
        // the entity's defaults.
        if(extentionObject!=null)
        {
            hybridUpdateEntity.setJsonParams(extentionObject);
            hybridUpdateEntity.setContent(extentionObject.optString("content"));
            hybridUpdateEntity.setTitle(extentionObject.optString("title"));
            hybridUpdateEntity.setUrl(extentionObject.optString("url"));
        }
       return hybridUpdateEntity;
    }

    /***
     * Maps an update entity to a js call, chosen by its scheme.
     */
    public static JsCallData transfer(HybridUpdateEntity hybridUpdateEntity)
    {
       JsCallData jsCallData=new JsCallData();
        // Schemes are matched exactly and case-sensitively, and a null scheme matches nothing. If
        // no branch matches, the returned call has neither func nor params set.
        if("near-merchant-offlineAPIJS://".equals(hybridUpdateEntity.getScheme()))
        {
            //构造一个网络请求的调用
            jsCallData.setFunc("httpRequest");
            JSONObject params=new JSONObject();
            try {
                params.put("method",hybridUpdateEntity.getAction());
                params.put("url",hybridUpdateEntity.getPath());
                // The original params are nested as a JSON-encoded string, not as an object, so
                // the receiver must parse them a second time.
                params.put("params",hybridUpdateEntity.getJsonParams().toString());
            } catch (JSONException e) {
                // On failure the partly filled params object is still serialized below.
                e.printStackTrace();
            }
            jsCallData.setParams(params.toString());
        }
        else if("near-merchant-h5://".equals(hybridUpdateEntity.getScheme()))
        {
            jsCallData.setFunc("openUri");
            JSONObject params=new JSONObject();
            try {
                params.put("uri",hybridUpdateEntity.getPath());
                params.put("params",hybridUpdateEntity.getJsonParams().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsCallData.setParams(params.toString());
        }
        else if("near-merchant-offlineParamsJS://".equals(hybridUpdateEntity.getScheme()))
        {
            jsCallData.setFunc("getParams");
            JSONObject params=new JSONObject();
            try {
                // This branch forwards only the action, under the key "module".
                params.put("module",hybridUpdateEntity.getAction());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsCallData.setParams(params.toString());
        }
        else if("near-merchant-native://".equals(hybridUpdateEntity.getScheme()))
        {
            // For native calls the action itself becomes the function name. The alert and toast
            // actions rename the "content" param to "msg".
            jsCallData.setFunc(hybridUpdateEntity.getAction());
            if("alert".equals(hybridUpdateEntity.getAction()))
            {
                JSONObject params=new JSONObject();
                JSONObject originP=hybridUpdateEntity.getJsonParams();
                try {
                    // opt returns null for a missing key, and put with a null value leaves the key
                    // out, so a missing title is simply omitted.
                    params.put("title",originP.opt("title"));
                    params.put("msg",originP.opt("content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsCallData.setParams(params.toString());
            }
            else if("toast".equals(hybridUpdateEntity.getAction()))
            {
                JSONObject params=new JSONObject();
                JSONObject originP=hybridUpdateEntity.getJsonParams();
                try {
                    params.put("msg",originP.opt("content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsCallData.setParams(params.toString());
            }
            else {
                // Other native actions pass their params through unchanged.
                jsCallData.setParams(hybridUpdateEntity.getJsonParams().toString());
            }

        }
        return jsCallData;
    }

}
