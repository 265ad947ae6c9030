/*
 * Turns an OfflineCalculate into a download address by requesting calculate.url with its headers.
 * request() checks the input, calls the subclass's realRequest and turns an empty result into
 * IOException. OfflineDriverOnce cuts the address out of the response text between the ts and te
 * markers. OfflineDriverPT then puts that text in place of the host of real_url, and
 * OfflineDriverTwice posts the whole response with quality and h5 to DownloadThread.BASE_URL and
 * returns that reply. getUrls separately fetches c_url and collects the playlist's part URLs.
 */
package com.pritenor.video.offline.download.inner;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pritenor.video.framework.utils.TxtUtils;

import java.io.IOException;
import java.util.Stack;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OfflineDriver {
    protected OfflineCalculate mData;

    public OfflineDriver(OfflineCalculate data) {
        mData = data;
    }

    /**
     * Every failure here surfaces as IOException; a null calculate.url passes the check only for
     * the iqiyi cp.
     */
    public final String request() throws OfflineException, IOException {

        if (mData == null) {
            throw new IOException("data is null");
        }

        if (mData == null || mData.calculate == null || (mData.calculate.url == null && !"iqiyi".equalsIgnoreCase(mData.cp))) {
            throw new IOException("data is error");
        }

        String realOfflineUrl = realRequest(mData);

        if (TextUtils.isEmpty(realOfflineUrl)) {
            throw new IOException("error response");
        }

        return realOfflineUrl;
    }

    protected abstract String realRequest(OfflineCalculate data) throws IOException;

    public static class OfflineDriverOnce extends OfflineDriver {

        public OfflineDriverOnce(OfflineCalculate data) {
            super(data);
        }

        @Override
        protected String realRequest(OfflineCalculate data) throws IOException {
            // The response is closed in finally on both success and failure; body().string() reads
            // the whole body into memory before parsing.
            Response response = null;
            try {
                response = OkHttpManager.get().execute(data.calculate.url, Downloads.createHeadBuilder(data.header).build(), null);
                if (!response.isSuccessful()) {
                    throw new IOException("error response");
                }

                String header = response.body().string();
                if (TextUtils.isEmpty(header)) {
                    throw new IOException("error response");
                }

                return getRealUri(data, header);
            } catch (IOException e) {
                throw e;
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }

        /**
         * Escaped slashes are unescaped first, so markers and result see plain "/". Example: with
         * ts "host":" and te " the text {"host":"abc","n":1} yields abc. A missing ts or te gives
         * null.
         */
        protected String getRealUri(OfflineCalculate data, String header) {
            String newUri = header.replace("\\/", "/");
            int markIndex = newUri.indexOf(data.calculate.ts);
            if (markIndex < 0) {
                return null;
            }
            // The search for te runs only on the text after the ts match, so the first te that
            // follows it ends the address.
            int startIndex = markIndex + data.calculate.ts.length();
            newUri = newUri.substring(startIndex);
            int endIndex = newUri.indexOf(data.calculate.te);
            if (endIndex < 0) {
                return null;
            }
            newUri = newUri.substring(0, endIndex);
            return newUri;
        }
    }

    public static class OfflineDriverPT extends OfflineDriverOnce {
        public OfflineDriverPT(OfflineCalculate data) {
            super(data);
        }

        @Override
        protected String getRealUri(OfflineCalculate data, String header) {
            // real_url must have a host, since getHost returns null otherwise. String.replace
            // swaps every occurrence of the host text, e.g. host "h1" and extracted "h2" give
            // real_url with h2 in its place.
            String newUri = super.getRealUri(data, header);
            String realUrl = data.calculate.real_url;
            if (!TextUtils.isEmpty(realUrl) && newUri != null) {
                Uri uri = Uri.parse(realUrl);
                String host = uri.getHost();
                //通过替换 host 把新地址拼接出来
                return realUrl.replace(host, newUri);
            }
            // An empty real_url or a missing marker gives null, which request() turns into IOException.
            return null;
        }
    }

    public static class OfflineDriverTwice extends OfflineDriver {

        public OfflineDriverTwice(OfflineCalculate data) {
            super(data);
        }

        @Override
        protected String realRequest(OfflineCalculate data) throws IOException {
            // Unlike OfflineDriverOnce the first response is not parsed here; its full text is
            // sent on to the second request.
            Response response = null;
            try {
                //第一步先获取服务器返回数据
                response = OkHttpManager.get().execute(data.calculate.url, Downloads.createHeadBuilder(data.header).build(), null);
                if (!response.isSuccessful()) {
                    throw new IOException("error response");
                }

                String header = response.body().string();
                if (TextUtils.isEmpty(header)) {
                    throw new IOException("error response");
                }

                return doHttpPost(header);
            } catch (IOException e) {
                throw e;
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }

        /**
         * Posts a form with fields data, quality and h5_url and returns the reply body unchanged;
         * an empty reply throws.
         */
        private String doHttpPost(String header) throws IOException {

            //第二步，把第一步获取的数据上传到服务端，再返回正确的下载链接
            Response response = null;
            String result = null;
            FormBody requestBody = new FormBody.Builder()
                    .add("data", header)
                    .add("quality", String.valueOf(mData.quality))
                    .add("h5_url", mData.h5).build();
            try {
                response = OkHttpManager.get().execute(DownloadThread.BASE_URL, null, requestBody);
                if (!response.isSuccessful()) {
                    throw new IOException("error response");
                }
                result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    throw new IOException("error response");
                }
            } catch (IOException e) {
                throw e;
            } finally {
                if (response != null) {
                    response.close();
                }
            }


            return result;
        }
    }

    /**
     * Returns an empty stack when c_url is empty, the request fails or the JSON lacks
     * playlist[0].urls; any exception is printed and swallowed, and URLs pushed before it stay.
     * Because a Stack is used, pop() returns the last URL first, e.g. urls [a, b, c] pop as c, b,
     * a.
     */
    public static Stack<String> getUrls(@NonNull OfflineCalculate offlineCalculate) {
        Stack<String> ts = new Stack<>();
        if (!TxtUtils.isEmpty(offlineCalculate.c_url)) {
            Response response = null;
            String body;
            try {
                response = OkHttpManager.get().execute(offlineCalculate.c_url, null, null);
                if (response.isSuccessful()) {
                    body = response.body().string();
                    JSONArray playlist = (JSONArray) new JSONObject(body).get("playlist");
                    JSONObject data0 = (JSONObject) playlist.get(0);
                    JSONArray urls = data0.getJSONArray("urls");
                    int size = urls.length();
                    for (int i = 0; i < size; i++) {
                        // optString gives "" for a null or missing item, and empty strings are not
                        // pushed.
                        String data = urls.optString(i).replace("\\/", "/");
                        if (!TxtUtils.isEmpty(data)) {
                            ts.push(data);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }
        return ts;
    }
}
