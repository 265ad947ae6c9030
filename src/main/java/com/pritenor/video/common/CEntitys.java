/*
 * Builds and parses in-app links: LinkEntity wraps a link string, and createLink assembles one
 * from a scheme, a host, an optional path and ready-made key=value strings.
 */
package com.pritenor.video.common;

import android.content.Intent;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.utils.TxtUtils;

public class CEntitys {
    public static LinkEntity getLinkEntity(String link) {
        return new LinkEntity(link);
    }

    public static LinkEntity getLinkEntity(Intent intent) {
        // A null intent gives null, but a missing extra still builds a LinkEntity, with a null
        // link.
        return intent != null ? CEntitys.getLinkEntity(intent.getStringExtra(CCodes.PARAMS_LINK)) : null;
    }

    public static String createLinkHost(String host) {
        return createLink(CCodes.SCHEME_FVIDEOPLAYER, host, null, null);
    }

    public static String createLink(String scheme, String host, String path, String[] params) {
        StringBuffer sb = new StringBuffer(TxtUtils.isEmpty(scheme, ""));
        sb.append("://");
        sb.append(TxtUtils.isEmpty(host, ""));
        sb.append(!TxtUtils.isEmpty(path) ? ("/" + path) : "");
        if (params == null || params.length <= 0) {
            return sb.toString();
        }
        sb.append("?");
        for (int i = 0, size = params.length; i < size; ++i) {
            if (i > 0) {
                sb.append("&");
            }
            sb.append(params[i]);
        }
        return sb.toString();
    }
}
