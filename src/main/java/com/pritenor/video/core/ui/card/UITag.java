/*
 * Inflates a tag layout and shows a TinyCardEntity's title, for ACTION_SET_VALUE only. Any other
 * action or value leaves the text as it was.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;

/**
 * tag class
 */
public class UITag extends UIBase {

    private TextView vTitle;

    public UITag(Context context) {
        super(context);
    }

    public UITag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {

        inflateView(R.layout.ui_tag);

        vTitle = (TextView) findViewById(R.id.v_title);
    }

    @Override
    public void onUIRefresh(String action, int type, final Object value) {
        if ("ACTION_SET_VALUE".equals(action) && value instanceof TinyCardEntity) {
            TinyCardEntity entity = (TinyCardEntity) value;
            vTitle.setText(entity.getTitle());
        }
    }
}
