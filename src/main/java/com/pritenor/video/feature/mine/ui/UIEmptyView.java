/*
 * A frame that inflates a fixed empty-state layout with an icon, a title and a subtitle, all
 * hidden at first. Each setter reveals only its own element and fills it from a resource ID, so
 * the caller's choice of setters decides which parts appear.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;

public class UIEmptyView extends FrameLayout {

    private ImageView mEmptyImage;
    private TextView mEmptyText;
    private TextView mEmptySubtitle;

    public UIEmptyView(Context context) {
        super(context);
        init();
    }

    public UIEmptyView(Context context, int layoutResId, int viewTypePositionGroup) {
        super(context);
        init();
    }

    public UIEmptyView(Context context, int layoutResId, int viewTypePositionGroup, int viewTypePositionChild) {
        super(context);
        init();
    }

    /**
     * Inflating with this as the root attaches the layout to the frame, so the findViewById calls
     * that follow search its children. All three elements start GONE, so any element that is never
     * set stays out of the layout.
     */
    private void init() {
        View.inflate(getContext(), R.layout.ui_empty_view, this);
        mEmptyImage = (ImageView) findViewById(R.id.empty_icon);
        mEmptyText = (TextView) findViewById(R.id.empty_title);
        mEmptySubtitle = (TextView) findViewById(R.id.empty_sub_title);
        mEmptyImage.setVisibility(GONE);
        mEmptyText.setVisibility(GONE);
        mEmptySubtitle.setVisibility(GONE);
    }

    /**
     * Visibility is set before the content; nothing in this class hides an element again once it
     * has been shown.
     */
    public void setEmptyImage(int resId) {
        mEmptyImage.setVisibility(View.VISIBLE);
        mEmptyImage.setImageResource(resId);
    }

    /**
     * resId must be a string resource ID, because it goes to TextView.setText(int).
     */
    public void setEmptyText(int resId) {
        mEmptyText.setVisibility(View.VISIBLE);
        mEmptyText.setText(resId);
    }

    public void setEmptySubTitle(int resId) {
        mEmptySubtitle.setVisibility(View.VISIBLE);
        mEmptySubtitle.setText(resId);
    }

}
