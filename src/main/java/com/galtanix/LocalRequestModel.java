package com.galtanix;

import java.util.List;

/**
 * The JSON exchanged with the lock-screen provider's getNextLockWallpaperUri call: RequestInfo
 * goes out as "request_json", ResultInfo comes back as "result_json".
 */
public class LocalRequestModel {

    public static class RequestInfo {
        public WallpaperInfo currentWallpaperInfo;
        public int mode;
        public boolean needLast;
    }

    public static class ResultInfo {
        public List<WallpaperInfo> wallpaperInfos;
    }
}
