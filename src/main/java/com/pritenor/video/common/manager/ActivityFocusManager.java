/*
 * Keeps process-wide track of the Activity that holds focus: its decor view, whether it is in the
 * foreground, and a message type and category set for it. Lifecycle calls drive this state:
 * bindCurrentActivity takes focus and marks it front, onPause marks it back, and onDestroy drops
 * it. Front listeners hear every front or back change. Focus listeners hear when focus moves from
 * one Activity to another or is lost. The message type and category setters only take effect for
 * the Activity that is focused now.
 */
package com.pritenor.video.common.manager;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/*
 * 当前界面焦点管理管理器
 */
public class ActivityFocusManager {

    public static final int MSG_LAYER_TYPE_1 = 1;
    public static final int MSG_LAYER_TYPE_2 = 2;
    public static final int MSG_LAYER_TYPE_3 = 3;

    public static final int MSG_TYPE_DEFAULT = 0;

    public static final int ACTIVITY_CATEGORY_DEFAULT = 0;
    public static final int ACTIVITY_CATEGORY_FULL_SCREEN = 1;
    public static final int ACTIVITY_CATEGORY_HOME = 2;
    public static final int ACTIVITY_CATEGORY_DETAIL = 3;

    private ViewGroup mCurrentFocusDecorView;
    private Activity mCurrentFocusActivity;
    private int mCurrentMessageType;
    private boolean isFront; // 是否在前台
    private boolean isFirstFocus = true;
    /**
     * Created lazily by getInstance; clear() nulls it so the next call builds a fresh manager.
     */
    private static ActivityFocusManager mInstance;


    private List<OnFocusActivityChangeListener> mFocusChangeListeners = new ArrayList<OnFocusActivityChangeListener>();
    private List<OnFocusActivityFrontChangeListener> mFrontChangeListeners = new ArrayList<OnFocusActivityFrontChangeListener>();
    private int mCurrentActivityCategory = ACTIVITY_CATEGORY_DEFAULT;

    public interface OnFocusActivityChangeListener {
        void focusActivityChanged();
    }

    public interface OnFocusActivityFrontChangeListener {
        void focusActivityToFront();

        void focusActivityToBack();
    }

    private ActivityFocusManager() {

    }


