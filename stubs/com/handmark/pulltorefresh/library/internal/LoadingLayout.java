// Small replacement for the handmark PullToRefresh library (not served): the header/footer shown
// while pulling. It holds an image (the frame animation) and a progress bar, with the ids "v_anim"
// and "v_progress" that the app's AnimLoadingLayout looks up; subclasses react to the pull states.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class LoadingLayout extends FrameLayout {

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
                         TypedArray attrs) {
        // mode, scrollDirection and attrs are ignored. The library inflates a vertical or
        // horizontal layout with text labels and styles it from attrs, while this stub builds only
        // the image and the progress bar.
        super(context);
        ImageView image = new ImageView(context);
        image.setId(idOf(context, "v_anim"));
        image.setImageResource(getDefaultDrawableResId());
        ProgressBar progress = new ProgressBar(context);
        progress.setId(idOf(context, "v_progress"));
        progress.setVisibility(View.GONE);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private static int idOf(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        refreshingImpl();
    }

    public final void reset() {
        resetImpl();
    }

    public final void setLoadingDrawable(Drawable drawable) {
        onLoadingDrawableSet(drawable);
    }

    public final void setLoadingUrl(String url) {
        onLoadingUrlSet(url);
    }

    protected abstract int getDefaultDrawableResId();

    public abstract void onLoadingDrawableSet(Drawable drawable);

    protected abstract void onLoadingUrlSet(String url);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
