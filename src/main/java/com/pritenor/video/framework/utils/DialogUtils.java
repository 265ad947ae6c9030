/*
 * Keeps a static registry of shown dialogs, grouped by the hashCode of the Context they were shown
 * for and keyed by a string within each group, and builds styled dialogs for callers to pass into
 * that registry. The init methods create a Dialog with the ui_dialog style, set its content view,
 * size, gravity and listeners, and decide whether a touch outside or the back key can cancel it.
 * showDialog first dismisses any dialog already stored under the same key, then skips showing if
 * the dialog's Activity is finishing or destroyed, and otherwise records and shows it. The dismiss
 * overloads close one key, one context's group, or every group, removing the entries as they go.
 */
package com.pritenor.video.framework.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.pritenor.video.framework.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIOkCancelDialog;

import java.util.HashMap;
import java.util.Map;

public class DialogUtils {
    private static final String TAG = "DialogUtils";
    public final static String KEY_SHOWGRANTPERMISSIONDIALOG = "showGrantPermissionDialog";

    /**
     * Outer key is Context.hashCode(), inner key is the caller's string; the same Context instance
     * must be passed to showDialog, getDialog and dismiss for them to find the same group, and
     * dialogs stay referenced here until one of the dismiss calls removes them.
     */
    private static SparseArray<HashMap<String, Dialog>> mArray = new SparseArray<HashMap<String, Dialog>>();

