/*
 * Data holder for one source to resolve: calculate carries the request URL, the ts and te markers
 * that cut the real address out of a response, the template real_url and segment entries; header
 * supplies request headers, and c_url, quality, h5 and cp feed the OfflineDriver requests.
 */
package com.pritenor.video.offline.download.inner;

import java.util.ArrayList;
import java.util.Map;

public class OfflineCalculate {

    public Calculate calculate;
    public Map<String, String> header;

    public static class Calculate {
        public String ts;
        public String te;
        public String url;
        public String real_url;
        public String th;
        public ArrayList<SegmentInfo> real_urls;
    }

    public static class SegmentInfo {
        public String url;
        public String duration;
        public String size;
    }

    public String c_url;
    public ArrayList<String> fail_sources;
    public boolean isSetUrl;
    public String h5;
    public String cp;
    public String code;
    public int quality;
    public int duration;
    public String type;
    public String title;
    public int min_size_byte;
    public long length;
    public String url;

}
