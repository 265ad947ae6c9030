package com.pritenor.video.offline;

import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.offline.download.inner.OfflineCalculate;

/**
 * Answer of the server's offline?id= request: how an episode is downloaded. flvcd goes to the
 * inner downloader, sdk to a vendor plugin, sdk_get_url to TaskService.
 */
public class GetOfflineInfoEntity extends ResponseEntity {

    public Data data;

    public static class Data {
        public OfflineCalculate flvcd;
        public SDK_Offline sdk;
        public SDK_GET_URL sdk_get_url;
    }

    public static class SDK_Offline {
        public String cp;
        public int clarity;
        public Object app_info;
    }

    public static class SDK_GET_URL {
        public String cp;
        public String id;
    }
}
