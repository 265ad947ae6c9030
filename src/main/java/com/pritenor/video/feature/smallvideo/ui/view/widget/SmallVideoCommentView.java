/*
 * Shows a comment icon with a count that is shortened to a "w" unit from 10000 up. The icon
 * shrinks while pressed and springs back on release.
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

public class SmallVideoCommentView extends FrameLayout {

    private int mCount;
    private ImageView mCommentImg;
    private TextView mCommentCount;

    public SmallVideoCommentView(Context context) {
        this(context, null);
    }

    public SmallVideoCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SmallVideoCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates in the constructor, so the children exist whether the view is built in code or from
     * XML.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.small_video_comments_lay, this);
        mCommentImg = findViewById(R.id.small_video_comment_img);
        mCommentCount = findViewById(R.id.small_video_comment_count);
    }

    public void setCommentCount(int count) {
        mCount = count;
        mCommentCount.setText(calCommentCount(mCount));
    }

    /**
     * A press scales the icon to 0.7 over 100 ms, and release, cancel or an outside touch scales
     * it back to 1. Each step cancels the running animation first so the two never fight. The
     * event still goes to super, so normal click handling keeps working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mCommentImg.animate().cancel();
                mCommentImg.animate().scaleX(0.7f).scaleY(0.7f)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(100)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                mCommentImg.animate().cancel();
                mCommentImg.animate().scaleX(1f).scaleY(1f)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(100)
                        .start();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Counts below 10000, negatives included, are returned as is. Otherwise wan is count / 10000
     * and qian is the thousands digit, with lower digits cut off, not rounded: 12345 gives wan 1,
     * qian 2, "1.2w", and 19999 gives "1.9w". When qian is 0 the float branch prints one decimal,
     * so 20500 gives "2.0w".
     */
    private String calCommentCount(int count) {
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
