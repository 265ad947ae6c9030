/*
 * Collects one guide's settings through chained setters, each storing a value and returning the
 * same builder, then hands itself to a new Guide together with an ImageComponent. The component is
 * an inner class, so it reads the builder's fields each time Guide asks for its view, anchor, fit
 * position or offsets, not when it is created. A setter called after createGuide therefore still
 * changes what the component returns. The fields are package-private, so other classes of this
 * package can read them directly.
 */
package com.pritenor.video.core.feature.maskview.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.framework.imageloader.ImgUtils;

/**
 * Collects what a guide shows: the target to highlight, the mask, the guide image (a resource or
 * a URL) and where it sits, a bubble's tab art, or a Lottie animation over a cover view.
 */
public class GuideBuilder {
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss(boolean isOutSide);
    }

    View targetView;
    /**
     * 204 out of a byte's 255, which is 80%.
     */
    int alpha = 204;
    boolean autoDismiss = true;
    boolean outsideTouchable;
    /**
     * 0 unless set; MaskView's own setHighTargetGraphStyle treats 1 as a circle and any other
     * value as a rectangle.
     */
    int highTargetGraphStyle;
    /**
     * 0 unless set; MaskView then falls back to half the target's longer side.
     */
    int highTargetCircleRadius;
    /**
     * These defaults are the same as MaskView.LayoutParams: below the target, centred along it.
     */
    int anchor = Component.ANCHOR_BOTTOM;
    int fitPosition = Component.FIT_CENTER;
    int xOffset;
    int yOffset;
    /**
     * 0 means no resource; ImageComponent ignores it whenever guideUrl is non-null.
     */
    int guideImageResource;
    String guideUrl;
    View bottomGuideTriangleView;
    String bottomTabImageUrl;
    LottieAnimationView lottieAnimView;
    View lottieCoverView;
    float lottieAnimSpeed = 1f;
    int lottieRepeatCount;

    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    public GuideBuilder setHighTargetGraphStyle(int style) {
        highTargetGraphStyle = style;
        return this;
    }

    public GuideBuilder setHighTargetCircleRadius(int radius) {
        highTargetCircleRadius = radius;
        return this;
    }

    public GuideBuilder setComponentArchorPosition(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public GuideBuilder setComponentFitPosition(int fitPosition) {
        this.fitPosition = fitPosition;
        return this;
    }

    public GuideBuilder setComponentXOffset(int xOffset) {
        this.xOffset = xOffset;
        return this;
    }

    public GuideBuilder setComponentYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }

    public GuideBuilder setGuideImageResource(int resId) {
        guideImageResource = resId;
        return this;
    }

    public GuideBuilder setGuideUrl(String url) {
        guideUrl = url;
        return this;
    }

    public GuideBuilder setBottomGuideTriangleView(View view) {
        bottomGuideTriangleView = view;
        return this;
    }

    public GuideBuilder setBottomTabImageUrl(String url) {
        bottomTabImageUrl = url;
        return this;
    }

    public GuideBuilder setLottieAnimView(LottieAnimationView view) {
        lottieAnimView = view;
        return this;
    }

    public GuideBuilder setLottieCoverView(View view) {
        lottieCoverView = view;
        return this;
    }

    public GuideBuilder setLottieAnimSpeed(float speed) {
        lottieAnimSpeed = speed;
        return this;
    }

    public GuideBuilder setLottieRepeatCount(int count) {
        lottieRepeatCount = count;
        return this;
    }

    /**
     * Each call makes a new Guide with a fresh ImageComponent bound to this builder, so guides
     * made from one builder share its later changes.
     */
    public Guide createGuide(Activity activity) {
        return new Guide(this, new ImageComponent());
    }

    /**
     * The guide image: the URL when one is set, else the resource.
     */
    private class ImageComponent implements Component {
        @Override
        public View getView(LayoutInflater inflater, String group, int count) {
            // A new view on every call; if neither a URL nor a resource is set, it is returned
            // with no image.
            ImageView view = new ImageView(inflater.getContext());
            // With both set, the URL wins and the resource is never applied.
            if (guideUrl != null) {
                ImgUtils.load(view, guideUrl);
            } else if (guideImageResource != 0) {
                view.setImageResource(guideImageResource);
            }
            return view;
        }

        @Override
        public int getAnchor() {
            // Read live from the builder, not copied when the component was made.
            return anchor;
        }

        @Override
        public int getFitPosition() {
            return fitPosition;
        }

        @Override
        public int getXOffset() {
            return xOffset;
        }

        @Override
        public int getYOffset() {
            return yOffset;
        }
    }
}
