/*
 * Date tab button that takes its title and selected state from a TinyCardEntity. initFindViews
 * inflates ui_button_date and keeps the layout and text views. onUIRefresh acts only for the
 * ACTION_SET_VALUE type with a TinyCardEntity value: it styles and fills the text, applies the
 * entity's checked flag through setViewChecked and stores the entity as the view's tag.
 */
package com.pritenor.video.feature.detail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.ui.UIBase;

public class UIButtonDate extends UIBase {

    private TextView vDateText;
    private RelativeLayout vDateLayout;


    public UIButtonDate(Context context) {
        super(context);
    }

    public UIButtonDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIButtonDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_button_date);
        vDateLayout = (RelativeLayout) findViewById(R.id.date_layout);
        vDateText = (TextView) findViewById(R.id.date);
    }


    /**
     * Sets the selected state on both the container and the text so selector backgrounds and the
     * text color list switch together; initFindViews must have run first.
     */
    public void setViewChecked(boolean isCheck) {
        vDateLayout.setSelected(isCheck);
        vDateText.setSelected(isCheck);
    }

    @Override
    public void onUIRefresh(String type, int nPosition, Object value) {
        if ("ACTION_SET_VALUE".equals(type)) {
            if (value instanceof TinyCardEntity) {
                TinyCardEntity tinyCardEntity = (TinyCardEntity) value;
                // A color state list, so the selected flag set below picks the text color.
                vDateText.setTextColor(FrameworkConfig.getInstance().getAppContext().getResources()
                        .getColorStateList(R.color.selector_tab_live_text_color));

                vDateText.setText(tinyCardEntity.getTitle());
                // getDimension already returns pixels, hence COMPLEX_UNIT_PX.
                vDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FrameworkConfig.getInstance().getAppContext().getResources()
                        .getDimension(R.dimen.size_36));
                setViewChecked(tinyCardEntity.isChecked());
                // Stores the bound entity as the view's tag, replacing any earlier one.
                setTag(tinyCardEntity);
            }
        }
    }
}
