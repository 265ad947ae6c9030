/*
 * Shows and removes one MaskView overlay, taking every setting (alpha, highlight shape, target
 * view, touch flags, bubble and animation views) from the GuideBuilder's fields. show() builds the
 * mask, sets its target rect, adds the component view and a touch listener, attaches the mask,
 * then reports onShown. dismiss() detaches it, hides the bubble triangle and reports onDismiss. A
 * non-null mMaskView marks the guide as showing, and makes show() do nothing and dismiss() take
 * effect.
 */
package com.pritenor.video.core.feature.maskview.base;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.pritenor.video.framework.imageloader.ImgUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * A guide made by GuideBuilder. show() lays a MaskView over the activity (or the given parent);
 * a tap on the target dismisses it as a click, a tap elsewhere as "outside".
 */
public class Guide {
    private final GuideBuilder mBuilder;
    private final Component mComponent;
    private GuideBuilder.OnVisibilityChangedListener mCallback;
    private MaskView mMaskView;

    Guide(GuideBuilder builder, Component component) {
        mBuilder = builder;
        mComponent = component;
    }

    public void setCallback(GuideBuilder.OnVisibilityChangedListener callback) {
        mCallback = callback;
    }

    public void show(Activity activity, ViewGroup overlay, boolean isBubble) {
        // Nothing happens without an activity or a target view, or while a mask is already up, so
        // a second show() can't stack masks.
        if (activity == null || mMaskView != null || mBuilder.targetView == null) {
            return;
        }
        // Without an overlay, the mask covers the whole window through the decor view.
        ViewGroup parent = overlay != null ? overlay : (ViewGroup) activity.getWindow().getDecorView();
        MaskView mask = new MaskView(activity);
        mask.setFullingAlpha(mBuilder.alpha);
        mask.setHighTargetGraphStyle(mBuilder.highTargetGraphStyle);
        mask.setHighTargetCircleRadius(mBuilder.highTargetCircleRadius);
        int[] location = new int[2];
        // The parent's position in the window goes to Common.getViewAbsRect with the target; the
        // rect it gives is later tested against the mask's own touch coordinates on ACTION_UP.
        parent.getLocationInWindow(location);
        mask.setTargetRect(Common.getViewAbsRect(mBuilder.targetView, location[0], location[1]));
        mask.addView(Common.componentToView(LayoutInflater.from(activity), mComponent, null, 0));
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is judged. A lift inside the target rect always dismisses
                // with isOutSide false. A lift elsewhere dismisses with true only when autoDismiss
                // or outsideTouchable is set; otherwise the mask stays.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean onTarget = mMaskView != null
                            && mMaskView.getTargetRect().contains((int) event.getX(), (int) event.getY());
                    if (onTarget || mBuilder.autoDismiss || mBuilder.outsideTouchable) {
                        dismiss(!onTarget);
                    }
                }
                // Returning true consumes each event. With outsideTouchable, false lets the event
                // go on to the mask's own handling and, if not consumed there, to the views
                // beneath.
                return !mBuilder.outsideTouchable;
            }
        });
        // The triangle is shown only for a bubble guide, and it loads the tab image only when it
        // is an ImageView and a URL was given.
        if (isBubble && mBuilder.bottomGuideTriangleView != null) {
            mBuilder.bottomGuideTriangleView.setVisibility(View.VISIBLE);
            if (mBuilder.bottomTabImageUrl != null && mBuilder.bottomGuideTriangleView instanceof ImageView) {
                ImgUtils.load((ImageView) mBuilder.bottomGuideTriangleView, mBuilder.bottomTabImageUrl);
            }
        }
        parent.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Set only once the mask is attached; this field is what marks the guide as showing.
        mMaskView = mask;
        if (mCallback != null) {
            mCallback.onShown();
        }
    }

    public void dismiss(boolean isOutSide) {
        if (mMaskView == null) {
            return;
        }
        // The mask is removed from whatever parent holds it, either the overlay or the decor view.
        ViewGroup parent = (ViewGroup) mMaskView.getParent();
        if (parent != null) {
            parent.removeView(mMaskView);
        }
        // Cleared before the callback, so a callback that calls show() again builds a new mask.
        mMaskView = null;
        if (mBuilder.bottomGuideTriangleView != null) {
            mBuilder.bottomGuideTriangleView.setVisibility(View.GONE);
        }
        if (mCallback != null) {
            mCallback.onDismiss(isOutSide);
        }
    }

    /**
     * Plays the downloaded animation (its json and image folder) in place of the cover view.
     */
    public void showLottieAnimView(String jsonPath, final String imagesPath) {
        if (mBuilder.lottieAnimView == null || jsonPath == null) {
            return;
        }
        LottieResult<LottieComposition> result;
        try {
            // Parsed synchronously on the calling thread; a missing file, a parse error or an
            // empty result (checked below) returns quietly and leaves the cover view as it was.
            result = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(jsonPath), jsonPath);
        } catch (Exception e) {
            return;
        }
        if (result.getValue() == null) {
            return;
        }
        // Each image the animation names is decoded from the images folder by its file name when
        // the view asks for it.
        mBuilder.lottieAnimView.setImageAssetDelegate(asset ->
                BitmapFactory.decodeFile(new File(imagesPath, asset.getFileName()).getPath()));
        mBuilder.lottieAnimView.setComposition(result.getValue());
        mBuilder.lottieAnimView.setSpeed(mBuilder.lottieAnimSpeed);
        mBuilder.lottieAnimView.setRepeatCount(mBuilder.lottieRepeatCount);
        // The cover is hidden only after the composition is set, so any failure above leaves it
        // visible.
        if (mBuilder.lottieCoverView != null) {
            mBuilder.lottieCoverView.setVisibility(View.GONE);
        }
        mBuilder.lottieAnimView.setVisibility(View.VISIBLE);
        mBuilder.lottieAnimView.playAnimation();
    }
}
