/*
 * Draws like a plain ImageView, but before each draw logs an error when its drawable is a bitmap
 * drawable whose bitmap has been recycled, tagging the message with the id kept by setId.
 */
package com.pritenor.videoplayer.ui.controller.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    private int mId;
    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setId(int id){
        // Keeps the value in mId, which onDraw prints to tell instances apart in the log.
        this.mId = id;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // The check only logs; drawing continues through super.onDraw either way.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            Log.e("MyImageView", "被回收了!!!   " + mId);
        }
        super.onDraw(canvas);
    }
}
