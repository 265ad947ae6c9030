/*
 * Keeps a shared registry of popup contents keyed by action strings and shows at most one
 * PopupWindow at a time. Callers register content with addPopupView, then call show. show cancels
 * pending messages, dismisses the current popup, builds a window only when the action differs from
 * the last one, stores placement on the entity and posts a message. The handler then places the
 * window and schedules a hide unless the duration is unlimited. Removing or clearing entries
 * dismisses the window and forgets the last action.
 */
package com.pritenor.video.framework.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.WeakHandler;

import java.util.HashMap;
import java.util.Map;

public class PopupUtils {
    /**
     * Message codes for the handler; any code other than TYPE_SHOW_ATLOCATION is treated as a
     * hide.
     */
    private static final int TYPE_HIDE = 0;
    private static final int TYPE_SHOW_ATLOCATION = 1;

    public static final int DURATION_3000 = 3000;
    public static final int DURATION_8000 = 8000;

    /**
     * Set by show for a duration of zero or less, so no hide is scheduled.
     */
    private static final int DURATION_ALWAYS = -1;

    private static PopupUtils mInstance = null;

    private Map<String, PopupEntity> mMap;
    private WeakHandler mHandler;
    /**
     * Action whose window is held in mPopupWindow; show reuses that window when the same action is
     * shown again.
     */
    private String mLastAction;
    private PopupWindow mPopupWindow;
    /**
     * Read once in the constructor and added to y only when no parent view is given.
     */
    private int mStatusBarHeight;
    private View vParentView;

    /**
     * The first five fields are set by addPopupView; the placement fields are overwritten on each
     * show of the same action.
     */
    class PopupEntity {
        View contentView;
        int width;
        int height;
        boolean focusable;
        int animStyle;

        /* show */
        View parentView;
        int gravity;
        int x;
        int y;
        int duration;
    }

    /**
     * Lazily creates the shared instance, rechecking inside the lock so only one is built.
     */
    public static PopupUtils getInstance() {
        if (mInstance == null) {
            synchronized (PopupUtils.class) {
                if (mInstance == null) {
                    mInstance = new PopupUtils();
                }
            }
        }

        return mInstance;
    }

    public PopupUtils() {
        mHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message's obj is the PopupEntity filled in by show.
                if (msg.what == TYPE_SHOW_ATLOCATION) {
                    if (mPopupWindow == null) {
                        return false;
                    }

                    try {
                        PopupEntity entity = (PopupEntity) msg.obj;

                        if (entity != null && entity.parentView != null) {
                            int[] location = new int[2];
                            // x and y are offsets from the parent's top-left corner on screen: a
                            // parent at (100, 400) with x=10, y=-50 shows at (110, 350).
                            entity.parentView.getLocationOnScreen(location);
                            mPopupWindow.showAtLocation(entity.parentView, entity.gravity, location[0] + entity.x, location[1] + entity.y);
                        } else {
                            // With no parent, x and y are absolute in the window of the content
                            // view's activity, and y is shifted down by the status bar height.
                            vParentView = ((Activity) entity.contentView.getContext()).getWindow().getDecorView();
                            mPopupWindow.showAtLocation(vParentView, entity.gravity, entity.x,
                                    entity.y + mStatusBarHeight);
                        }
                        // With the default 3000 ms, a TYPE_HIDE message dismisses the popup three
                        // seconds after it appears.
                        if (DURATION_ALWAYS != entity.duration) {
                            mHandler.sendEmptyMessageDelayed(TYPE_HIDE, entity.duration);
                        }
                        return true;
                    } catch (Exception e) {
                        // Failures while showing, such as a content context that is not an
                        // Activity, are logged and the callback returns false.
                        LogUtils.catchException(LogUtils.TAG, e);
                    }
                } else {
                    hide();
                }
                return false;
            }
        });
        mStatusBarHeight = DeviceUtils.getInstance().getScreenStatusBarHeight();
        mMap = new HashMap<String, PopupEntity>();
    }

    public boolean addPopupView(String action, View contentView, int width, int height, boolean focusable,
                                int aniStyle) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        // Re-registering the last shown action forces the next show to build a new window with the
        // new content.
        if (TxtUtils.equals(action, mLastAction)) {
            mLastAction = null;
        }

        if (mMap.containsKey(action)) {
            mMap.remove(action);
        }

        PopupEntity popupEntity = new PopupEntity();
        popupEntity.contentView = contentView;
        // Sizes of zero or less fall back to WRAP_CONTENT; width 0 gives WRAP_CONTENT, width 200
        // stays 200.
        popupEntity.width = width > 0 ? width : LayoutParams.WRAP_CONTENT;
        popupEntity.height = height > 0 ? height : LayoutParams.WRAP_CONTENT;
        popupEntity.focusable = focusable;
        popupEntity.animStyle = aniStyle;

        mMap.put(action, popupEntity);

        return true;
    }

    public View getPopupView(String action) {
        PopupEntity popupEntity = mMap.get(action);
        if (popupEntity != null) {
            // Returns null for an unknown or unregistered action.
            return popupEntity.contentView;
        }
        return null;
    }

    public boolean removePopupView(String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        if (mMap.containsKey(action)) {
            mMap.remove(action);
            // Removing any action, even one not on screen, dismisses and drops the current window.
            resetPopupView();
            return true;
        }

        return false;
    }

    public void clearPopupView() {
        mMap.clear();
        resetPopupView();
    }

    /**
     * Dismisses a window that is still showing, then drops the reference.
     */
    private void resetPopupView() {
        hide();
        mPopupWindow = null;
        mLastAction = null;
    }

    public boolean show(String action, View parentView, int gravity, int x, int y) {
        return show(action, parentView, gravity, x, y, DURATION_3000);
    }

    public boolean show(String action, View parentView, int gravity, int x, int y, int duration) {
        boolean result = false;
        if (TextUtils.isEmpty(action)) {
            return result;
        }

        if (mMap.containsKey(action)) {
            // Cancelling both queues stops an earlier timer from hiding the new popup and stops a
            // stale show from running after it.
            mHandler.removeMessages(TYPE_HIDE);
            mHandler.removeMessages(TYPE_SHOW_ATLOCATION);
            hide();

            PopupEntity popupEntity = mMap.get(action);
            // Showing the same action again keeps the existing window and only repositions it.
            if (!action.equals(mLastAction)) {
                mPopupWindow = new PopupWindow(popupEntity.contentView, popupEntity.width,
                        popupEntity.height, popupEntity.focusable);
                if (popupEntity.animStyle > 0) {
                    mPopupWindow.setAnimationStyle(popupEntity.animStyle);
                }

                mLastAction = action;
            }

            popupEntity.parentView = parentView;
            popupEntity.gravity = gravity;
            popupEntity.x = x;
            popupEntity.y = y;
            // A duration of 0 or -5 becomes DURATION_ALWAYS, so the popup stays until hide or a
            // reset.
            if (duration <= 0) {
                popupEntity.duration = DURATION_ALWAYS;
            } else {
                popupEntity.duration = duration;
            }

            Message message = new Message();
            message.obj = popupEntity;
            message.what = TYPE_SHOW_ATLOCATION;
            // Display is deferred to the handler, so true means the show was queued, not that the
            // window is visible.
            mHandler.sendMessage(message);

            result = true;
        }

        return result;
    }

    public void hide() {
        // Does nothing when no window exists or it is not showing; dismiss errors are logged, not
        // thrown.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                LogUtils.catchException(LogUtils.TAG, e);
            }
        }
    }
}
