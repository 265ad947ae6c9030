package com.pritenor.video.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pritenor.video.core.utils.CoreDialogUtils;

/**
 * The app's dialogs on top of CoreDialogUtils.
 */
public class VideoDialogUtils extends CoreDialogUtils {

    /**
     * Shows the channel page pop-up view in a centred dialog that a tap outside closes, and
     * returns the dialog so the caller can show it again.
     */
    public static Dialog showChannelPageDialog(View view, Context context, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = initMiddleDialog(context, view, true);
        dialog.setOnDismissListener(dismissListener);
        showDialog(context, dialog, KEY_SHOW_CHANNEL_PAGE_DIALOG);
        return dialog;
    }
}
