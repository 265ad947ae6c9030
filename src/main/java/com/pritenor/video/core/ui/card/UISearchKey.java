/*
 * Shows a row with an optional icon and an optional title whose highlight text is coloured.
 * initFindViews inflates ui_search_key and finds both views. setIconTitle must come after it,
 * because it writes to those views.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ext.SpanText;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UISearchKey extends UIBase {
    private TextView vTitle;
    private ImageView vIcon;

    public UISearchKey(Context context) {
        super(context);
    }

    public UISearchKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISearchKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_search_key);
        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
    }

    public void setIconTitle(int iconRes, String title, String highLight) {
        // Only a positive resource id shows the icon; 0 or a negative id hides it with GONE, which
        // also frees its space.
        if (iconRes > 0) {
            vIcon.setVisibility(View.VISIBLE);
            vIcon.setImageResource(iconRes);
        } else {
            vIcon.setVisibility(View.GONE);
        }
        // A title that TxtUtils.isEmpty reports as empty hides the text view completely.
        if (!TxtUtils.isEmpty(title)) {
            vTitle.setVisibility(View.VISIBLE);
            SpanText st = new SpanText(title);
            // highLight is handed to SpanText as a one-element array, together with the
            // R.color.c_5 colour.
            st.setColor(new String[]{highLight},  getResources().getColor(R.color.c_5), null);
            vTitle.setText(st);
        } else {
            vTitle.setVisibility(View.GONE);
        }
    }
}
