/*
 * One row in the area-code list, showing an area name and its code under an optional section
 * header. The child views are found in onFinishInflate, so bind works only after the row has been
 * inflated from a layout that holds those ids.
 */
package com.xiaomi.passport.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.passport.Res;
import com.xiaomi.passport.utils.AreaCodeUtils;

public class AreaCodePickerListItem extends LinearLayout {
    
    private static final String TAG = "AreaCodePickerListItem";
    
    private TextView nameView;
    private TextView codeView;
    private TextView headerView;
    private View headerLayout;
    
    public AreaCodePickerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * A null or empty header hides the whole header layout with GONE, so it takes no space. Both
     * branches set visibility, so a reused row never keeps the header state from its previous
     * bind.
     */
    public void bind(AreaCodeUtils.AreaInfo area, String header) {
        nameView.setText(area.area);
        codeView.setText(area.areaCode);
        if (!TextUtils.isEmpty(header)) {
            headerView.setText(header);
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(Res.Id.area);
        codeView = (TextView) findViewById(Res.Id.area_code);
        headerView = (TextView) findViewById(Res.Id.section_header);
        headerLayout = findViewById(Res.Id.section_header_layout);
    }
}
