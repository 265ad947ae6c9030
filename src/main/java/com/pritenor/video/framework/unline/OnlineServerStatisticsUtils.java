/*
 * Builds the parameter map for an online-server switch event and sends it through
 * TrackerUtils.trackMiDev under the same category and event name in both methods; the two differ
 * only in how the from field is filled and whether the action gets its own key.
 */
package com.pritenor.video.framework.unline;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.utils.MiuiUtils;

import java.util.HashMap;
import java.util.Map;

public class OnlineServerStatisticsUtils {
    public static final String IN_APP = "unlinefragment>";
    public static final String FROM_OUT_OF_APP = "from_out_of_app";
    static public void switchStateFromOut(String action,boolean isOpen){
        Map<String,Object> params =new HashMap<>();
        params.put("switchto",(isOpen?"open":"close"));
        params.put("miui_version",MiuiUtils.getMIUIVersion());
        params.put("from",FROM_OUT_OF_APP);
        params.put("action",action);
        params.put("is_cm", String.valueOf(AppConfig.IS_CMCC_BUILD));
        TrackerUtils.trackMiDev("v2_online_server", "switch_state",params );
    }
    public static void switchStateInInnernal(String action, boolean isOpen) {
        HashMap<String,Object> params=new HashMap<>();
        params.put("switchto",(isOpen?"open":"close"));
        params.put("miui_version",MiuiUtils.getMIUIVersion());
        // The action is appended to the IN_APP prefix, so action "x" gives from
        // "unlinefragment>x", and no separate action key is sent.
        params.put("from",IN_APP+action);
        params.put("is_cm", String.valueOf(AppConfig.IS_CMCC_BUILD));
        TrackerUtils.trackMiDev("v2_online_server", "switch_state", params);
    }
}
