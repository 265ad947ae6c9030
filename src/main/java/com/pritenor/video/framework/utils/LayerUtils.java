/*
 * Shows overlay windows through WindowManager one at a time, from a queue kept per Context.
 * addLayer queues Layer objects in a LayerList keyed by the context's hashCode. show(Context)
 * makes that list active and showNext polls it. show(Layer) removes the current window and either
 * adds the new one at once or posts ACTION_DELAY; it then posts ACTION_NEXT to advance after the
 * delay plus the duration. A layer with an exit animation runs it first and advances from
 * onAnimationEnd. The active list, the showing layer and pending handler messages are shared
 * state, so dismiss cancels messages before hiding.
 */
package com.pritenor.video.framework.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 画层显示类
 */
public class LayerUtils {

    /**
     * Created on the first getInstance call; the null check is not synchronized.
     */
    private static LayerUtils mInstance;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    /**
     * Queues keyed by Context.hashCode(), so two contexts with equal hash codes share one queue.
     */
    private SparseArray<LayerList> mArray;
    /**
     * List currently being shown; when null, showNext has nothing to poll and returns false.
     */
    private LayerList<Layer> mLayerListEntity;
    /**
     * Layer whose view is currently added to the window manager; hide() removes it and resets this
     * to null.
     */
    private Layer mShowEntity;
    private List<ILayerShowEndListener> mShowEndListenerList;

    LayerUtils() {
        mWindowManager = (WindowManager) FrameworkConfig.getInstance().getAppContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = getWindowLayoutParams();
        mArray = new SparseArray<>();
        mShowEndListenerList = new ArrayList<>();
    }

