/*
 * Shows two side-by-side entries, each filled from a TinyCardEntity with a label (its subtitle, or
 * else its index), a title, an optional image loaded with Glide, and a click that opens a Search
 * link for the title. initFindViews must run first, because it inflates the layout and binds the
 * views. updateLayout then hands each side to setViews. Each side's title and index are stored as
 * tags on its layout, so the one shared click listener reads them back from the clicked view
 * instead of keeping per-side fields.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CStrings;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.ui.UIBase;

public class UIDoubleTitlePlus extends UIBase {

    private TextView vLeftIcon;
    private TextView vLeftTitle;
    private TextView vRightIcon;
    private TextView vRightTitle;
    private LinearLayout vLeftLayout;
    private LinearLayout vRightLayout;

    private ImageView vLeftImage;
    private ImageView vRightImage;

    public UIDoubleTitlePlus(Context context) {
        super(context);
    }

    public UIDoubleTitlePlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDoubleTitlePlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_double_title_plus);
        vLeftLayout = (LinearLayout) findViewById(R.id.v_left_layout);
        vLeftIcon = (TextView) findViewById(R.id.v_icon1);
        vLeftTitle = (TextView) findViewById(R.id.v_title1);
        vRightLayout = (LinearLayout) findViewById(R.id.v_right_layout);
        vRightIcon = (TextView) findViewById(R.id.v_icon2);
        vRightTitle = (TextView) findViewById(R.id.v_title2);

        vLeftImage = (ImageView) findViewById(R.id.v_image1);
        vRightImage = (ImageView) findViewById(R.id.v_image2);
    }

    /**
     * Passing null for either side hides only that side, so a row with one entry shows just the
     * left or the right slot.
     */
    public void updateLayout(TinyCardEntity left, TinyCardEntity right) {
        setViews(vLeftLayout, vLeftIcon, vLeftTitle, vLeftImage, left);
        setViews(vRightLayout, vRightIcon, vRightTitle, vRightImage, right);
    }

    private void setViews(LinearLayout layout, TextView icon, TextView title, final ImageView image, TinyCardEntity entity) {
        // The layout is null until initFindViews has run, and then nothing is changed.
        if (layout == null) {
            return;
        }

        if (entity != null) {
            layout.setVisibility(View.VISIBLE);
            // A non-empty subtitle wins over the index; for example, an empty subtitle with index
            // 3 makes the label show "3".
            if (!TextUtils.isEmpty(entity.getSubTitle())) {
                icon.setText(entity.getSubTitle());
            } else {
                icon.setText(String.valueOf(entity.getIndex()));
            }
            if (!TextUtils.isEmpty(entity.getSubTitleColor())) {
                // A string Color.parseColor cannot read throws IllegalArgumentException, which is
                // caught here, and the label keeps its current color.
                try {
                    icon.setTextColor(Color.parseColor(entity.getSubTitleColor()));
                } catch (Exception e) {

                }
            }
            title.setText(entity.getTitle());
            // Without an image URL, the image view is not touched.
            if (!TextUtils.isEmpty(entity.getImageUrl())) {
                Glide.with(FrameworkApplication.getAppContext()).load(entity.getImageUrl()).into(image);
            }
            // The click listener navigates only when this tag is a String, so an entity with a
            // null title gives a visible slot whose click does nothing.
            layout.setTag(entity.getTitle());
            layout.setTag(R.string.tag_index, entity.getIndex());
            layout.setOnClickListener(eClick);
        } else {
            // INVISIBLE keeps the slot's space, so the other side does not shift. Clearing the
            // tags and the listener stops the hidden slot from reacting to clicks.
            layout.setVisibility(View.INVISIBLE);
            layout.setTag(null);
            layout.setTag(R.string.tag_index, null);
            layout.setOnClickListener(null);
        }
    }

    /**
     * Builds the extras as getExtras() followed by ",index" when an Integer index tag is present;
     * for example, extras "a" and index 2 give "a,2". The title goes through CStrings.encoderUTF8
     * before it is built into the Search link.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object t = v.getTag();
            if (t instanceof String) {
                String key = (String) t;
                Bundle bundle = new Bundle();
                StringBuilder extra=new StringBuilder();
                extra.append(getExtras());
                if(v.getTag(R.string.tag_index)instanceof Integer){
                    extra.append(","+v.getTag(R.string.tag_index));
                }
                bundle.putString("tmp_extras",extra.toString());
                CUtils.getInstance().openLink(getContext(), CEntitys.createLinkHostKeyParam("Search", CStrings.encoderUTF8(key)), null, bundle, null, 0);
            }
        }
    };
}
