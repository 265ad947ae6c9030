/*
 * Result callback: onSuccess receives URL, real path and extras; onFail receives ids, code and a
 * suggestion.
 */
package com.pritenor.video.offline.svideooffline;

import java.util.Map;

/**
 * 回调接口：1.获取任务成功；2.获取任务失败
 *
 */

public interface SVideoOfflineListener {
    public void onSuccess(String url, String realPath, Map<String, String> map);
    public void onFail(String pid, String vid, int code, String suggest);

}
