/*
 * A pull-to-refresh loading view that shows either an image or, when no image is available, a
 * progress bar in its place. The image can be a frame animation, a drawable passed in, or a
 * picture loaded from a URL through ImgUtils with Glide listeners. mAnimationDrawable links the
 * setters to the state hooks: release-to-refresh and refreshing start it, while pull-to-refresh
 * and reset stop it. When the shown drawable is not animated the field is null, so those hooks do
 * nothing. On detach, the image view is handed to AppUtils.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class AnimLoadingLayout extends LoadingLayout {

	private static final String TAG = "AnimLoadingLayout";
	private ImageView vImg;
    private ProgressBar vProgress;
	/**
	 * Null whenever vImg's current drawable is not an AnimationDrawable; every state hook checks
	 * for null before starting or stopping it.
	 */
	private AnimationDrawable mAnimationDrawable;

	public AnimLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
			TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		// Both lookups run after super, so they depend on the base constructor having already
		// built the view hierarchy.
		vImg = (ImageView) findViewById(R.id.v_anim);
        vProgress = (ProgressBar)findViewById(R.id.v_progress);

		// Precondition: v_anim's initial drawable must be an AnimationDrawable or null, since any
		// other type makes this cast throw ClassCastException.
		mAnimationDrawable = (AnimationDrawable) vImg.getDrawable();

	}

    /**
     * Pull distance has no visual effect here; only discrete state changes drive the animation.
     */
    @Override
    protected void onPullImpl(float scaleOfLayout) {

    }

    @Override
    public void onLoadingDrawableSet(Drawable drawable) {
        // A null drawable, or a missing image view, falls through to the else branch, which hides
        // the image and shows the progress bar.
        if(vImg != null && drawable != null){
            if(vProgress != null){
                vProgress.setVisibility(View.GONE);
            }
            vImg.setVisibility(View.VISIBLE);
            // Drops any view Animation still attached to vImg so that only the new drawable is
            // displayed.
            vImg.clearAnimation();
            vImg.setImageDrawable(drawable);
            Drawable current = vImg.getDrawable();
            // The drawable is read back from the view rather than taken from the argument, and a
            // non-animated image clears the field so later start and stop calls become no-ops.
            mAnimationDrawable = current instanceof AnimationDrawable ? (AnimationDrawable) current : null;
        }else {
            if(vImg != null){
                vImg.setVisibility(View.INVISIBLE);
            }
            if(vProgress != null){
                vProgress.setVisibility(View.VISIBLE);
            }
        }
    }
   @Override
    protected void onLoadingUrlSet(String url){
       if(vImg != null && !TxtUtils.isEmpty(url)){
           // The extension test ignores case, so "a/Pic.GIF" counts as GIF while "a/pic.gif?x=1"
           // does not, because of the query string.
           boolean isGIF = url.toLowerCase().endsWith(".gif");
           if(isGIF){
               // Exactly one listener is passed: the GIF listener for GIFs and the plain listener
               // otherwise, with null in the other slot.
               ImgUtils.load(vImg, url, isGIF, null, eGifListener);
           }else {
               ImgUtils.load(vImg, url, isGIF, eListener, null);
           }
       }else {
           if(vImg != null){
               vImg.setVisibility(View.INVISIBLE);
           }
           if(vProgress != null){
               vProgress.setVisibility(View.VISIBLE);
           }
       }
   }

    @Override
    protected void refreshingImpl() {
        if (mAnimationDrawable != null){
			mAnimationDrawable.start();
		}
    }

    @Override
    protected void resetImpl() {
		if (mAnimationDrawable != null){
			mAnimationDrawable.stop();
		}
    }

    /**
     * Pull and reset stop the animation; release and refreshing start it. Calling stop on a
     * stopped AnimationDrawable has no effect.
     */
    @Override
    protected void pullToRefreshImpl() {
		if (mAnimationDrawable != null){
			mAnimationDrawable.stop();
		}
    }

    @Override
    protected void releaseToRefreshImpl() {
		if (mAnimationDrawable != null){
			mAnimationDrawable.start();
		}
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }

    /**
     * On failure the image is hidden and the progress bar shown; on success the reverse happens.
     * Returning false lets Glide go on and deliver the result or error to the target.
     */
    private RequestListener<Drawable> eListener = new RequestListener<Drawable>(){
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            LogUtils.d(TAG, "onException", "model=" + model + "  isFirstResource=" + isFirstResource);
            LogUtils.catchException(TAG, e);
            if(vImg != null){
                vImg.setVisibility(View.INVISIBLE);
            }
            if(vProgress != null){
                vProgress.setVisibility(View.VISIBLE);
            }
            return false;
        }
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if(vImg != null){
                vImg.setVisibility(View.VISIBLE);
                vImg.clearAnimation();
            }
            if(vProgress != null){
                vProgress.setVisibility(View.GONE);
            }
            return false;
        }
    };
    /**
     * Its behaviour is identical to eListener, but it is the one passed for GIF URLs.
     */
    private RequestListener<Drawable> eGifListener = new RequestListener<Drawable>(){
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            LogUtils.d(TAG, "onException", "model=" + model + "  isFirstResource=" + isFirstResource);
            LogUtils.catchException(TAG, e);
            if(vImg != null){
                vImg.setVisibility(View.INVISIBLE);
            }
            if(vProgress != null){
                vProgress.setVisibility(View.VISIBLE);
            }
            return false;
        }
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if(vImg != null){
                vImg.setVisibility(View.VISIBLE);
                vImg.clearAnimation();
            }
            if(vProgress != null){
                vProgress.setVisibility(View.GONE);
            }
            return false;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // super runs first, and then the image view is passed to AppUtils.onDestoryViewWithImage.
        AppUtils.onDestoryViewWithImage(vImg);
    }
}
