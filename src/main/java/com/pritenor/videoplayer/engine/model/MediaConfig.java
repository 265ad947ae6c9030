/*
 * Maps a resolution level from 0 to 4 to a display label. Chinese device resources get localized
 * string resources; otherwise getResolutionNumberName supplies a fixed pixel-height label.
 */
package com.pritenor.videoplayer.engine.model;

import android.content.Context;
import android.content.res.Resources;

import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.util.MobilePlayController;
import com.pritenor.video.videoplayer.R;

public class MediaConfig {
    public static final String MEDIASOURCE_SOHU_TYPE_CODE = "sohu";

    public static String getResolutionName(Context context, int level) {
        Resources resource = context.getResources();
        // Non-Chinese resources skip the switch entirely, so level 3 becomes "720P" rather than
        // the super-definition string.
        if (!AndroidUtils.isChinese(resource)) {
            return getResolutionNumberName(level);
        }
        switch (level) {
            case 0:
                return resource.getString(R.string.vp_low_definition);
            case 1:
                // Level 1 picks between two standard-definition strings depending on
                // MobilePlayController.isUseMobile for this context.
                if (MobilePlayController.isUseMobile(context)) {
                    return resource.getString(R.string.vp_standard_definition_new);
                } else {
                    return resource.getString(R.string.vp_standard_definition);
                }
            case 2:
                return resource.getString(R.string.vp_high_definition);
            case 3:
                return resource.getString(R.string.vp_super_definition);
            case 4:
                return resource.getString(R.string.vp_full_high_definition_blue_light);
            // Any level outside 0 to 4, such as 7, gets the same label as level 1.
            default:
                if (MobilePlayController.isUseMobile(context)) {
                    return resource.getString(R.string.vp_standard_definition_new);
                } else {
                    return resource.getString(R.string.vp_standard_definition);
                }
        }
    }

    public static String getResolutionNumberName(int level) {
        switch (level) {
            case 0:
                return "320P";
            case 1:
                return "480P";
            case 2:
                return "640P";
            case 3:
                return "720P";
            case 4:
                return "1080P";
            // Unknown levels fall back to "480P", which matches level 1 as in getResolutionName.
            default:
                return "480P";
        }
    }
}