    // Swallows the back key so that non-cancelable dialogs stay open
    protected static DialogInterface.OnKeyListener eventOnKey = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // Returning true consumes the back key so the dialog is not cancelled; every other key
            // returns false and gets the dialog's default handling.
            if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Returns true only when the dialog was recorded and shown; a null context or dialog, or an
     * Activity that is finishing or destroyed, returns false and records nothing.
     */
    protected static boolean showDialog(Context mContext, Dialog dialog, String key) {
        if (mContext != null && dialog != null) {
            int mkey = mContext.hashCode();
            HashMap<String, Dialog> map = mArray.get(mkey);
            if (null == map) {
                map = new HashMap<String, Dialog>();
            }
            // Replacing a key closes its previous dialog first, so at most one dialog per key and
            // context is visible; a null or non-showing previous dialog is ignored by
            // dismiss(Dialog).
            dismiss(map.get(key));

            // Activity已经finish时不显示dialog
            if(dialog.getContext() instanceof ContextWrapper
                    && ((ContextWrapper) dialog.getContext()).getBaseContext() instanceof Activity) {
                Activity activity = (Activity)((ContextWrapper) dialog.getContext()).getBaseContext();
                if(SDKUtils.equalAPI_17_JELLY_BEAN_MR1()) {
                    if(activity.isFinishing() || activity.isDestroyed()) {
                        //activity已经finish或正在destroy
                        return false;
                    }
                } else if(activity.isFinishing()) {
                    //< API 17没有isDestroyed()
                    return false;
                }
            }

            // The map is put back into mArray every time because a group created a few lines up is
            // not yet stored.
            map.put(key, dialog);
            mArray.put(mkey, map);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Unlike the dismiss overloads this does not check for a null context, so the caller must pass
     * one; it returns null when the context has no group or the key is absent.
     */
    public static Dialog getDialog(Context context, String key) {
        int code = context.hashCode();
        HashMap<String, Dialog> map = mArray.get(code);
        if (null == map) {
            return null;
        }
        return map.get(key);
    }

    /**
     * Closes the dialog only if it is showing, and, when its base context is an Activity, only
     * while that Activity is not finishing (and, on the isDestroyed branch, not destroyed); any
     * exception thrown on the way is logged rather than rethrown.
     */
    protected static void dismiss(final Dialog dialog) {
        try {
            if (null != dialog && dialog.isShowing()) {
                if (dialog.getContext() instanceof ContextWrapper && ((ContextWrapper) dialog.getContext()).getBaseContext() instanceof Activity) {
                    Activity activity = (Activity) ((ContextWrapper) dialog.getContext()).getBaseContext();
                    if(SDKUtils.equalAPI_17_JELLY_BEAN_MR1()) {
                        if(!activity.isFinishing() && !activity.isDestroyed()) {
                            dialog.dismiss();
                        }
                    } else if(!(activity).isFinishing()) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
        }
    }

    /**
     * The entry is removed even if its dialog was not showing; the result is true whenever the
     * context has a group, even if the key was not in it, and an emptied group stays in mArray.
     */
    public static boolean dismiss(final Context mContext, String key) {
        if (null == mContext) {
            return false;
        }
        int mkey = mContext.hashCode();
        HashMap<String, Dialog> map = mArray.get(mkey);
        if (null == map) {
            return false;
        }
        Dialog dialog = map.remove(key);
        dismiss(dialog);
        return true;
    }

    /**
     * Dismisses every dialog of this context, then drops the whole group, so a later getDialog for
     * this context returns null.
     */
    public static boolean dismiss(final Context mContext) {
        if (null == mContext) {
            return false;
        }
        int mkey = mContext.hashCode();
        HashMap<String, Dialog> map = mArray.get(mkey);
        if (null == map) {
            return false;
        }
        Dialog dialog;
        for (Map.Entry<String, Dialog> item : map.entrySet()) {
            dialog = item.getValue();
            dismiss(dialog);
        }
        map.clear();
        mArray.remove(mkey);
        return true;
    }

    /**
     * The size is read once before the loop; dismiss(Dialog) does not touch mArray, so the indices
     * stay valid until mArray.clear() at the end.
     */
    public static void dismissAll() {
        Dialog dialog;
        HashMap<String, Dialog> map;
        int size = mArray.size();
        for (int i = 0; i < size; i++) {
            map = mArray.valueAt(i);
            if (null != map) {
                for (Map.Entry<String, Dialog> item : map.entrySet()) {
                    dialog = item.getValue();
                    dismiss(dialog);
                }
                map.clear();
            }
        }
        mArray.clear();
    }

    /**
     * Builds a centred dialog sized to its content; the same flag both allows touch-outside cancel
     * and decides whether the back key is swallowed by eventOnKey.
     */
    protected static Dialog initMiddleDialog(Context context, View view, boolean isCanceledOnTouchOutside) {
        Dialog dialog = new Dialog(context, R.style.ui_dialog);
        dialog.setContentView(view);
        if (isCanceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(true);
            // Clearing the key listener lets back cancel the dialog, matching the
            // cancel-on-outside-touch setting.
            dialog.setOnKeyListener(null);
        } else {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(eventOnKey);
        }
        // The attributes object is changed in place before the dialog is shown, so the width and
        // height take effect when show() lays out the window.
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.ui_dialog);
        return dialog;
    }

    protected static Dialog initBottomDialog(Context context, View view, boolean isCanceledOnTouchOutside) {
        // Delegates to the int-gravity overload, giving a full-width dialog anchored to the bottom
        // edge.
        return initDialog(context, view, isCanceledOnTouchOutside, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    }

    protected static Dialog initDialog(Context context, View view, boolean isCanceledOnTouchOutside) {
        // The null argument resolves to the OnDismissListener overload, so no dismiss listener is
        // set.
        return initDialog(context, view, isCanceledOnTouchOutside, null);
    }

    /**
     * Bottom-anchored and full width; the height is left as the style gives it.
     */
    protected static Dialog initDialog(Context context, View view, boolean isCanceledOnTouchOutside, DialogInterface.OnDismissListener onDismissListener) {
        Dialog dialog = new Dialog(context, R.style.ui_dialog);
        dialog.setContentView(view);
        if (isCanceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnKeyListener(null);
        } else {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(eventOnKey);
        }
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setWindowAnimations(R.style.ui_dialog);
        dialog.setOnDismissListener(onDismissListener);

        return dialog;
    }

    /**
     * Same as the bottom full-width layout with height wrapped to content, and also installs
     * cancel and show listeners; any listener may be null.
     */
    protected static Dialog initDialog(Context context, View view, boolean isCanceledOnTouchOutside, DialogInterface.OnDismissListener onDismissListener
            , DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnShowListener onShowListener) {
        Dialog dialog = new Dialog(context, R.style.ui_dialog);
        dialog.setContentView(view);
        if (isCanceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnKeyListener(null);
        } else {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(eventOnKey);
        }
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.ui_dialog);
        dialog.setOnDismissListener(onDismissListener);
        dialog.setOnCancelListener(onCancelListener);
        dialog.setOnShowListener(onShowListener);

        return dialog;
    }

    /**
     * Identical to the six-argument initDialog except that no window animation style is set, so
     * the window uses its default.
     */
    protected static Dialog initDialogNoAnim(Context context, View view, boolean isCanceledOnTouchOutside, DialogInterface.OnDismissListener onDismissListener
            , DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnShowListener onShowListener) {
        Dialog dialog = new Dialog(context, R.style.ui_dialog);
        dialog.setContentView(view);
        if (isCanceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnKeyListener(null);
        } else {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(eventOnKey);
        }
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setOnDismissListener(onDismissListener);
        dialog.setOnCancelListener(onCancelListener);
        dialog.setOnShowListener(onShowListener);

        return dialog;
    }

    /**
     * Full width and content height, with the caller choosing the gravity, for example
     * Gravity.BOTTOM | Gravity.FILL_HORIZONTAL from initBottomDialog.
     */
    protected static Dialog initDialog(Context context, View view, boolean isCanceledOnTouchOutside, int gravity) {
        Dialog dialog = new Dialog(context, R.style.ui_dialog);
        dialog.setContentView(view);
        if (isCanceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnKeyListener(null);
        } else {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(eventOnKey);
        }
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(gravity);
        dialog.getWindow().setWindowAnimations(R.style.ui_dialog);
        return dialog;
    }

    protected static void setEditDialog(Dialog dialog) {
        if (null == dialog) {
            return;
        }
        // Clearing these flags lets the dialog window take focus and talk to the input method,
        // which an EditText inside it needs to receive typing.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the soft keyboard to be shown when the window gets focus and pans the window
        // instead of resizing it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void showGrantPermissionDialog(final Context context, int iconId, int msgid
            , int ok_tag, int cancel_tag, final View.OnClickListener src_ok
            , final View.OnClickListener src_cancel) {

        UIOkCancelDialog uiOkCancelDialog = new UIOkCancelDialog(context);
        // setViews takes the cancel listener before the ok listener, the reverse of this method's
        // parameter order.
        uiOkCancelDialog.setViews(iconId,msgid,ok_tag,cancel_tag,src_cancel, src_ok);
        // Built as non-cancelable: outside touches are ignored and eventOnKey swallows back, so
        // only the dialog's own buttons can close it.
        Dialog dialog = initDialog(context, uiOkCancelDialog, false);
        // Using the fixed key means a second call for the same context replaces and dismisses the
        // first; the boolean result is not used.
        showDialog(context, dialog, KEY_SHOWGRANTPERMISSIONDIALOG);

    }
}