    public static ActivityFocusManager getInstance() {
        if (mInstance == null) {
            synchronized (ActivityFocusManager.class) {
                if (mInstance == null) {
                    mInstance = new ActivityFocusManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取当前焦点父容器  decorView
     */
    public ViewGroup getFocusDecorView() {
        return mCurrentFocusDecorView;
    }

    /**
     * 获取当前获取焦点Activity
     */
    public Activity getCurrentFocusActivity() {
        return mCurrentFocusActivity;
    }

    /**
     * 设置当前焦点Activity的消息类型，仅当传入的Activity为当前焦点Activity时生效
     */
    public void setCurrentMessageType(Activity activity, int messageType) {
        if (activity != null && activity == mCurrentFocusActivity) {
            this.mCurrentMessageType = messageType;
        }
    }

    /**
     * 获取当前消息类型
     */
    public int getCurrentMessageType() {
        return this.mCurrentMessageType;
    }


    public void setCurrentActivityCategory(Activity activity, int activityDimension) {
        // Like the message type, this is ignored unless the given Activity holds focus, and it is
        // reset to the default whenever another Activity binds.
        if (activity != null && activity == mCurrentFocusActivity) {
            this.mCurrentActivityCategory = activityDimension;
        }
    }

    /**
     * 获取当前Activity类型
     */
    public int getCurrentActivityCategory() {
        return this.mCurrentActivityCategory;
    }


    /**
     * 获取当前界面是否是最前端界面，即是可交互的界面
     */
    public boolean isFront() {
        return isFront;
    }

    /**
     * 将当前的Activity绑定给当前管理器
     *
     * @param activity
     */
    public void bindCurrentActivity(Activity activity) {
        // Taken before anything changes. True means no Activity was focused, so gaining focus now
        // is not reported as a focus change.
        if (mCurrentFocusActivity == null) {
            isFirstFocus = true;
        } else {
            isFirstFocus = false;
        }

        // A null Activity clears focus without notifying any listener and leaves isFront as it
        // was.
        if (activity == null) {
            mCurrentFocusDecorView = null;
            mCurrentFocusActivity = null;
            return;
        }

        isFront = true;

        // Rebinding the focused Activity, e.g. on returning to it, only re-announces it as front;
        // its type, category and decor view are kept.
        if (activity == mCurrentFocusActivity) {
            notifyFrontChanged();
            return;
        }

        // A newly focused Activity starts with the default message type and category.
        this.mCurrentFocusActivity = activity;
        this.mCurrentMessageType = MSG_TYPE_DEFAULT;
        this.mCurrentActivityCategory = ACTIVITY_CATEGORY_DEFAULT;
        this.mCurrentFocusDecorView = (ViewGroup) activity.getWindow().getDecorView();

        notifyFrontChanged();

        // Example: if A is focused and B binds, front listeners hear front, then focus listeners
        // hear the change. If nothing was focused, only the front event fires.
        if (!isFirstFocus) {
            notifyFocusChanged();
        }
    }

    public void onPause(Activity activity) {
        // Only a pause of the focused Activity counts, and only once, since isFront must still be
        // true.
        if (activity != null && activity == mCurrentFocusActivity && isFront()) {
            isFront = false;
            notifyFrontChanged();
        }
    }

    public void onDestroy(Activity activity) {
        // isFront is left as it is; focus listeners are told that focus is now empty.
        if (activity != null && activity == mCurrentFocusActivity) {
            mCurrentFocusActivity = null;
            mCurrentFocusDecorView = null;

            notifyFocusChanged();
        }
    }


    /**
     * 剥离绑定给此管理器的Activity信息
     */
    public void clear() {
        // Also drops the singleton reference; fields such as isFront and the message type stay on
        // this old object.
        mFocusChangeListeners.clear();
        mFrontChangeListeners.clear();
        mCurrentFocusActivity = null;
        mCurrentFocusDecorView = null;
        mInstance = null;
    }


    /**
     * 增加焦点Activity切换监听器
     */
    public void addFocusChangeListener(OnFocusActivityChangeListener listener) {
        if (listener != null && !mFocusChangeListeners.contains(listener)) {
            mFocusChangeListeners.add(listener);
        }

    }

    /**
     * 移除已添加的焦点Activity界面切换监听器
     */
    public void removeFocusChangeListener(OnFocusActivityChangeListener listener) {
        if (listener != null && mFocusChangeListeners.contains(listener)) {
            mFocusChangeListeners.remove(listener);
        }
    }

    /**
     * 通知所有注册到此的监听器，焦点Activity发生改变
     */
    public void notifyFocusChanged() {
        for (OnFocusActivityChangeListener listener : mFocusChangeListeners) {
            listener.focusActivityChanged();
        }
    }

    public void addFrontChangeListener(OnFocusActivityFrontChangeListener listener) {
        if (listener != null && !mFrontChangeListeners.contains(listener)) {
            mFrontChangeListeners.add(listener);
        }
    }

    public void removeFrontChangeListener(OnFocusActivityFrontChangeListener listener) {
        if (listener != null && mFrontChangeListeners.contains(listener)) {
            mFrontChangeListeners.remove(listener);
        }
    }


    /**
     * Each front listener gets the same call, chosen by the current isFront value.
     */
    public void notifyFrontChanged() {
        for (OnFocusActivityFrontChangeListener listener : mFrontChangeListeners) {
            if (isFront()) {
                listener.focusActivityToFront();
            } else {
                listener.focusActivityToBack();
            }
        }
    }

}
