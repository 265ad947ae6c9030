package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.core.R;

/**
 * A sliding row of word tabs (layout ui_slide_word_list_tab); a tap on a word opens its target.
 */
public class UICardSlideWordListTab extends UICardSearchStaffLongVideo {

    public UICardSlideWordListTab(Context context, ViewGroup parent, int style) {
        super(context, parent, style, R.layout.ui_card_slide_word_list_tab_item);
    }
}
