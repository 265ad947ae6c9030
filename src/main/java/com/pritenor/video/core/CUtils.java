/*
 * Routes in-app links to screens. Links whose scheme equals CCodes.SCHEME_FV and whose host is
 * Channel or Feed open the matching activity, ActionView builds an intent from the link's url
 * parameter, AjaxKey runs an ajax action, and anything else goes to the base class's openLink. The
 * two open helpers build such links and pass them to openLink, which attaches the link, its
 * back_scheme parameter, the calling page's ref and any extras before starting the activity.
 */
package com.pritenor.video.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.feature.ajax.AjaxUtils;
import com.pritenor.video.core.feature.feed.FeedActivity;
import com.pritenor.video.core.feature.feed.FeedChannelActivity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

public class CUtils extends com.pritenor.video.common.CUtils {

    //==================================================================
    // Base Functions
    //==================================================================
    public static CUtils getInstance() {
        // Double-checked locking on the mInstance field inherited from the base class; the cast is
        // needed because that field is typed by the base class.
        if (mInstance == null) {
            synchronized (CUtils.class) {
                if (mInstance == null) {
                    mInstance = new CUtils();
                }
            }
        }
        return (CUtils) mInstance;
    }

    @Override
    public boolean openHostLink(Context context, String hostLink,
                                Bundle extra, String reserved, int requestCode) {
        return openLink(context, CEntitys.createLinkHost(hostLink), null,
                extra, reserved, requestCode);
    }


    public boolean openActionViewLink(Context context, String url,
                                      Bundle extra, String reserved, int requestCode) {
        return openLink(context, CEntitys.createLinkHostUrlParam("ActionView", url),
                null, extra, reserved, requestCode);
    }

    @Override
    public boolean openLink(Context context, String link, List<String> vers, Bundle extra,
                            String reserved, int requestCode) {
        // For a null context or an empty link, nothing is opened and false is returned.
        if (context == null || TxtUtils.isEmpty(link)) {
            return false;
        }

        LinkEntity linkItem = CEntitys.getLinkEntity(link);

        LogUtils.d("com.pritenor.video.framework", "openLink", "link="
                + linkItem.getLink() + "  scheme=" + linkItem.getScheme()
                + "  host=" + linkItem.getHost() + "  path=" + linkItem.getPath()
                + "  params=" + linkItem.getParams());

        Intent intent = null;

        if (CCodes.SCHEME_FV.equals(linkItem.getScheme())) {

            // 频道
            if ("Channel".equals(linkItem.getHost())) {
                intent = new Intent(context, FeedChannelActivity.class);
            // feed
            } else if ("Feed".equals(linkItem.getHost())) {
                intent = new Intent(context, FeedActivity.class);
            } else if ("AjaxKey".equals(linkItem.getHost())) {
                // No intent is built here, so after the ajax call the same link still reaches
                // super.openLink below.
                AjaxUtils.getInstance().runAjaxEntityChanged(linkItem.getLink());
            // h5
            } else if ("ActionView".equals(linkItem.getHost())) {
                // The Intent(String) constructor sets the url parameter as the intent's action.
                intent = new Intent(linkItem.getParams("url"));
            }

        }

        if (intent == null) {
            return super.openLink(context, link, null, extra, reserved, requestCode);
        }

        // param frm link
        intent.putExtra("link", linkItem.getLink());
        intent.putExtra("back_scheme", linkItem.getParams("back_scheme"));

        appendCallingRef2Intent(context, intent);
        // param frm extra
        if (extra != null) {
            intent.putExtras(extra);
        }

        try {
            // A result is only requested when requestCode is above 0 and context is an Activity;
            // otherwise the intent is started normally.
            if (requestCode > 0) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).startActivityForResult(intent, requestCode);
                } else {
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, and setFlags replaces any flags already on the
                    // intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).startActivity(intent);
                } else if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // A failed launch is only logged, and the method still returns true.
            LogUtils.catchException(this, e);
        }

        return true;
    }

    //==================================================================
    // Class Functions
    //==================================================================
    @Override
    public boolean checkHost(String host, String link) {
        // True only when the link's scheme is CCodes.SCHEME_FV and its host equals the given host.
        LinkEntity linkItem = CEntitys.getLinkEntity(link);
        if (TxtUtils.equals(CCodes.SCHEME_FV, linkItem.getScheme())
                && TxtUtils.equals(host, linkItem.getHost())) {
            return true;
        } else {
            return false;
        }
    }

    public void exitApp() {
    }

    /**
     * ref:跳转之前的页面
     * 
     * @param context
     * @param intent
     */
    @Override
    protected void appendCallingRef2Intent(Context context, Intent intent) {
        // Stays null when context does not implement PageUtils.IPage, and null is then passed to
        // setAppRef.
        String ref = null;

        if (context instanceof PageUtils.IPage) {
            ref = ((PageUtils.IPage) context).getCallingAppRef();
        }

        PageUtils.getInstance().setAppRef(intent, ref);
    }
}
