/*
 * Builds a MiVAlertDialog from a mode number, a message and the target's app name, and passes
 * button presses to a LauncherDialogCallBack as codes. The mode starts at 1, which confirms the
 * download. notifyProgress moves it to 2 and rewrites the message with the package's progress.
 * show builds a new dialog each time from the current mode and message.
 */
package com.pritenor.video.common.launcher;

import android.app.Activity;
import android.content.DialogInterface;

import com.pritenor.video.common.R;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.launcher.download.LauncherDialogCallBack;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.ui.MiVAlertDialog;

/**
 * Asks before an ad's app is downloaded and shows the download's progress. Buttons reported to
 * the callback: 2 download, 1 not now (model 1); 3 cancel the download (model 2, cancelable);
 * model 3 only hides the dialog.
 */
public class ApkDownloadDialog {
    private final Activity mActivity;
    private final LinkEntity mTarget;
    private LauncherDialogCallBack mCallBack;
    /**
     * 1 asks to confirm, 2 shows progress with a cancel button, and any other value shows progress
     * with only the hide button.
     */
    private int mModel = 1;
    private String mContent;
    private MiVAlertDialog mDialog;

    public ApkDownloadDialog(Activity activity, LinkEntity target) {
        mActivity = activity;
        mTarget = target;
        // The confirm text takes the app name from the target's params; setDialog_content or
        // notifyProgress replace it later.
        mContent = String.format(activity.getString(R.string.alert_dialog_download_confirm),
                target.getParams(TargetParamsKey.APP_NAME));
    }

    public void setDialogCallback(LauncherDialogCallBack callBack) {
        mCallBack = callBack;
    }

    public void setDialogModel(int model) {
        mModel = model;
    }

    public void setDialog_content(String content) {
        mContent = content;
    }

    /**
     * Shows the current progress of the package's download, and turns a confirming dialog into a
     * cancelable progress dialog.
     */
    public void notifyProgress() {
        // Only mode 1 changes here, so a dialog set to 3 stays without the cancel button.
        if (mModel == 1) {
            mModel = 2;
        }
        int progress = AdApkDownloadManger.getDownloadProgress(mTarget.getParams(TargetParamsKey.PACKAGE_NAME));
        // A negative progress leaves the percentage off; a progress of 42 gives the downloading
        // text followed by " 42%".
        mContent = String.format(mActivity.getString(R.string.toast_downloading), mTarget.getParams(TargetParamsKey.APP_NAME))
                + (progress >= 0 ? " " + progress + "%" : "");
        // Dismissing and showing again rebuilds the dialog with the new message and buttons. When
        // no dialog is showing, only the fields change, and the next show uses them.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            show();
        }
    }

    public void show() {
        MiVAlertDialog.Builder builder = new MiVAlertDialog.Builder(mActivity)
                .setTitle(mTarget.getParams(TargetParamsKey.APP_NAME))
                .setMessage(mContent)
                .setCancelable(true);
        if (mModel == 1) {
            builder.setPositiveButton(mActivity.getString(R.string.alert_dialog_btn_download), report(2));
            builder.setNegativeButton(mActivity.getString(R.string.alert_dialog_btn_later), report(1));
        } else {
            if (mModel == 2) {
                builder.setNegativeButton(mActivity.getString(R.string.alert_dialog_btn_cancel_download), report(3));
            }
            builder.setPositiveButton(mActivity.getString(R.string.alert_dialog_btn_hide), report(0));
        }
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * The code is fixed when the listener is built; presses are dropped while no callback is set.
     */
    private DialogInterface.OnClickListener report(final int which) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // 0 only hides the dialog.
                if (mCallBack != null && which != 0) {
                    mCallBack.onDialogButtonClicked(which);
                }
            }
        };
    }
}
