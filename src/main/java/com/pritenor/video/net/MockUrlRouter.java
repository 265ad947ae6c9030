/*
 * Supplies canned responses for OkHttp requests. A request's URL is reduced to a key of the form
 * method, "$", relative path. The key is looked up in a static table of asset file names, and the
 * matching asset's bytes are wrapped as a text/json body. A null return means there is no canned
 * response for that request.
 */
package com.pritenor.video.net;

import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.common.net.mock.IMockResponseGetter;
import com.pritenor.video.framework.utils.AssetsUtils;
import com.pritenor.video.framework.utils.PatternUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class MockUrlRouter implements IMockResponseGetter {

    /**
     * 映射格式：请求方法 + 分割符 + URL的path
     */
    private static Map<String, String> sMockUrlMap = new HashMap<>();

    private static final String METHOD_GET = "GET";
    private static final String METHOD_URL_DIVIDER = "$";

    public MockUrlRouter() {

    }

    @Override
    public ResponseBody getMockResponseBody(Request request) {
        byte[] responseBytes = getResponseBytes(request);
        if (responseBytes != null) {
            return ResponseBody.create(MediaType.parse("text/json"), responseBytes);
        }
        return null;
    }

    private static byte[] getResponseBytes(Request request) {
        String urlString = request.url().toString();
        // String.replace strips every occurrence of the server base URL, so a request to another
        // host keeps its full URL text in the key.
        String realUrl = urlString.replace(NetConfig.getServerUrl(), "");
        // 去除参数
        realUrl = PatternUtils.replaceAfter(realUrl, "/", "");
        realUrl = PatternUtils.replaceAfter(realUrl, "?", "");
        String routerUrl = request.method() + METHOD_URL_DIVIDER + realUrl;
        Set<String> keySet = sMockUrlMap.keySet();
        byte[] responseBytes = null;
        for (String url : keySet) {
            // The comparison is exact string equality, so the method's case and every path
            // character must match the stored key.
            if (url.equals(routerUrl)) {
                String mockFileName = sMockUrlMap.get(url);
                // The asset bytes are returned as they are; if this yields null,
                // getMockResponseBody also returns null.
                responseBytes = AssetsUtils.getAssetsBytes(mockFileName);
                break;
            }
        }
        return responseBytes;
    }
}
