/*
 * Builds the caption for an ad video: the title, then an ad icon drawn as an image span over a
 * text placeholder.
 */
package com.pritenor.video.feature.smallvideo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.pritenor.video.R;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.ui.view.widget.CenteredImageSpan;
import com.pritenor.video.framework.FrameworkApplication;

public class SmallVideoStringUtils {

    private static final String LINK_LABEL = "[link]";
    private static final String AD_LABEL = "[ad]";
    private static final String SPACE = "  ";

    private SmallVideoStringUtils() {
    }

    public static SpannableStringBuilder buildAdDetailSpan(String title, Context context, SmallVideoEntity videoEntity) {
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        // The title and two SPACE spacers come before the label, so the label starts at the title
        // length plus 4.
        spanString.append(title + SPACE);
        LinkEntity linkEntity = new LinkEntity(videoEntity.getTarget());
        String attr = linkEntity.getParams("package_name");
        spanString.append(SPACE);
        spanString.append(AD_LABEL);

        final int resDrawable = R.drawable.small_video_ad_white;
        // With the title "Hi", the text is "Hi", four spaces and "[ad]", so the span covers
        // offsets 6 to 10, exactly the label.
        CenteredImageSpan span = new CenteredImageSpan(FrameworkApplication.getAppContext(), resDrawable);
        // The ad icon replaces the AD_LABEL text that follows the title and both spacers
        spanString.setSpan(span, title.length() + SPACE.length() * 2, title.length() + SPACE.length() * 2 +
                AD_LABEL.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanString;
    }
}
