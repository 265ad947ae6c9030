/*
 * Signs and logs requests to the open API base. Signature fetches and URLs outside that base pass
 * through untouched. Before signing, it throws IOException when the report header matching the
 * endpoint is "false". That header is set by ByteDanceTokenInterceptor, which the shared client
 * runs earlier. For each request it then fetches a signature synchronously, rewrites the URL with
 * partner, signature and token query parameters, and logs the request and the response through a
 * Logger. The default Logger writes only in alpha or debug mode.
 */
package com.pritenor.video.common.net.bytedance;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.net.CommonApi;
import com.pritenor.video.framework.log.LogUtils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;

public class ByteDanceHttpInterceptor implements Interceptor {
    protected static final String TAG = "ByteDanceHttpInterceptor";
    protected static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * This is the exception message that callers can compare against to recognise a blocked xigua
     * report.
     */
    public static final String LOG_FOR_XIGUA_VIDEO_IS_INTERRUPT = "log for xigua video is interrupt";

    public ByteDanceHttpInterceptor() {
        this(Logger.DEFAULT);
    }

    protected final Logger logger;

    public ByteDanceHttpInterceptor(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // Both checks are substring checks on the full URL. A request for the signature skips
        // signing here, as does any host outside the open API base.
        if (url.contains(ByteDanceNetConfig.GET_SIGN_URL) || !url.contains(ByteDanceApi.URL_BYTE_DANCE_API)) {
            return chain.proceed(request);
        }

        // The small-video log endpoint is gated by the huoshan flag, and every other open API path
        // by the xigua flag. A missing header gives null rather than "false", so the request goes
        // ahead.
        if (url.contains(ByteDanceApi.SMALL_VIDEO_LOG)) {
            if ("false".equals(request.header(ByteDanceNetConfig.HEADER_HUOSHAN_REPORT))) {
                throw new IOException("log for small video is interrupt");
            }
        } else {
            if ("false".equals(request.header(ByteDanceNetConfig.HEADER_XIGUA_REPORT))) {
                throw new IOException(LOG_FOR_XIGUA_VIDEO_IS_INTERRUPT);
            }
        }
        // 获取签名
        ByteDanceSign sign = requestSign();
        // 追加通用参数到请求url
        String token = request.header(ByteDanceNetConfig.HEADER_TOKEN);
        // The token is read from the header that ByteDanceTokenInterceptor set. A null or empty
        // token is simply not added as access_token.
        request = addCommonParam(request, sign, token);

        StringBuilder stringBuilder = new StringBuilder();
        // The connection can be null for an application interceptor, and appendRequestLog then
        // assumes HTTP/1.1.
        Connection connection = chain.connection();

        // 加载打印请求信息
        appendRequestLog(request, connection, stringBuilder);
        logger.log(stringBuilder.toString());

        // 加载打印数据回复
        Response response = null;
        stringBuilder = new StringBuilder();
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            stringBuilder.append("<<<--- HTTP FAILED: " + e + "\n");
            throw e;
        } catch (IllegalArgumentException e) {
            stringBuilder.append("<<<--- HTTP FAILED: " + e + "\n");
            throw new IOException(e.getMessage());
        }

        appendResponseLog(response, stringBuilder).append("\n").append("\n");
        logger.log(stringBuilder.toString());

