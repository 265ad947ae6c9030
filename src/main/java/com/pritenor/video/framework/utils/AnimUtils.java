/*
 * Animates Android views in three ways: XML view animations that also switch visibility, property
 * animators that fade, slide and scale, and a Lottie animation loaded from files on storage. Most
 * public animator methods build an ObjectAnimator and pass it to the private animatorShow or
 * animatorHide. Those attach either the caller's listener or a default visibility listener, then
 * hand off to animator(), which clamps delay and duration and starts it. The AnimatorSet builders
 * finish through animatorSet() instead. The get* methods return animators without starting them,
 * so the caller decides when to run them.
 */
package com.pritenor.video.framework.utils;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 动画辅助类
 */

public class AnimUtils {
    /**
     * Fallback length in milliseconds, used by animator() and animatorSet() whenever the requested
     * duration is zero or negative.
     */
    private static final long ANIMATE_DURATION = 300L;


    /**
     * Plays the anim_hide resource on the view after startOffset milliseconds. With a null
     * listener, the view is made GONE as soon as the animation starts. With a caller listener,
     * that default is skipped, so the caller must set visibility itself.
     */
    public static void animHide(Context context, final View view, long startOffset, Interpolator interpolator, AnimationListener listener) {
        // A null context returns before anything happens, because loading the resource needs a
        // context; the view is left untouched.
        if (context == null) return;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_hide);
        anim.setStartOffset(startOffset);
        if (interpolator != null) anim.setInterpolator(interpolator);
        // The default listener and a caller's listener are exclusive, because setAnimationListener
        // keeps only one listener.
        if (listener == null) {
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility changes at the start of the animation, not at its end, so the
                    // view's state is already final while the animation plays.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            anim.setAnimationListener(listener);
        }
        // Clearing first cancels any view animation still running on this view, so the new one
        // replaces it instead of being combined with a stale transformation.
        view.clearAnimation();
        view.startAnimation(anim);
    }

    /**
     * Mirror of animHide using the anim_show resource. With no listener, the view becomes VISIBLE
     * when the animation starts, so it is shown for the whole run.
     */
    public static void animShow(Context context, final View view, long startOffset, Interpolator interpolator, AnimationListener listener) {
        if (context == null) return;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_show);
        anim.setStartOffset(startOffset);
        if (interpolator != null) anim.setInterpolator(interpolator);
        if (listener == null) {
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            anim.setAnimationListener(listener);
        }
        view.clearAnimation();
        view.startAnimation(anim);
    }

    /**
     * Plays anim_top_out with the same listener rules as animHide. The default listener hides the
     * view at the start.
     */
    public static void animTopOut(Context context, final View view, long startOffset, Interpolator interpolator, AnimationListener listener) {
        if (context == null) return;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_top_out);
        anim.setStartOffset(startOffset);
        // fillAfter keeps the last frame's transformation applied after the animation ends,
        // instead of snapping the view back to its laid-out position.
        anim.setFillAfter(true);
        if (interpolator != null) anim.setInterpolator(interpolator);
        if (listener == null) {
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            anim.setAnimationListener(listener);
        }
        view.clearAnimation();
        view.startAnimation(anim);
    }

    /**
     * Plays anim_top_in. By default the view is made VISIBLE at the start, matching animShow.
     */
    public static void animTopIn(Context context, final View view, long startOffset, Interpolator interpolator, AnimationListener listener) {
        if (context == null) return;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_top_in);
        anim.setStartOffset(startOffset);
        // fillBefore applies the first frame's transformation before the animation begins, so the
        // view sits at its starting pose while startOffset runs.
        anim.setFillBefore(true);
        if (interpolator != null) anim.setInterpolator(interpolator);
        if (listener == null) {
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            anim.setAnimationListener(listener);
        }
        view.clearAnimation();
        view.startAnimation(anim);
    }

    /**
     * Same flow as animTopOut with the anim_bottom_out resource: fillAfter holds the end pose, and
     * the default listener sets GONE at the start.
     */
    public static void animBottomOut(Context context, final View view, long startOffset, Interpolator interpolator, AnimationListener listener) {
        if (context == null) return;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_out);
        anim.setStartOffset(startOffset);
        anim.setFillAfter(true);
        if (interpolator != null) anim.setInterpolator(interpolator);
        if (listener == null) {
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            anim.setAnimationListener(listener);
        }
        view.clearAnimation();
        view.startAnimation(anim);
    }

    /**
     * Same flow as animTopIn with the anim_bottom_in resource: fillBefore holds the start pose
     * during the offset, and the default listener sets VISIBLE.
     */
    public static void animBottomIn(Context context, final View view, long startOffset, Interpolator interpolator, AnimationListener listener) {
        if (context == null) return;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_in);
        anim.setStartOffset(startOffset);
        anim.setFillBefore(true);
        if (interpolator != null) anim.setInterpolator(interpolator);
        if (listener == null) {
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            anim.setAnimationListener(listener);
        }
        view.clearAnimation();
        view.startAnimation(anim);
    }

    /**
     * Drives the view's shared ViewPropertyAnimator toward scale and translation values over a
     * fixed 3000 ms, ignoring ANIMATE_DURATION. x and y are absolute translation targets in
     * pixels, not offsets from the current translation. The animator starts on its own on the next
     * frame. Because view.animate() is shared per view, the listener set here replaces any earlier
     * one, and a null listener clears it.
     */
    public static ViewPropertyAnimator getAnimScaleTranslate(View view, int x, int y, float scale, AnimatorListener listener) {
        return view.animate()
                .setDuration(3000)
                .scaleX(scale)
                .scaleY(scale)
                .translationX(x)
                .translationY(y)
                .setListener(listener);
    }


    /**
     * Animates View.X, the absolute left position including translation, from its current value to
     * toX. The result is not started.
     */
    public static ObjectAnimator getAnimatorToX(View target, int toX) {
        return ObjectAnimator.ofFloat(target, View.X, toX);
    }

    public static ObjectAnimator getAnimatorToY(View target, int toY) {
        return ObjectAnimator.ofFloat(target, View.Y, toY);
    }

    /**
     * Only the end scale is given, so each animator starts from the view's current scale when it
     * runs. The result is not started.
     */
    public static ObjectAnimator getAnimatorScaleX(View target, float toX) {
        return ObjectAnimator.ofFloat(target, View.SCALE_X, toX);
    }

    public static ObjectAnimator getAnimatorScaleY(View target, float toY) {
        return ObjectAnimator.ofFloat(target, View.SCALE_Y, toY);
    }

    /**
     * Groups the given animators to play at the same time. The set's duration applies to every
     * child, overriding any duration the child had. The set is returned unstarted, and the delay
     * and duration are used exactly as passed, unlike animatorSet().
     */
    public static AnimatorSet getAnimatorSet(long startDelay, long duration, TimeInterpolator interpolator, Animator... items) {
        AnimatorSet set = new AnimatorSet();
        set.setStartDelay(startDelay);
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        set.playTogether(items);
        return set;
    }

    /**
     * Fades alpha from 0 to 1 and starts right away. With a null listener, the view is made
     * VISIBLE when the fade begins.
     */
    public static void animatorShow(View target, long delay, int duration, Interpolator interpolator, AnimatorListener listener) {
        animatorShow(ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f), target, delay, duration, interpolator, listener);
    }

    /**
     * Fades alpha from 1 to 0 and returns the started animator so the caller can cancel it. A null
     * target returns null, and nothing is animated.
     */
    public static Animator animatorHide(View target, long delay, int duration, Interpolator interpolator, AnimatorListener listener) {
        if (target == null) {
            return null;
        }
        ObjectAnimator result = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
        animatorHide(result, target, delay, duration, interpolator, listener);
        return result;
    }

    /**
     * Slides in from above. Translation runs from minus the height reported by
     * ViewUtils.getViewHeight to 0. For a 120 px tall view, the view starts 120 px above its
     * laid-out position.
     */
    public static void animatorTopIn(View target, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        animatorShow(
                ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, -ViewUtils.getViewHeight(target), 0),
                target,
                delay,
                duration,
                postInterpolator,
                listener);
    }

    /**
     * Moves translationY from 0 to minus the view's height, taking it up by its own height. It
     * goes through animatorShow, so with no listener the view is made VISIBLE when the motion
     * starts. The started animator is returned.
     */
    public static Animator animatorTopOut(View target, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        ObjectAnimator result = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0, -ViewUtils.getViewHeight(target));
        animatorShow(result, target, delay, duration, postInterpolator, listener);
        return result;
    }

    /**
     * Slides in from below: translationY runs from the view's height down to 0. The started
     * animator is returned.
     */
    public static Animator animatorBottomIn(View target, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        ObjectAnimator result = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, ViewUtils.getViewHeight(target), 0);
        animatorShow(result, target, delay, duration, postInterpolator, listener);
        return result;
    }

    /**
     * Moves translationY from 0 down to the view's height, using the same show-path listener rules
     * as animatorTopOut.
     */
    public static Animator animatorBottomOut(View target, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        ObjectAnimator result = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0, ViewUtils.getViewHeight(target));
        animatorShow(result, target, delay, duration, postInterpolator, listener);
        return result;
    }

    /**
     * Horizontal counterpart of animatorTopIn. translationX runs from minus the width reported by
     * ViewUtils.getViewWidth to 0.
     */
    public static void animatorLeftIn(View target, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        animatorShow(
                ObjectAnimator.ofFloat(target, View.TRANSLATION_X, -ViewUtils.getViewWidth(target), 0),
                target,
                delay,
                duration,
                postInterpolator,
                listener);
    }

    /**
     * Moves translationX from 0 to minus the view's width. Nothing is returned, so this run cannot
     * be cancelled through this call.
     */
    public static void animatorLeftOut(View target, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        animatorShow(
                ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0, -ViewUtils.getViewWidth(target)),
                target,
                delay,
                duration,
                postInterpolator,
                listener);
    }

    /**
     * Slides in from the right: translationX runs from the view's width to 0. The started animator
     * is returned.
     */
    public static Animator animatorRightIn(View target, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        ObjectAnimator result = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, ViewUtils.getViewWidth(target), 0);
        animatorShow(result, target, delay, duration, postInterpolator, listener);
        return result;
    }

    /**
     * Moves translationX from 0 to the view's width, using the show-path listener rules.
     */
    public static Animator animatorRightOut(View target, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        ObjectAnimator result = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0, ViewUtils.getViewWidth(target));
        animatorShow(result, target, delay, duration, postInterpolator, listener);
        return result;
    }

    /**
     * Pops the view in from its bottom-right corner, with scale overshooting before settling while
     * alpha rises from 0 to 1. Returns null for a null view. Otherwise the set is started through
     * animatorSet().
     */
    public static AnimatorSet animatorSetRightBottomJumpIn(View view, long delay, long duration, Interpolator postInterpolator, AnimatorListener listener) {
        if (null == view) {
            return null;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Putting the pivot at the bottom-right corner makes scaling grow out of that corner. The
        // pivot stays set on the view after the animation ends.
        view.setPivotX(ViewUtils.getViewWidth(view));
        view.setPivotY(ViewUtils.getViewHeight(view));
        // Six keyframes split progress into five equal steps. At 300 ms that is 60 ms each before
        // interpolation: 0, 0.35, 0.7, then an overshoot to 1.03, a dip to 0.98, and a settle at
        // 1.0.
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0, 0.35f, 0.7f, 1.03f, 0.98f, 1.0f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0, 0.35f, 0.7f, 1.03f, 0.98f, 1.0f);
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1.0f);
        animatorSet.play(objectAnimatorScaleX)
                .with(objectAnimatorScaleY)
                .with(objectAnimatorAlpha);

        animatorSet(animatorSet, delay, duration, postInterpolator, listener);
        return animatorSet;
    }

    /**
     * Grows the view out of its own bottom-right corner. The pivot is the top-left corner, and the
     * translation starts at the view's width and height. For a 200x100 view, the view starts as a
     * point offset by (200,100) and expands back to its place while fading in. Returns null for a
     * null view.
     */
    public static AnimatorSet animatorSetRightBottomIn(View view, long delay, long duration, Interpolator postInterpolator, AnimatorListener listener) {
        if (null == view) {
            return null;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        view.setPivotX(0);
        view.setPivotY(0);
        ObjectAnimator objectAnimatorTranslationX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, ViewUtils.getViewWidth(view), 0);
        ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, ViewUtils.getViewHeight(view), 0);
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0, 1.0f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0, 1.0f);
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1.0f);
        animatorSet.play(objectAnimatorTranslationX)
                .with(objectAnimatorTranslationY)
                .with(objectAnimatorScaleX)
                .with(objectAnimatorScaleY)
                .with(objectAnimatorAlpha);
        animatorSet(animatorSet, delay, duration, postInterpolator, listener);
        return animatorSet;
    }

    /**
     * Reverse of animatorSetRightBottomIn. The view shrinks toward its bottom-right corner while
     * translating by its full size and fading to 0.
     */
    public static AnimatorSet animatorSetRightBottomOut(View view, long delay, long duration, Interpolator postInterpolator, AnimatorListener listener) {
        if (null == view) {
            return null;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        view.setPivotX(0);
        view.setPivotY(0);
        ObjectAnimator objectAnimatorTranslationX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, ViewUtils.getViewWidth(view));
        ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, ViewUtils.getViewHeight(view));
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0);
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0);
        animatorSet.play(objectAnimatorTranslationX)
                .with(objectAnimatorTranslationY)
                .with(objectAnimatorScaleX)
                .with(objectAnimatorScaleY)
                .with(objectAnimatorAlpha);
        animatorSet(animatorSet, delay, duration, postInterpolator, listener);
        return animatorSet;
    }

    /**
     * Shared path for the show and slide methods. The caller's listener is attached if given;
     * otherwise a listener that sets VISIBLE at start is attached. The animator is then configured
     * and started by animator().
     */
    private static void animatorShow(ObjectAnimator target, View view, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        if (target == null) {
            return;
        }
        if (listener == null) {
            target.addListener(eShowListener(view));
        } else {
            target.addListener(listener);
        }
        animator(target, delay, duration, postInterpolator);
    }

    /**
     * Like animatorShow, but the default listener sets GONE only when the animation ends.
     */
    private static void animatorHide(ObjectAnimator target, View view, long delay, int duration, Interpolator postInterpolator, AnimatorListener listener) {
        if (target == null) {
            return;
        }
        if (listener == null) {
            target.addListener(eHideListener(view));
        } else {
            target.addListener(listener);
        }
        animator(target, delay, duration, postInterpolator);
    }

    /**
     * Clamps and starts the animator. A negative delay becomes 0, and a duration of 0 or less
     * becomes ANIMATE_DURATION. For example, a delay of -50 and a duration of 0 run with no delay
     * for 300 ms. A null interpolator leaves the animator's own interpolator unchanged.
     */
    private static void animator(ObjectAnimator target, long delay, int duration, Interpolator postInterpolator) {
        if (target == null) {
            return;
        }
        target.setStartDelay(delay <= 0 ? 0 : delay);
        target.setDuration(duration <= 0 ? ANIMATE_DURATION : duration);
        if (postInterpolator != null) target.setInterpolator(postInterpolator);
        target.start();
    }

    /**
     * Same clamping as animator(), for AnimatorSet and long durations. No default visibility
     * listener is added here; the caller's listener is attached only when it is non-null.
     */
    public static void animatorSet(AnimatorSet target, long delay, long duration, Interpolator postInterpolator, AnimatorListener listener) {
        target.setStartDelay(delay <= 0 ? 0 : delay);
        target.setDuration(duration <= 0 ? ANIMATE_DURATION : duration);
        if (postInterpolator != null) target.setInterpolator(postInterpolator);
        if (listener != null) target.addListener(listener);
        target.start();
    }

    /**
     * Making the view VISIBLE on start means a fade from alpha 0 is seen from its first frame.
     */
    private static AnimatorListener eShowListener(final View view) {
        return new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
    }

    /**
     * Sets GONE only in onAnimationEnd, so the view stays laid out until the fade completes.
     * Cancelling does nothing here, which leaves the view visible at whatever alpha it had
     * reached.
     */
    private static AnimatorListener eHideListener(final View view) {
        return new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
    }

    /**
     * @param lottieAnimationView lottie的容器view
     * @param path                lottie的json文件
     * @param imagePath           lottie所需图片文件所在的文件夹
     * @param speed               动画播放速度
     */
    public static boolean showSdcardLottieEffects(LottieAnimationView lottieAnimationView, File path, File imagePath, float speed) {
        Thread.currentThread().getStackTrace();
        BufferedReader br = null;
        // Reads the Lottie JSON from path, makes image assets load from the imagePath folder, and
        // schedules the composition to load asynchronously. Returns true once loading is
        // scheduled, and false if reading, parsing or setup throws.
        try {
            br = new BufferedReader(new FileReader(path));
            StringBuilder sb = new StringBuilder();
            String sTemp;
            // readLine drops line breaks, so the lines are joined without them. This is harmless
            // for JSON, where whitespace between tokens carries no meaning.
            while ((sTemp = br.readLine()) != null) {
                sb.append(sTemp);
            }
            LogUtils.d("ZYTEST", "read jsonObject start: " + sb.toString());
            // Parsing here makes a malformed file fail with a JSONException inside this try, so
            // the method returns false before any view state changes.
            JSONObject jsonObject = new JSONObject(sb.toString());
            LogUtils.d("ZYTEST", "read jsonObject end");
            // If imagePath is null this throws and ends in the catch, returning false. The
            // absolute path is captured once for the delegate below.
            final String imagePathStr = imagePath.getAbsolutePath();
            // Lottie calls this delegate for each image asset. The bitmap is decoded from
            // imagePath joined with the asset's file name, and the stream is closed in finally on
            // every path.
            lottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset asset) {

                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(imagePathStr + File.separator + asset.getFileName());
                        Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);

                        // decodeStream returns null for data it cannot decode. A 1x1 ALPHA_8
                        // bitmap is returned instead, so Lottie always receives a bitmap.
                        if (bitmap == null) {
                            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                        }
                        return bitmap;
                    } catch (Exception e) {
                        LogUtils.d("ZYTEST", "imageAssetDelegate exception: " + e.getMessage());
                        e.printStackTrace();

                        // A missing or unreadable image file also yields the 1x1 placeholder, so
                        // the animation plays without that image rather than failing.
                        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                        return bitmap;
                    } finally {
                        try {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            });

            // The JSON text is passed as both the content and the cache key, so loading identical
            // content again can be served from Lottie's composition cache. The listener runs
            // later, after this method has already returned true.
            LottieCompositionFactory.fromJsonString(jsonObject.toString(), jsonObject.toString()).addListener(result -> {
                // A null result is logged, and the view is left as it was.
                if (result == null) {
                    LogUtils.d("ZYTEST", "lottie result == null");
                    return;
                }
                // Resetting progress and cancelling any running playback before swapping in the
                // new composition makes playback start from the beginning.
                lottieAnimationView.setProgress(0.0f);
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setComposition(result);
                //设置动画播放速度
                lottieAnimationView.setSpeed(speed);
                // The R.id.show_view tag gates playback. Only a Boolean false hides the view
                // without playing. A missing tag or true plays the animation and makes the view
                // VISIBLE.
                Object tag = lottieAnimationView.getTag(R.id.show_view);
                if (tag != null && !((boolean) tag)) {
                    LogUtils.d("ZYTEST", "do not show animation view gone");
                    lottieAnimationView.setVisibility(View.GONE);
                } else {
                    LogUtils.d("ZYTEST", "show animation view visible");
                    lottieAnimationView.playAnimation();
                    lottieAnimationView.setVisibility(View.VISIBLE);
                }
            });
            // Success here only means the read, parse and load request went through; whether
            // anything is shown is decided later in the listener.
            return true;
        } catch (Exception e) {
            // Any failure from reading, parsing or setup is logged, and control falls through to
            // return false after the reader is closed.
            LogUtils.d("ZYTEST", "showSdcardLottieEffects Exception " + e.getMessage());
        } finally {
            // The reader is closed on both the success and failure paths. A close failure is only
            // printed, so the method's result is unaffected.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the try block threw.
        return false;
    }
}
