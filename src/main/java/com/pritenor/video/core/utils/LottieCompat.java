package com.pritenor.video.core.utils;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.reflect.Method;

/**
 * LottieAnimationView.cancelLoaderTask, which the Lottie served here (2.7.0) keeps private:
 * stops a pending animation load so its callbacks don't reach a detached view.
 */
public class LottieCompat {
    public static void cancelLoaderTask(LottieAnimationView view) {
        try {
            Method method = LottieAnimationView.class.getDeclaredMethod("cancelLoaderTask");
            method.setAccessible(true);
            method.invoke(view);
        } catch (ReflectiveOperationException e) {
            // nothing pending to cancel
        }
    }
}
