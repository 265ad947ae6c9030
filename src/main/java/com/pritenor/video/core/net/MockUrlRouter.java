/*
 * Answers mocked requests from JSON asset files, picking the file whose key, an HTTP method plus
 * path prefix, matches the request. Example: a GET to the server URL followed by feed/abc gives
 * the key GET$feed/abc, which starts with GET$feed and so loads feed_list3.json.
 */
package com.pritenor.video.core.net;

import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.common.net.mock.IMockResponseGetter;
import com.pritenor.video.framework.utils.AssetsUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class MockUrlRouter implements IMockResponseGetter {
    /**
     * Keys are method, "$" and path prefix; values are asset file names.
     */
    private static Map<String, String> sMockUrlMap = new HashMap<>();

    private static final String METHOD_GET = "GET";
    private static final String METHOD_URL_DIVIDER = "$";

    static {
        sMockUrlMap.put(METHOD_GET + METHOD_URL_DIVIDER + "feed", "feed_list3.json");
    }

    @Override
    public ResponseBody getMockResponseBody(Request request) {
        byte[] responseBody = getResponseBytes(request);
        ResponseBody result = null;
        if (responseBody != null) {
            // An unmatched request gives null here, so no mock body is produced.
            result = ResponseBody.create(MediaType.parse("text/json"), responseBody);
        }
        return result;
    }

    private static byte[] getResponseBytes(Request request) {
        String baseServerUrl = NetConfig.getServerUrl();
        // Stripping the server URL leaves the path and query string, so a request sent to any
        // other host keeps its full URL and matches no key.
        String url = request.url().toString().replace(baseServerUrl, "");
        String key = request.method() + METHOD_URL_DIVIDER + url;

        for (String regex : sMockUrlMap.keySet()) {
            if (key.startsWith(regex)) {
                return AssetsUtils.getAssetsBytes(sMockUrlMap.get(regex));
            }
        }
        return null;
    }
}
