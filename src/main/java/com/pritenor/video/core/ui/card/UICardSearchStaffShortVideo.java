package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.core.R;

/**
 * A sliding row of the staff's short videos (wide images with titles); a tap opens the item.
 */
public class UICardSearchStaffShortVideo extends UICardSearchStaffLongVideo {

    public UICardSearchStaffShortVideo(Context context, ViewGroup parent, int style) {
        super(context, parent, style, R.layout.ui_card_search_staff_short_video_item);
    }
}
