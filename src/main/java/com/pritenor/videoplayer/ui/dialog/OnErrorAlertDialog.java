/*
 * Turns player error codes into user-facing messages and builds the alert dialog that shows them.
 * getErrorMsg maps a code (and, for code 1 only, an extra value) to a string resource, but first
 * returns the network-error text when the URI is online and there is no connection. build and
 * showTryAgainDialog both call it, then set up the one static dialog held by the class. build
 * gives that dialog a single button that dismisses it and may also finish the activity;
 * showTryAgainDialog sends both of its buttons to the caller's listener. Neither method shows the
 * dialog, so callers must call show on the returned instance.
 */
package com.pritenor.videoplayer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.pritenor.video.common.ui.MiVAlertDialog;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.videoplayer.R;

public class OnErrorAlertDialog {

    /**
     * Shared by build and showTryAgainDialog. A dialog that is not showing is made anew for the
     * calling activity; a showing one is reused, and each call overwrites its message, title and
     * positive button, so the last caller's setup wins.
     */
    public static MiVAlertDialog dialog;

    /**
     * Treats the caller as full screen, so the error button also finishes the activity.
     */
    public static MiVAlertDialog build(final Activity context, Uri uri, int errorCode) {
        return build(context, uri, errorCode, true);
    }

    public static MiVAlertDialog build(final Activity context, Uri uri, int mErrorCode, final boolean isFullScreen) {
        // The extra is passed as 0, so code 1 falls through to the unknown-error text in
        // getErrorMsg.
        String msg = getErrorMsg(context, uri, mErrorCode, 0);

        if (dialog == null || !dialog.isShowing()) {
            dialog = new MiVAlertDialog.Builder(context).create();
        }
        dialog.setMessage(msg);
        dialog.setTitle(context.getString(R.string.vp_VideoView_error_title));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.vp_VideoView_error_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	dialog.dismiss();
                        // When not full screen only the dialog closes; in full screen the host
                        // activity is finished as well.
                        if (!isFullScreen) {
                            return;
                        }
                        context.finish();
                    }
                });

        return dialog;
    }

    public static MiVAlertDialog showTryAgainDialog(Activity activity, DialogInterface.OnClickListener listener) {
        // Returns null instead of creating a dialog for a missing or finishing activity, so
        // callers must handle null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Code -201 matches no case in getErrorMsg, so the message is the unknown-error text
        // unless the network check there returns first.
        String msg = getErrorMsg(activity, null, -201, 0);

        if (dialog == null || !dialog.isShowing()) {
            dialog = new MiVAlertDialog.Builder(activity).create();
        }
        dialog.setMessage(msg);
        dialog.setTitle(activity.getString(R.string.vp_VideoView_error_title));
        // build never clears the negative button, so a build while this dialog still shows keeps
        // this cancel button; once it is closed, build makes a new dialog without it.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.vp_cancel),
                listener);
        // Both buttons share one listener, which tells them apart by the which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.vp_VideoView_error_button),
            listener);
        return dialog;
    }

    /**
     * 根据错误码获取错误提示
     */
    public static String getErrorMsg(Context context, Uri mUri, int mErrorCode,int mErrorExtra) {
        // Holds a string resource id, not an error code. It stays at the unknown-error text for
        // any code without a case below, and for code 1 with an unlisted extra.
        int errorCode = R.string.vp_VideoView_error_text_unknown;

        // This check runs before the switch, so for an online URI with no connection the code is
        // ignored.
        if (AndroidUtils.isOnlineVideo(mUri) && !AndroidUtils.isNetworkConncected(context)) {
            return context.getString(R.string.vp_network_error);
        }

        switch (mErrorCode) {
            case -1010:
                errorCode = R.string.vp_current_video_fail_play;
                break;
            case -1007:
            case -1004:
                errorCode = R.string.vp_bad_video;
                break;
            case -110:
                errorCode = R.string.vp_network_error;
                break;
            // This is the only case that reads mErrorExtra. For example, (1, 100) gives the
            // bad-video text, while (1, 0), as build passes it, keeps the unknown-error text.
            case 1:
                //具体原因由extra区分
                if (mErrorExtra == -110) {
                    errorCode = R.string.vp_network_error;
                } else if (mErrorExtra == 100) {
                    errorCode = R.string.vp_bad_video;//错误的视频格式或其他内部错误
                } else if (mErrorExtra == -10104) {
                    errorCode = R.string.vp_current_video_fail_play;//当前视频播放失败
                }
                break;
            case 100:
                errorCode = R.string.vp_bad_video;
                break;
            case 200:
                errorCode = R.string.vp_current_video_fail_play;
                break;
            case 504:
                errorCode = R.string.vp_play_iqiyi_overweight;
                break;
            case 9001:
            case 2001:
                errorCode = R.string.vp_video_downline;
                break;
            case 2002:
                errorCode = R.string.vp_network_error;
                break;
            case 401:
                errorCode = R.string.vp_current_video_fail_play;
                break;
            case 402:
                errorCode = R.string.vp_network_error;
                break;
            case 403:
                errorCode = R.string.vp_bad_video;
                break;
            case 404:
                errorCode = R.string.vp_video_downline;
                break;
            default:
                break;
        }
        // The chosen resource id is resolved to text through the given context.
        return context.getString(errorCode);
    }


}
