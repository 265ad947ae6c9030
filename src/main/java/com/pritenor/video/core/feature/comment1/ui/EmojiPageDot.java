/*
 * A page indicator: a horizontally centered LinearLayout of small dot views, one per page, whose
 * selected state marks the current page. setDotCount appends dots and selects the first new one,
 * and select marks only the dot at the given index.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.DeviceUtils;

public class EmojiPageDot extends UIBase {

    private LinearLayout mLayout;

    public EmojiPageDot(Context context) {
        super(context);
    }

    public EmojiPageDot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiPageDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        mLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLayout.setLayoutParams(params);
        addView(mLayout);
    }

    /**
     * Adds count dots after any already in the layout; the first dot added is selected and the
     * others are not.
     */
    public void setDotCount(int count) {
        for (int i = 0; i < count; i++) {
            View view = getDotView();
            mLayout.addView(view);
            if (i == 0) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    private View getDotView() {
        // Each dot is a 4dp square with a 4dp left margin, so n dots take 8n dp of width, for
        // example 40dp for five pages.
        int dotViewSize = DeviceUtils.dip2px(4);
        View view = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotViewSize, dotViewSize);
        params.leftMargin = dotViewSize;
        view.setLayoutParams(params);
        // The dots differ in look only through this background, so any visual change from
        // setSelected comes from the drawable's selected state.
        view.setBackground(getResources().getDrawable(R.drawable.emoji_dot_bg));
        return view;
    }

    /**
     * An index outside 0..count-1 leaves every dot unselected.
     */
    public void select(int index) {
        int count = mLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            mLayout.getChildAt(i).setSelected(i == index);
        }
    }
}
