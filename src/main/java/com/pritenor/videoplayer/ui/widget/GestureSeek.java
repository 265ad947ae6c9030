/*
 * Seek overlay that shows the target position in three ways: a "current / total" time label with
 * the total part dimmed, a progress bar, and in full-controller mode a thumbnail of the frame near
 * the target. create and createPortrait add it to a FrameLayout with the landscape or portrait
 * layout. setPercent is the entry point and ends in showPreView. When PreviewBitmapManager's
 * bitmaps are ready, the label shrinks and the thumbnail replaces the bar. A thumbnail that is
 * entirely black or white is swapped for a loading animation. gone fades the overlay out with a
 * seek-specific duration.
 */
package com.pritenor.videoplayer.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.framework.ext.SpanText;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.common.PreviewBitmapManager;
import com.pritenor.videoplayer.common.UIConfig;
import com.pritenor.videoplayer.ui.controller.AnimatorFactory;

import java.util.List;

public class GestureSeek extends GestureView {

    private ProgressBar vProgressBar;
    private TextView vVideoProgress;
    private UIImageView vPlayPreview;
    private UIImageView vPreviewLoading;
    private RelativeLayout vPreviewLoadingBg;
    /**
     * showPreView shows thumbnails only after this is set through setFullController; it starts
     * false.
     */
    private boolean isFullController;

    public GestureSeek(Context context, boolean isPortrait) {
        super(context, isPortrait);
    }

    public void setFullController(boolean fullController) {
        isFullController = fullController;
    }

    public static GestureSeek create(FrameLayout frameLayout) {
        GestureSeek gestureSeek = new GestureSeek(frameLayout.getContext(), false);
        frameLayout.addView(gestureSeek);
        return gestureSeek;
    }

    public static GestureSeek createPortrait(FrameLayout frameLayout) {
        GestureSeek gestureSeek = new GestureSeek(frameLayout.getContext(), true);
        frameLayout.addView(gestureSeek);
        return gestureSeek;
    }

    @Override
    protected void initFindViews() {
        super.initFindViews();
        // Both layouts are searched for the same ids. The bar and label are null-checked in
        // setPercent, the preview views are not.
        vProgressBar = (ProgressBar) findViewById(R.id.pb_gesture_progress);
        vVideoProgress = (TextView) findViewById(R.id.tv_gesture_progress);
        vPlayPreview = (UIImageView) findViewById(R.id.iv_play_preview);
        vPreviewLoading = (UIImageView) findViewById(R.id.iv_preview_loading);
        vPreviewLoadingBg = (RelativeLayout) findViewById(R.id.rl_preview_loading_bg);
        // The overlay's background is set in code, replacing any background from the layout.
        setBackgroundColor(getContext().getResources().getColor(R.color.black_60_transparent));
    }


    @Override
    protected int inflateViewId() {
        if (mIsPortrait) {
            return R.layout.vp_player_gesture_video_progress_por;
        }
        return R.layout.vp_player_gesture_video_progress;
    }

    @Override
    public void release() {
        super.release();
        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) {
        }
    }

    @Override
    public void setPercent(int percent, int total) {
        super.setPercent(percent, total);
        if (isNotNull(vProgressBar)) {
            vProgressBar.setMax(total);
            vProgressBar.setProgress(percent);
        }
        if (isNotNull(vVideoProgress)) {
            // Both times are formatted from position values, and an empty result falls back to
            // 00:00 on either side.
            String currentVideoProgress = FormatUtils.formatPlayTime(percent);
            if (TextUtils.isEmpty(currentVideoProgress)) {
                currentVideoProgress = "00:00";
            }
            String totalProgress = FormatUtils.formatPlayTime(total);
            if (TextUtils.isEmpty(totalProgress)) {
                totalProgress = "00:00";
            }
            String content = currentVideoProgress + " / " + totalProgress;
            SpanText spanText = new SpanText(content);
            // The colored span starts right after the current-time text. For "01:05 / 10:00" it
            // starts at index 5 and is given 8, the rest of the string.
            spanText.setColor(currentVideoProgress.length(),
                    content.length() - currentVideoProgress.length(),
                    getResources().getColor(R.color.white_60_transparent),
                    null);
            vVideoProgress.setText(spanText);
        }

        showPreView(percent, total);
    }

    private void showPreView(int percent, int total) {
        // Outside full-controller mode only the thumbnail is hidden, and the label size and bar
        // are left as they were.
        if (isNotNull(vPlayPreview) && isFullController) {
            // Once the bitmaps are prepared, the view switches to a smaller label, a hidden bar
            // and a visible thumbnail. Before that, the larger label and the bar are restored.
            if (PreviewBitmapManager.getInstance().isPrepared()) {
                vVideoProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_20));
                vProgressBar.setVisibility(View.GONE);
                vPlayPreview.setVisibility(View.VISIBLE);
                // With no duration or no bitmaps, the thumbnail is made visible but keeps its
                // previous image.
                if (total > 0) {
                    List<Bitmap> bitmapList = PreviewBitmapManager.getInstance().getBitmaps();
                    if (bitmapList == null || bitmapList.isEmpty()) {
                        return;
                    }
                    // 每张预览图对应10秒
                    int index = percent / 10000;
                    if (index >= 0 && index <= bitmapList.size() - 1) {
                        Bitmap bitmap = bitmapList.get(index);
                        // An all-black or all-white frame is not shown; the loading GIF plays in
                        // the loading area instead. clearOnDetach clears that Glide request when
                        // the view is detached.
                        if (isBlackBitmap(bitmap)) {
                            vPreviewLoadingBg.setVisibility(VISIBLE);
                            vPlayPreview.setVisibility(GONE);
                            Glide.with(getContext())
                                    .load(R.drawable.video_loading_gif)
                                    .into(vPreviewLoading)
                                    .clearOnDetach();
                        } else {
                            vPreviewLoadingBg.setVisibility(GONE);
                            vPlayPreview.setVisibility(VISIBLE);
                            vPlayPreview.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                    }
                }
            } else {
                vVideoProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_34));
                vProgressBar.setVisibility(View.VISIBLE);
                vPlayPreview.setVisibility(View.GONE);
            }
        } else {
            vPlayPreview.setVisibility(View.GONE);
        }
    }

    private boolean isBlackBitmap(Bitmap bitmap) {
        boolean result = false;
        // Reads every pixel into one array of width × height ints. Returns true only if each pixel
        // is pure black or pure white.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pixel : pixels) {
            int R = (pixel & 0xff0000) >> 16;
            int G = (pixel & 0x00ff00) >> 8;
            int B = (pixel & 0x0000ff);
            // Rebuilding the color with Color.rgb forces full alpha, so transparency is ignored
            // and a fully transparent black pixel counts as black.
            int rgb = Color.rgb(R, G, B);
            result = rgb == 0xffffffff || rgb == 0xff000000;
            // 只要有一个像素不是纯黑或纯白，就不是空白图
            if (!result) {
                break;
            }
        }
        return result;
    }


    @Override
    public void gone() {
        // Fades out only while shown, then clears the flag so later calls do nothing.
        if (mIsShowing) {
            GestureSeek.this.animateOut();
            mIsShowing = false;
        }
    }

    @Override
    public void animateOut() {
        // Ending any running animator first keeps two animations from driving the alpha at once.
        // The new fade then replaces it in mAnimator.
        if (mAnimator != null) {
            mAnimator.end();
        }
        mAnimator = AnimatorFactory.animateAlphaOut(GestureSeek.this, UIConfig.ANIMATE_ALPHA_SEEK_DURATION);
    }

}
