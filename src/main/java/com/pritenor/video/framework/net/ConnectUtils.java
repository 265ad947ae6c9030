/*
 * Builds request settings and opens HTTP connections. createConnectEntity fills in the
 * FrameworkConfig defaults. open appends the query parameters to the URL and tries up to
 * retryCount + 1 times, returning the first connection that answers 200 and disconnecting the
 * others.
 */
package com.pritenor.video.framework.net;

import android.net.Uri;

import com.pritenor.video.framework.FrameworkConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ConnectUtils {

    /** A timeout or retry count of 0 or less takes FrameworkConfig's default. */
    public static ConnectEntity createConnectEntity(String url, Map<String, String> params, int retryCount, int timeout) {
        return new ConnectEntity(url, params,
                retryCount > 0 ? retryCount : FrameworkConfig.CONNECT_RETRYCOUNT,
                timeout > 0 ? timeout : FrameworkConfig.CONNECT_TIMEOUT);
    }

    /**
     * Opens the request, retrying as the entity says; the caller reads and disconnects it.
     */
    public static HttpURLConnection open(ConnectEntity entity) throws IOException {
        Uri.Builder builder = Uri.parse(entity.getUrl()).buildUpon();
        if (entity.getParams() != null) {
            for (Map.Entry<String, String> param : entity.getParams().entrySet()) {
                // appendQueryParameter encodes each key and value; a null params map sends the URL
                // as given.
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        IOException failure = null;
        // A retryCount of 2 gives three attempts; a non-200 answer such as 404 or 500 is retried
        // like an I/O error.
        for (int i = 0; i <= entity.getRetryCount(); i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setConnectTimeout(entity.getTimeout());
            connection.setReadTimeout(entity.getTimeout());
            try {
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    return connection;
                }
                failure = new IOException("HTTP " + code);
            } catch (IOException e) {
                failure = e;
            }
            connection.disconnect();
        }
        // Only the last attempt's error reaches the caller.
        throw failure;
    }
}
