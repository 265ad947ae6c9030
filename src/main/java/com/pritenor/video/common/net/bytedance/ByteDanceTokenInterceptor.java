/*
 * Keeps one token and two report flags in fields shared by every request through the shared
 * instance, and adds them as headers to every request except token fetches. An empty token
 * triggers a synchronous token fetch before the request is sent. A response whose ret is 1 or 26
 * is closed, then an updated token is fetched and the request is retried once. Account changes
 * clear the token so that the next request fetches a new one.
 */
package com.pritenor.video.common.net.bytedance;

import android.accounts.Account;
import android.text.TextUtils;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.net.CommonApi;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class ByteDanceTokenInterceptor implements Interceptor, UserManager.AccountUpdateListener {
    private static final String TAG = "SmallVideoTokenInterceptor";

    /**
     * An empty string means there is no token yet. It makes the next intercepted request fetch one
     * first.
     */
    private String mToken = "";
    private boolean mReport = false;
    private boolean mReportXiGua = false;
    private static ByteDanceTokenInterceptor INSTANCE;
    /**
     * This value and HUOSHAN_RESULT_VERIFY_FAIL are the ret values that checkTokenIsValid treats
     * as an invalid token.
     */
    private static final int HUOSHAN_RESULT_FORBBIDEN = 26;
    private static final int HUOSHAN_RESULT_VERIFY_FAIL = 1;

    static {
        // The instance is created when the class loads, and its constructor registers with
        // UserManager, so UserManager must be usable by then.
        INSTANCE = new ByteDanceTokenInterceptor();
    }

    public ByteDanceTokenInterceptor() {
        UserManager.getInstance().registAccountUpdateListener(this);
    }

    public static ByteDanceTokenInterceptor getInstance() {
        return INSTANCE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // Requests for the token itself pass through without the token or report headers.
        if (url.contains(ByteDanceNetConfig.GET_TOKEN_URL)) {
            return chain.proceed(request);
        }
        if (TextUtils.isEmpty(mToken)) {
            // A failed token fetch throws IOException, and the original request is then never
            // sent.
            requestToken(ByteDanceNetConfig.TOKEN_TYPE_REQUEST);
        }
        Response response = proceedRequest(request, chain);

        // 检测到当前token失效, 更新token
        if (response != null && !checkTokenIsValid(response, url)) {
            // The first response is closed to release its connection before the same chain
            // proceeds again.
            response.close();
            requestToken(ByteDanceNetConfig.TOKEN_TYPE_UPDATE);
            response = proceedRequest(request, chain);
        }

        LogUtils.networkLog(TAG, "SmallVideoTokenInterceptor token: " + (TextUtils.isEmpty(mToken) ? "empty" : "***"));
        return response;
    }

    /**
     * 携带token及上报开关头部执行请求
     */
    private Response proceedRequest(Request request, Chain chain) throws IOException {
        // header() replaces any existing value, so a retry does not pile up duplicate headers.
        return chain.proceed(request.newBuilder()
                .header(ByteDanceNetConfig.HEADER_TOKEN, mToken)
                .header(ByteDanceNetConfig.HEADER_HUOSHAN_REPORT, String.valueOf(mReport))
                .header(ByteDanceNetConfig.HEADER_XIGUA_REPORT, String.valueOf(mReportXiGua))
                .build());
    }

    private void requestToken(String type) throws IOException {
        retrofit2.Response<ByteDanceTokenEntity> execute = CommonApi.get().getToken(
                "2", DeviceUtils.getInstance().getPhoneVersion(), type).execute();
        Headers headers = execute.headers();
        // The token changes only when the response carries the header. Otherwise the old value,
        // possibly empty, stays in place.
        if (headers != null && headers.get(ByteDanceNetConfig.HEADER_TOKEN) != null) {
            mToken = headers.get(ByteDanceNetConfig.HEADER_TOKEN);
        }
        ByteDanceTokenEntity tokenEntity = execute.body();
        // The report flags and SmallVideoConfig change only when both the body and its data are
        // present, so a bad response keeps the previous flags.
        if (tokenEntity != null && tokenEntity.getData() != null) {
            ByteDanceTokenEntity.TokenResponse data = tokenEntity.getData();
            mReport = data.getReport();
            mReportXiGua = data.isXiGuaReport();
            SmallVideoConfig.setAutoPlay(data.isAutoPlay());
            SmallVideoConfig.setUseCache(data.isPreLoad());
            LogUtils.networkLog(TAG, "mReport: " + mReport + ", isAutoPlay:" + data.isAutoPlay()
                    + ", isPreLoad : " + data.isPreLoad() + ", isXiGuaReport : " + mReportXiGua);
        }
    }

    private boolean checkTokenIsValid(Response response, String url) throws IOException {
        int ret = -1;
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // The whole body is buffered and a clone is read, so the caller can still read the full
        // body afterwards.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        Charset charset = Charset.forName("UTF-8");
        String body = buffer.clone().readString(charset);
        try {
            // 解析返回结果判断token是否有效
            if (!TextUtils.isEmpty(body)) {
                JSONObject object = new JSONObject(body);
                // Open API responses carry ret at the top level, and other responses carry it
                // inside data. For example, {"ret":26} gives false. getInt and getJSONObject throw
                // when the key is missing, and that case ends in the catch block below.
                if (!TextUtils.isEmpty(url) && url.contains(ByteDanceApi.URL_BYTE_DANCE_API)) {
                    ret = object.getInt("ret");
                } else {
                    if (object.getJSONObject("data") != null) {
                        ret = object.getJSONObject("data").getInt("ret");
                    }
                }
                LogUtils.networkLog(TAG, "ret: " + ret);
                if (ret == HUOSHAN_RESULT_VERIFY_FAIL || ret == HUOSHAN_RESULT_FORBBIDEN) {
                    return false;
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse http result exception:" + body, e);
        }
        // Empty bodies, non-JSON bodies and a missing ret all count as a valid token, so none of
        // them triggers a retry.
        return true;
    }

    @Override
    public void changeListener(Account account) {
        LogUtils.i(TAG, "account change, reset user token");
        // Clearing the token is enough, because the next intercepted request sees it empty and
        // fetches a new one.
        mToken = "";
    }
}
