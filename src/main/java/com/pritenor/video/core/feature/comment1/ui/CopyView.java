/*
 * A popup content view inflated from R.layout.copy_layout, with a copy row and a delete row. A tap
 * on either row, its icon or its text is reported as copy() or delete() to a single
 * ActionListener. The delete row and its divider are hidden or shown together.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;

public class CopyView extends UIBase implements View.OnClickListener {

    private View mDividerView;
    private LinearLayout mDeleteLayout;

    public CopyView(Context context) {
        super(context);
    }

    public CopyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        // The layout must be inflated before the findViewById calls below, or they find nothing.
        inflateView(R.layout.copy_layout);
        mDividerView = findViewById(R.id.divider);
        mDeleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        mDeleteLayout.setOnClickListener(this);
        findViewById(R.id.delete_icon).setOnClickListener(this);
        findViewById(R.id.delete_txt).setOnClickListener(this);
        findViewById(R.id.copy_layout).setOnClickListener(this);
        findViewById(R.id.copy_icon).setOnClickListener(this);
        findViewById(R.id.copy_txt).setOnClickListener(this);
    }

    public void hideDeleteView(){
        // The divider and the delete row are toggled as a pair, so the divider only appears when
        // the delete row does.
        mDividerView.setVisibility(GONE);
        mDeleteLayout.setVisibility(GONE);
    }

    public void showDeleteView(){
        mDividerView.setVisibility(VISIBLE);
        mDeleteLayout.setVisibility(VISIBLE);
    }

    private ActionListener mListener;
    public void setActionListener(ActionListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (mListener == null) return;
        int id = v.getId();
        // The layout, the icon and the text each map to the same action, so a tap anywhere in a
        // row counts.
        if (id == R.id.copy_layout || id == R.id.copy_icon || id == R.id.copy_txt) {
            mListener.copy();
        } else if (id == R.id.delete_layout || id == R.id.delete_icon || id == R.id.delete_txt) {
            mListener.delete();
        }
    }

    public interface ActionListener {
        void copy();
        void delete();
    }

}