        return response;
    }

    /**
     * @return 请求签名
     * @throws IOException
     */
    private ByteDanceSign requestSign() throws IOException {
        // This makes one extra blocking request for each intercepted call. A null body gives a
        // null sign, and appendCommonParams then adds only the partner and the token.
        Call<ByteDanceSignEntity> signEntitlyCall = CommonApi.get().getSignature(ByteDanceApi.Api.SIGN_TYPE_COMMON);
        retrofit2.Response<ByteDanceSignEntity> execute = signEntitlyCall.execute();
        ByteDanceSignEntity signEntity = execute.body();
        return signEntity!=null ? signEntity.getData() : null;
    }

    /**
     * @param request 需要拼装的请求
     * @param sign 签名实体
     * @param token 用户token
     */
    private Request addCommonParam(Request request, ByteDanceSign sign, String token) {
        // newBuilder keeps the method, headers and body and only replaces the URL.
        Request.Builder builder = request.newBuilder();
        String url = ByteDanceNetConfig.appendCommonParams(request.url().toString(), sign, token);
        builder.url(url);
        return builder.build();
    }

    private StringBuilder appendRequestLog(Request request, Connection connection, StringBuilder stringBuilder)
            throws IOException {
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage = request.method() + ' ' + request.url() + ' ' + protocol;
        stringBuilder.append("--->>> " + requestStartMessage + "\n");

        Headers headers = request.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            stringBuilder.append("--->>>" + headers.name(i) + " : " + headers.value(i) + "\n");
        }

        RequestBody requestBody = request.body();
        if (requestBody == null) {
            stringBuilder.append(" Request Body is null\n");
        } else {
            stringBuilder.append("Content-Type:  " + (requestBody.contentType() == null ? "UNKOWN" : requestBody.contentType()) + "\n");
            stringBuilder.append("Content-Length:  " + (requestBody.contentLength() < 0 ? "UNKNOWN" : requestBody.contentLength()) + "\n");

            Buffer buffer = new Buffer();
            // The body is copied into a separate Buffer so that it can be printed. The request
            // that is actually sent writes the body again on its own.
            requestBody.writeTo(buffer);

            Charset charset = UTF8;
            MediaType contentTpe = requestBody.contentType();
            if (contentTpe != null) {
                // The charset comes from the content type and falls back to UTF-8 when the type
                // names none.
                charset = contentTpe.charset(UTF8);
            }
            stringBuilder.append("\n");
            // A body judged binary is not printed; only its byte length is.
            if (isPlaintext(buffer)) {
                stringBuilder.append("---> Request Body  " + buffer.readString(charset) + "\n");
                stringBuilder.append("---> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)\n");
            } else {
                stringBuilder.append("---> END " + request.method()
                        + " (binary " + requestBody.contentLength() + "-byte body omitted)\n");
            }
        }

        return stringBuilder;
    }

    private StringBuilder appendResponseLog(Response response, StringBuilder stringBuilder) throws IOException {
        if (response == null) {
            stringBuilder.append("<<<--- Response is null\n");
        }

        ResponseBody responseBody = response.body();
        long contentLengh = responseBody.contentLength();
        // OkHttp reports -1 when the length is not known in advance, for example with chunked
        // responses.
        String bodySize = contentLengh != -1 ? (contentLengh + " bytes") : "unknown bytes size";
        stringBuilder.append("<<<--- Response base info : "
                + response.code()
                + ' ' + response.message() + ' ' + response.request().url() + ' ' + bodySize + "\n");

        BufferedSource source = responseBody.source();
        // Requesting Long.MAX_VALUE buffers the whole body. Reading from a clone leaves the
        // original buffer intact, so the caller still receives the full body.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                // If the charset is unsupported, the charset stays UTF-8 and the body is still
                // decoded after the note is appended.
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                stringBuilder.append("Couldn't decode the response body; charset is likely malformed.\n");
                stringBuilder.append("<<<--- Response Info End\n");
            }
        }

        String responsebody = buffer.clone().readString(charset);
        stringBuilder.append("<<<--- " + responsebody + "\n");
        return stringBuilder;
    }

    /**
     * Looks at no more than the first 64 bytes and no more than 16 code points. It returns false
     * at the first control character that is not whitespace. For example, "a\tb" returns true,
     * while a 0x00 byte returns false. An empty buffer returns true.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // A multi-byte character cut off at the 64-byte limit also lands here and is treated
            // as binary.
            return false; // Truncated UTF-8 sequence.
        }
    }


    public interface Logger {
        boolean LOG_ENALBED = false; // 默认关闭打印输出

        void log(String message);

        /**
         * In release builds the default logger drops every message, whatever its content.
         */
        Logger DEFAULT = new Logger() {
            public void log(String message) {
                if (!AppConfig.isAlphaMode() && !AppConfig.isDebugMode()) {
                    return;
                }
                LogUtils.networkLog(TAG, message);
            }
        };
    }
}
