/*
 * An image view that measures itself to the full screen width and to the display's real height,
 * which counts system decoration areas. An empty click listener makes it consume taps so they do
 * not reach views beneath it.
 */
package com.pritenor.video.core.feature.ad.splash;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.pritenor.video.framework.utils.DeviceUtils;

public class SplashDefaultImageView extends AppCompatImageView {

    private int mDeviceHeight;

    public SplashDefaultImageView(Context context) {
        this(context, null);
    }

    public SplashDefaultImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashDefaultImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDeviceHeight = getDeviceHeight();
        setOnClickListener((view) -> {
            //Intercept click event
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored. The height is captured once at construction, so it does
        // not follow a later rotation, while the width is read again on each measure.
        setMeasuredDimension(DeviceUtils.getInstance().getScreenWidthPixels(), mDeviceHeight);
    }

    private int getDeviceHeight() {
        Point point = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        return point.y;
    }

}
