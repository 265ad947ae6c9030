/*
 * A clickable bar inflated from its own layout; a click opens the host link "Update" through
 * CUtils with an auto-finish bundle.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;

/**
 * 更新条
 */
public class UIUpdateBar extends UIBase {
    public UIUpdateBar(Context context) {
        super(context);
    }

    public UIUpdateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIUpdateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_card_updatebar);
    }

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        // Set on every refresh whatever the action or object, so the bar responds to clicks only
        // after its first onUIRefresh.
        vView.setOnClickListener(eClick);
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the bar's own context because the link opens a screen from wherever the bar is
            // placed.
            CUtils.getInstance().openHostLink(UIUpdateBar.this.getContext(), "Update",
                    CEntitys.getAutoFinishBundle(null), null, 0);
        }
    };
}
