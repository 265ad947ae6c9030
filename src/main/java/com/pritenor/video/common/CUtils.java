/*
 * Singleton helper for in-app links. openHostLink wraps a bare host in the player scheme and
 * passes it to openLink, which parses and logs the link. checkHost tests whether a link names a
 * given host under that scheme. appendCallingRef2Intent copies the calling app's ref from a page
 * context onto an outgoing intent.
 */
package com.pritenor.video.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

public class CUtils {
    /**
     * Protected, so subclasses can reach it; volatile for the double-checked lock in getInstance.
     */
    protected static volatile CUtils mInstance;

    public static CUtils getInstance() {
        if (mInstance == null) {
            synchronized (CUtils.class) {
                if (mInstance == null) {
                    mInstance = new CUtils();
                }
            }
        }
        return mInstance;
    }

    public boolean openHostLink(Context context, String host, Bundle bundle, String fromPage, int flag) {
        return openLink(context, CEntitys.createLinkHost(host), null, bundle, fromPage, flag);
    }

    public boolean openLink(Context context, String link, List<String> tokenParams, Bundle bundle, String fromPage, int flag) {
        // A null context or an empty link skips both parsing and logging.
        if (context != null && !TxtUtils.isEmpty(link)) {
            LinkEntity linkEntity = CEntitys.getLinkEntity(link);
            LogUtils.d("com.pritenor.video.framework", "openLink",
                    "link=" + linkEntity.getLink()
                            + "  scheme=" + linkEntity.getScheme()
                            + "  host=" + linkEntity.getHost()
                            + "  path=" + linkEntity.getPath()
                            + "  params=" + linkEntity.getParams());
            CCodes.SCHEME_FVIDEOPLAYER.equals(linkEntity.getScheme());
        }
        return false;
    }

    public boolean checkHost(String host, String link) {
        LinkEntity linkEntity = CEntitys.getLinkEntity(link);
        // Both parts must match under TxtUtils.equals, so a matching host under another scheme
        // still gives false.
        return TxtUtils.equals(CCodes.SCHEME_FVIDEOPLAYER, linkEntity.getScheme())
                && TxtUtils.equals(host, linkEntity.getHost());
    }

    /*------- Protected Methods -------*/
    protected void appendCallingRef2Intent(Context context, Intent intent) {
        // When the context is not an IPage, ref stays null and setAppRef is still called with it.
        String ref = null;
        if (context instanceof PageUtils.IPage) {
            ref = ((PageUtils.IPage) context).getCallingAppRef();
        }
        PageUtils.getInstance().setAppRef(intent, ref);
    }
}
