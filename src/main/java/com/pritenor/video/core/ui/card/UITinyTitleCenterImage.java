/*
 * Image card with a title that callers can show or hide. onUIRefresh binds a TinyCardEntity to
 * both the card and its image, and each opens the entity's target link. Any other call resets the
 * image, title, tag and both listeners. Dark and light styles only recolor the title.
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
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;

import miuix.animation.Folme;

public class UITinyTitleCenterImage extends UIBase
{
    /**
     * Protected so subclasses can work with the image and title directly.
     */
    protected ImageView vImg;
    protected TextView  vTitle;

    public UITinyTitleCenterImage(Context context)
    {
        super(context);
    }

    public UITinyTitleCenterImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UITinyTitleCenterImage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override public void initFindViews()
    {
        inflateView(R.layout.ui_tiny_title_center_image);
        vImg = findViewById(R.id.v_img);
        vTitle = findViewById(R.id.v_title);
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_REGULAR);
    }

    @Override public void onUIRefresh(String flag, int arg, Object val)
    {
        if ("ACTION_SET_VALUE".equals(flag) && val instanceof TinyCardEntity)
        {
            final TinyCardEntity tmp = (TinyCardEntity) val;
            vTitle.setText(tmp.getTitle());
            ImgUtils.load(vImg, tmp.getImageUrl(), tmp.isGif());
            setTag(tmp);
            // Card taps go through eClick and the tag. The image gets its own listener below;
            // since it handles taps on the image itself, eClick fires only for taps outside the
            // image.
            setOnClickListener(eClick);
            // Folme touch feedback is attached to the image again on each bind.
            Folme.useAt(vImg).touch().handleTouchOf(vImg,true);
            // This listener captures tmp, and a new one is made on each bind, so it always opens
            // the entity of the latest bind.
            vImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CUtils.getInstance().openLink(getContext(), tmp.getTarget(), tmp.getTargetAddition()
                            , null, null, 0);
                }
            });
        } else
        {
            // The reset also removes the image listener, since that listener holds the old entity.
            AppUtils.onDestoryViewWithImage(vImg);
            vImg.setImageDrawable(null);
            vTitle.setText("");
            setTag(null);
            setOnClickListener(null);
            vImg.setOnClickListener(null);
        }
    }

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
            vTitle.setTextColor(getResources().getColor(R.color.black));
    }

    @Override public void onStyleLight()
    {
        if (vTitle != null)
            vTitle.setTextColor(getResources().getColor(R.color.c_0));
    }

    /**
     * showTitle and hideTitle need initFindViews to have run, because vTitle is only assigned
     * there.
     */
    public void showTitle()
    {
        vTitle.setVisibility(View.VISIBLE);
    }

    public void hideTitle()
    {
        vTitle.setVisibility(View.GONE);
    }
}
