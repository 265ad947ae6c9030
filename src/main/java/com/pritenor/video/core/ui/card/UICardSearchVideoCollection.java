package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The search result's video collection (layout even_long_v2): a sliding row of long posters, each
 * opening its target.
 */
public class UICardSearchVideoCollection extends UICardSearchStaffLongVideo {

    public UICardSearchVideoCollection(Context context, ViewGroup parent, int style) {
        super(context, parent, style);
    }
}
