/*
 * Empty-state view for the play history list: a FrameLayout that inflates its empty layout into
 * itself when constructed. Every constructor passes only the context to FrameLayout and runs the
 * same inflation.
 */
package com.pritenor.video.feature.mine.history.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.R;

public class UIHistoryEmptyView extends FrameLayout {
    public UIHistoryEmptyView(Context context) {
        super(context);
        init();
    }


    public UIHistoryEmptyView(Context context, int defStyleAttr, int defStyleRes) {
        super(context);
        init();
    }


    public UIHistoryEmptyView(Context context, int defStyleAttr, int defStyleRes, int layoutResID) {
        super(context);
        init();
    }

    /**
     * Inflates the layout with this frame as its parent, so it is attached as a child right away.
     */
    private void init() {
        View.inflate(getContext(), R.layout.ui_history_empty_view, this);
    }

}
