/*
 * Square image card showing a title, an image that may be a GIF, and an optional bottom-left hint
 * over a mask. onUIRefresh either binds a TinyCardEntity or resets the card. Binding stores the
 * entity as the view's tag for the shared click listener. Resetting, on any other call, clears
 * images, text, tag and listener so a reused card shows nothing stale and ignores taps. Dark and
 * light styles only change the title color.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UITinySquareImage extends UIBase
{
    private ImageView vImg;
    private View      vMask;

    private TextView vTopLeft;
    private TextView vTopRight;
    private TextView vBottomLeft;
    private TextView vBottomRight;

    private TextView vTitle;

    public UITinySquareImage(Context context)
    {
        super(context);
    }

    public UITinySquareImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UITinySquareImage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override public void initFindViews()
    {
        inflateView(R.layout.ui_tiny_square_image);
        vImg = (ImageView) findViewById(R.id.v_img);
        vMask = findViewById(R.id.v_mask);
        vTopLeft = (TextView) findViewById(R.id.v_topleft);
        vTopRight = (TextView) findViewById(R.id.v_topright);
        vBottomLeft = (TextView) findViewById(R.id.v_bottomleft);
        vBottomRight = (TextView) findViewById(R.id.v_bottomright);
        vTitle = (TextView) findViewById(R.id.v_title);
    }

    @Override public void onUIRefresh(String flag, int arg, Object val)
    {
        if ("ACTION_SET_VALUE".equals(flag) && val instanceof TinyCardEntity)
        {
            TinyCardEntity tmp = (TinyCardEntity) val;

            vTitle.setText(tmp.getTitle());
            ImgUtils.load(vImg, tmp.getImageUrl(), R.drawable.d_1, tmp.isGif());

            // A non-empty bottom hint shows both the label and the bottom mask behind it.
            // Otherwise both are hidden.
            if (!TxtUtils.isEmpty(tmp.getHintBottom()))
            {
                vBottomLeft.setVisibility(VISIBLE);
                vMask.setVisibility(VISIBLE);
                vMask.setBackgroundResource(R.drawable.bg_card_mask_bottom);
                vBottomLeft.setText(tmp.getHintBottom());
            } else
            {
                vBottomLeft.setVisibility(GONE);
                vMask.setVisibility(GONE);
            }

            // The whole card becomes clickable; eClick finds the entity again through this tag.
            setTag(tmp);
            setOnClickListener(eClick);

        } else
        {
            // Reached for any other flag, and also for null or non-entity values with the set
            // flag.
            AppUtils.onDestoryViewWithImage(vImg);
            AppUtils.onDestoryViewWithImage(vMask);
            vTitle.setText("");
            vBottomLeft.setText("");
            vBottomLeft.setVisibility(GONE);
            vMask.setVisibility(GONE);
            setTag(null);
            setOnClickListener(null);
        }

    }

    /**
     * One listener object serves every binding. It opens the entity's target with no extra Bundle.
     * After a reset the tag is null, so a tap that still arrives does nothing.
     */
    private OnClickListener eClick = new OnClickListener()
    {
        @Override public void onClick(View v)
        {
            Object obj = v.getTag();
            if (obj instanceof TinyCardEntity)
            {
                TinyCardEntity tmp = (TinyCardEntity) obj;
                CUtils.getInstance().openLink(getContext(), tmp.getTarget(), tmp.getTargetAddition()
                        , null, null, 0);
            }
        }
    };

    @Override public void onStyleDark()
    {
        // The null check makes a style change before initFindViews a no-op.
        if (vTitle != null)
            vTitle.setTextColor(getResources().getColor(R.color.c_3));
    }

    @Override public void onStyleLight()
    {
        if (vTitle != null)
            vTitle.setTextColor(getResources().getColor(R.color.c_0));
    }
}
