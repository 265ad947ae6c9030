/*
 * Extends the tiny image view into a banner that adds a mask and a top padding rule on top of the
 * parent's image handling. initFindViews lets the parent set up first, then finds the banner's
 * views and reads its padding once. On each refresh with a value, image or round action and a
 * TinyCardEntity, the mask follows whether there is a bottom hint. The padding is dropped for
 * carousel headers. The parent's refresh then always runs, for every action.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * banner class
 */
public class UITinyBanner extends UITinyImage {

    private RelativeLayout vLayout;
    private View vMask;

    /**
     * Top padding in pixels for ordinary banners, read once in initFindViews.
     */
    private int mPadding;

    public UITinyBanner(Context context) {
        super(context);
    }

    public UITinyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITinyBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parent inflates the tiny image layout, finds its views (among them its own mask, which its
     * refresh uses) and reads mRound; the banner finds its layout and its own mask.
     */
    @Override
    public void initFindViews() {

        super.initFindViews();

        vLayout = (RelativeLayout) findViewById(R.id.v_layout);
        vMask = findViewById(R.id.v_mask);

        mPadding = getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_10);
    }

    @Override
    public void onUIRefresh(String action, int type, final Object value) {
        // These three actions all update the mask and padding; any other action goes straight to
        // the parent.
        if ("ACTION_SET_VALUE".equals(action) ||
                "ACTION_SET_IMAGE_NULL_BG".equals(action) ||
                "ACTION_SET_IMAGE_NULL_ROUND".equals(action)) {
            if (value instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) value;

                // The mask is shown only when there is bottom hint text; empty text hides it with
                // GONE.
                if (!TxtUtils.isEmpty(entity.getHintBottom())) {
                    vMask.setVisibility(View.VISIBLE);
                } else {
                    vMask.setVisibility(View.GONE);
                }

                // A "carousel_header" entity gets no padding; any other type gets mPadding at the
                // top only.
                if ("carousel_header".equals(entity.getType())) {
                    vLayout.setPadding(0, 0, 0, 0);
                } else {
                    vLayout.setPadding(0, mPadding, 0, 0);
                }
            }
        }

        // Runs for every action and value, after the banner's own updates.
        super.onUIRefresh(action, type, value);

    }
}