    public static LayerUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LayerUtils();
        }
        return mInstance;
    }

    public static WindowManager.LayoutParams getWindowLayoutParams() {
        return getWindowLayoutParams(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static WindowManager.LayoutParams getWindowLayoutParams(int gravity, int size) {
        return getWindowLayoutParams(gravity, size, 0, 0);
    }

    public static WindowManager.LayoutParams getWindowLayoutParams(int gravity, int size, int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Uses TYPE_APPLICATION_OVERLAY when SDKUtils.equalAPI_26_OREO() is true,
        // TYPE_SYSTEM_ALERT otherwise.
        if (SDKUtils.equalAPI_26_OREO()) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the layer.
        params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = gravity;
        // The same size is used for width and height; the default overload gives WRAP_CONTENT for
        // both.
        params.width = size;
        params.height = size;
        params.windowAnimations = R.style.ui_layer;

        params.x = x;
        params.y = y;

        return params;
    }

    public void addLayerList(Context context, IOnLayerShowListener listener, List<Layer> layerList) {
        if (layerList == null) {
            return;
        }
        int size = layerList.size();

        for (int i = 0; i < size; i++) {
            addLayer(context, listener, layerList.get(i));
        }
    }

    public boolean addLayer(Context context, IOnLayerShowListener listener, Layer layer) {
        if (context == null || layer == null) {
            return false;
        }
        // Only the hash code is stored as the key; the Context itself is not kept.
        final int key = context.hashCode();
        LayerList list = mArray.get(key);
        if (list == null) {
            list = new LayerList();
        }

        // Each add replaces the list's listener, so the last listener given for a context is the
        // one notified.
        list.setListener(listener);
        LinkedBlockingQueue<Layer> queue = list.getQueue();
        queue.offer(layer);

        mArray.put(key, list);
        LogUtils.d(this, "addLayer", "key=" + key + "  list=" + list);
        return true;
    }

    public void show(Context context) {
        if (context == null) {
            return;
        }
        final int key = context.hashCode();
        mLayerListEntity = mArray.get(key);
        // showNext returns false only when no exit animation started and no list is active; an
        // empty queue still returns true, so the active list stays set.
        if (!showNext()) {
            mLayerListEntity = null;
        }
    }

    public boolean showNext() {
        // When the current layer's exit animation starts here, the next layer is shown later from
        // onAnimationEnd.
        if (!hideAnim()) {
            if (mLayerListEntity == null) {
                return false;
            }
            // poll returns null on an empty queue, and show(null) then hides the current layer and
            // notifies the end listeners.
            show(mLayerListEntity.getQueue().poll());
        }

        return true;
    }

    private boolean hideAnim() {
        // Skips when there is no layer, no animation, or the animation is already running, so a
        // second showNext during the animation advances at once.
        if (mShowEntity == null || mShowEntity.getAnim() == null || mShowEntity.getAnim().isRunning()) {
            return false;
        }
        mShowEntity.getAnim().addListener(eAnim);
        mShowEntity.getAnim().start();
        // Cleared so the next showNext for this layer takes the plain path instead of starting the
        // animation again.
        mShowEntity.setAnim(null);
        return true;
    }

    private Animator.AnimatorListener eAnim = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            LogUtils.d(this, "AnimatorListener", "onAnimationStart");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            LogUtils.d(this, "AnimatorListener", "onAnimationRepeat");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            LogUtils.d(this, "AnimatorListener", "onAnimationEnd");

            // hideAnim now finds no animation, so this call polls the next layer; a cancelled
            // animation does not advance.
            showNext();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            LogUtils.d(this, "AnimatorListener", "onAnimationCancel");
        }
    };

    public boolean show(Layer entity) {
        hide();
        if (entity != null && entity.getView() != null) {
            // Drops the previous layer's pending messages so its timers cannot show or advance
            // over this one.
            mHandler.removeMessages(ACTION_DELAY);
            mHandler.removeMessages(ACTION_NEXT);
            if (entity.getDelay() > 0) {
                Message msg = Message.obtain();
                msg.what = ACTION_DELAY;
                msg.obj = entity;
                // Delay is in seconds and converted to milliseconds here.
                mHandler.sendMessageDelayed(msg, entity.getDelay() * 1000);
            } else {
                showNow(entity);
            }

            if (entity.getDuration() > 0) {
                Message msg = Message.obtain();
                msg.what = ACTION_NEXT;
                // Counts from now, e.g. delay 2 and duration 5 post ACTION_NEXT at 7000 ms, five
                // seconds after the layer appears; duration 0 schedules no advance.
                mHandler.sendMessageDelayed(msg, entity.getDelay() * 1000 + entity.getDuration() * 1000);
            }
            return true;
        } else {
            notifyLayerShowEndListener();
            return false;
        }

    }

    private synchronized void showNow(Layer entity) {
        // A delayed show reaches here later, possibly after another layer appeared, so that one is
        // removed first.
        hide();
        LogUtils.d(this, "showNow", "isAppForeground=" + AppUtils.isAppForeground(FrameworkConfig.getInstance().getAppContext()));
        // When the app is not in the foreground the layer is dropped, not requeued, and
        // mShowEntity stays null.
        if (entity != null && entity.getView() != null && AppUtils.isAppForeground(FrameworkConfig.getInstance().getAppContext())) {
            mShowEntity = entity;
            // 适配刘海屏
            if (Build.VERSION.SDK_INT >= 28) {
                // For Android API 28 and above, asks to display the window in the display cutout area.
                mShowEntity.getParams().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else if (Build.VERSION.SDK_INT >= 26) {
                // For Android API 26 to 27, lay the window out full screen.
                mShowEntity.getParams().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // These flags change the layer's own LayoutParams, so they remain if the same
                // Layer is shown again.
                mShowEntity.getParams().flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                mShowEntity.getParams().flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }

            try {
                // mShowEntity is set before this call, so if addView throws, the error is logged
                // and the next hide() still tries to remove this view.
                mWindowManager.addView(mShowEntity.getView(), mShowEntity.getParams());
                LogUtils.d(this, "showNow", "addView=" + mShowEntity.getView());
                // The listener may be null once its weak reference has been cleared.
                IOnLayerShowListener listener = mLayerListEntity != null ? mLayerListEntity.getListener() : null;
                if (mLayerListEntity != null && listener != null) {
                    listener.onLayerShow(mShowEntity);
                }
            } catch (Exception e) {
                LogUtils.catchException(this, e);
            }
        }
    }

    /**
     * Runs the delayed show and advance steps; any other what value, such as ACTION_HIDE, hides
     * the current layer and reports the message as unhandled.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_DELAY:
                    showNow((Layer) msg.obj);
                    return true;
                case ACTION_NEXT:
                    showNext();
                    return true;
                default:
                    hide();
                    return false;
            }
        }
    });

    private static final int ACTION_HIDE = 0;
    private static final int ACTION_DELAY = 1;
    private static final int ACTION_NEXT = 2;

    private synchronized void hide() {
        if (mShowEntity == null) {
            return;
        }
        try {
            // Errors from removeView are logged, and mShowEntity is cleared either way.
            mWindowManager.removeView(mShowEntity.getView());
            LogUtils.d(this, "hide", "removeView=" + mShowEntity.getView());
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
        mShowEntity = null;
    }

    protected void dismiss(LayerList<Layer> entity) {
        // Acts only on the active list and keeps its remaining queue, so showing the same context
        // again resumes from the next layer.
        if (mLayerListEntity != null && mLayerListEntity == entity) {
            mHandler.removeMessages(ACTION_DELAY);
            mHandler.removeMessages(ACTION_NEXT);
            hide();
            mLayerListEntity = null;
        }
    }

    public boolean dismiss(Context context) {
        if (context == null) {
            return false;
        }
        int key = context.hashCode();
        LogUtils.d(this, "dismiss", "key=" + key);
        // A context with no list passes null, which dismiss(LayerList) ignores.
        dismiss(mArray.get(key));
        return true;
    }

    public boolean clear(Context context) {
        // The queue is removed only when the context is non-null; the result is true in every
        // case.
        if (dismiss(context)) {
            mArray.remove(context.hashCode());
        }
        return true;
    }

    public boolean clearAll() {
        if (mArray != null) {
            int size = mArray.size();
            for (int i = 0; i < size; i++) {
                // Only the active list causes a hide here; the hide() after the loop removes any
                // layer still showing, such as one passed straight to show(Layer).
                dismiss(mArray.valueAt(i));
            }
            hide();
            mArray.clear();
        }
        // End listeners are dropped as well, so they must be registered again after clearAll.
        mShowEndListenerList.clear();
        return true;
    }

    public static int getLayerMarginRightPx(int marginRight) {
        // Scales a margin meant for a 1080-pixel width, e.g. 30 on a 720-pixel screen gives
        // 720*30/1080 = 20; integer division truncates.
        return DeviceUtils.getInstance().getScreenWidthPixels() * marginRight / 1080;
    }

    public static int getLayerMarginTopPx(int marginTop) {
        // Same scaling against a 1920-pixel height, e.g. 60 on a 1280-pixel screen gives 40.
        return DeviceUtils.getInstance().getScreenHeightPixels() * marginTop / 1920;
    }

    public static class LayerList<T> {
        private LinkedBlockingQueue<Layer<T>> queue;
        /**
         * Weak reference, so a listener held nowhere else can be collected and is then no longer
         * called.
         */
        private WeakReference<IOnLayerShowListener<T>> listener;

        public LayerList() {
            queue = new LinkedBlockingQueue<Layer<T>>();
        }

        public IOnLayerShowListener<T> getListener() {
            if (listener == null) {
                return null;
            }
            return listener.get();
        }

        public void setListener(IOnLayerShowListener<T> listener) {
            this.listener = new WeakReference<>(listener);
        }

        public LinkedBlockingQueue<Layer<T>> getQueue() {
            return queue;
        }
    }

    public static class Layer<T> {
        private View view;
        private WindowManager.LayoutParams params;
        /**
         * Seconds before the view is added; 0 or less shows it at once.
         */
        private int delay;
        /**
         * Seconds before the queue advances; 0 or less means no automatic advance.
         */
        private int duration;
        private T obj;
        /**
         * Exit animation started by hideAnim before the next layer shows; it runs at most once and
         * is then cleared.
         */
        private AnimatorSet anim;

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public WindowManager.LayoutParams getParams() {
            return params;
        }

        public void setParams(WindowManager.LayoutParams params) {
            this.params = params;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public T getObj() {
            return obj;
        }

        public void setObj(T obj) {
            this.obj = obj;
        }

        public AnimatorSet getAnim() {
            return anim;
        }

        public void setAnim(AnimatorSet animSet) {
            this.anim = animSet;
        }
    }

    public interface IOnLayerShowListener<T> {
        void onLayerShow(Layer<T> layer);
    }

    public void addLayerShowEndListener(ILayerShowEndListener showEndListener) {
        if (showEndListener == null) return;
        // If nothing is showing, the listener fires at once and is still registered, so it fires
        // again at later queue ends.
        if (mShowEntity == null) {
            showEndListener.onLayerShowEnd();
        }
        mShowEndListenerList.add(showEndListener);
    }

    public void removeLayerShowEndListener(ILayerShowEndListener showEndListener) {
        if (showEndListener == null) return;
        mShowEndListenerList.remove(showEndListener);
    }

    private void notifyLayerShowEndListener() {
        if (EntityUtils.isEmpty(mShowEndListenerList)) return;
        // Iterates over a copy so callbacks can add or remove listeners without disturbing the
        // loop.
        List<ILayerShowEndListener> notifyList = new ArrayList<>();
        notifyList.addAll(mShowEndListenerList);
        for (ILayerShowEndListener listener : notifyList) {
            listener.onLayerShowEnd();
        }
    }

    public interface ILayerShowEndListener {
        void onLayerShowEnd();
    }
}
