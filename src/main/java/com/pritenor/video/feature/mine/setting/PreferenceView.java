/*
 * A LinearLayout that inflates item_preference_view as its single child and offers setters for the
 * title text and color, the v_back_img image's visibility and a summary line. The child views are
 * looked up once in the constructor, so the setters work right after construction.
 */
package com.pritenor.video.feature.mine.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.R;

public class PreferenceView extends LinearLayout {
    TextView vTitle;
    ImageView vImg;
    TextView vSummary;

    public PreferenceView(Context pContext) {
        this(pContext, null);
    }

    public PreferenceView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, -1);
    }

    /**
     * Both shorter constructors chain here, so inflation and view lookup happen once per instance
     * whichever constructor is used.
     */
    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = LayoutInflater.from(context).inflate(R.layout.item_preference_view, null);
        addView(v);
        initFindViews();
    }

    /**
     * findViewById searches the inflated child, so this has to run after addView; run earlier, the
     * fields stay null.
     */
    public void initFindViews() {
        vTitle = (TextView) findViewById(R.id.v_title);
        vImg = (ImageView) findViewById(R.id.v_back_img);
        vSummary = (TextView) findViewById(R.id.v_summary);

    }

    public void setTitle(String title) {
        vTitle.setText(title);
    }

    public void setTitleColor(int color) {
        vTitle.setTextColor(color);
    }

    public void setImgVisible(int visible) {
        vImg.setVisibility(visible);
    }

    /**
     * Showing a summary hides the image, and nothing here shows it again; call
     * setImgVisible(View.VISIBLE) to bring it back.
     */
    public void setSummary(String str) {
        setImgVisible(View.GONE);
        vSummary.setText(str);
    }


}
