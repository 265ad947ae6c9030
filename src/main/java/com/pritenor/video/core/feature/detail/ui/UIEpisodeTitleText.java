/*
 * A TextView that can paint a play icon at its left edge, 10 pixels down, toggled by showLeftIcon.
 * The bitmap is decoded once per instance in the constructor. The flag is only read in onDraw, so
 * a change shows on the next redraw, such as the one setText triggers.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritenor.video.core.R;

public class UIEpisodeTitleText extends TextView {

    private Bitmap mBitmap;

    private boolean isshowIcon;

    public UIEpisodeTitleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_episode_play);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isshowIcon){
            // Drawn before super.onDraw, so the text paints over the icon.
            canvas.drawBitmap(mBitmap, 0, 10, getPaint());
        }
        super.onDraw(canvas);

    }

    public void showLeftIcon(boolean toshow){
        isshowIcon = toshow;
    }

}
