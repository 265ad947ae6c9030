/*
 * Shows a share icon with a count that is shortened to a "w" unit from 10000 up. The icon shrinks
 * while pressed and springs back on release.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;

public class SmallVideoShareView extends FrameLayout {

    private ImageView mShareImg;
    private TextView mShareCount;
    private int mCount;

    public SmallVideoShareView(Context context) {
        this(context, null);
    }

    public SmallVideoShareView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SmallVideoShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates in the constructor, so the children exist for views made in code or from XML.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.small_video_share_lay, this);
        mShareImg = (ImageView) findViewById(R.id.share_img);
        mShareCount = (TextView) findViewById(R.id.share_count);
    }

    public void setShareCount(int count) {
        mCount = count;
        mShareCount.setText(calShareCount(mCount));
    }

    /**
     * Pressing scales the icon to 0.7 over 100 ms, and release, cancel or an outside touch
     * restores it to 1. Each step cancels the running animation first. super still gets the event,
     * so clicks still fire.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mShareImg.animate().cancel();
                mShareImg.animate().scaleX(0.7f).scaleY(0.7f)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(100)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                mShareImg.animate().cancel();
                mShareImg.animate().scaleX(1f).scaleY(1f)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(100)
                        .start();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Below 10000 the number is shown as is. Above that, wan is the ten-thousands and qian the
     * truncated thousands digit: 45678 gives "4.5w". A zero qian takes the float branch, so 30000
     * gives "3.0w".
     */
    private String calShareCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else {
            int wan = count / 10000;
            int qian = (count % 10000) / 1000;
            if (qian <= 0) {
                return (float) wan + "w";
            } else {
                return wan + "." + qian + "w";
            }
        }
    }
}
