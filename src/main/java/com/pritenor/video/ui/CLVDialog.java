/*
 * Builds the app's dialogs and shows them through the inherited DialogUtils helpers, passing each
 * one to showDialog under its own string key. The content is either a MiUIOkCancelDialog view in a
 * bottom dialog from initBottomDialog, or a UIDialogV11 or caller view in a plain dialog from
 * initDialog. showOkCancel picks between the two styles at run time with MiuiUtils.isMIUIV11Above.
 */
package com.pritenor.video.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pritenor.video.common.ui.dialogv11.UIDialogButton;
import com.pritenor.video.common.ui.dialogv11.UIDialogButtonItem;
import com.pritenor.video.common.ui.dialogv11.UIDialogContent;
import com.pritenor.video.common.ui.dialogv11.UIDialogTitle;
import com.pritenor.video.common.ui.dialogv11.UIDialogV11;
import com.pritenor.video.corevideo.R;
import com.pritenor.video.framework.utils.DialogUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.ui.dialog.MiUIOkCancelDialog;

/**
 * 项目弹窗显示
 */
public class CLVDialog extends DialogUtils {

	/**
	 * Keys passed to showDialog with each dialog; the fallback branch of showOkCancel reuses
	 * KEY_SHOWMIUIOKCANCEL rather than KEY_SHOWOKCANCEL.
	 */
	public final static String KEY_SHOWMIUIOKCANCEL = "showMiUIOkCancel";//弹窗->仿miui弹窗: 确定、取消
	public final static String KEY_SHOWOKCANCEL = "showOkCancel";//弹窗->仿miui弹窗: 确定、取消
	public final static String KEY_SHOWVIDEOSLIDESAVE = "showVideoSlideSave";//弹窗->视频滑动保存
	public final static String KEY_SHOWAIMUSIC = "showAiMusic";//弹窗->视频编辑音乐

	/**
	 * 显示-仿miui弹窗: 确定、取消
	 */
	public static void showMiUIOkCancel(Context context, String title, String message, int okId, int cancelId, View.OnClickListener okListener, View.OnClickListener cancelListener, boolean cancelable) {
		// The view is filled before it is wrapped, so the bottom dialog is built around a fully
		// set-up layout, and cancelable goes to initBottomDialog.
		MiUIOkCancelDialog view = new MiUIOkCancelDialog(context);
		view.setViews(title, message, okId, cancelId, okListener, cancelListener);
		DialogUtils.showDialog(context, DialogUtils.initBottomDialog(context, view, cancelable), KEY_SHOWMIUIOKCANCEL);
	}

	/**
     * 显示-仿miui弹窗: 确定、取消
     */
    public static void showOkCancel(Context context, String title, String message, int okId, int cancelId,
									View.OnClickListener okListener, View.OnClickListener cancelListener, boolean cancelable) {
		// Title and message rows are added only when TxtUtils.isEmpty reports them non-empty, so a
		// null or empty message gives a dialog with just the title and the button row.
		if (MiuiUtils.isMIUIV11Above()) {
			UIDialogV11 dialogV11 = new UIDialogV11(context);
			if (!TxtUtils.isEmpty(title)) {
				dialogV11.addLayoutUI(new UIDialogTitle(context).setTitle(0, title));
			}
			if (!TxtUtils.isEmpty(message)) {
				dialogV11.addLayoutUI(new UIDialogContent(context).setMultipleContent(0, message));
			}
			// Both buttons sit in one row with OK first, and only the cancel button gets an
			// explicit colour, from dialog_miui_ok_color.
			dialogV11.addLayoutUI(new UIDialogButton(context)
					.setSingleLineButton(new UIDialogButtonItem(context).setButton(okId, null).setClickListener(okListener),
							new UIDialogButtonItem(context).setButton(cancelId, null)
									.setButtonColor(0, R.color.dialog_miui_ok_color).setClickListener(cancelListener)));

			showDialog(context, initDialog(context, dialogV11, cancelable), KEY_SHOWOKCANCEL);
		} else {
			// Same steps and same key as showMiUIOkCancel, so below V11 both methods show an
			// identical dialog.
			MiUIOkCancelDialog view = new MiUIOkCancelDialog(context);
			view.setViews(title, message, okId, cancelId, okListener, cancelListener);
			DialogUtils.showDialog(context, DialogUtils.initBottomDialog(context, view, cancelable), KEY_SHOWMIUIOKCANCEL);
		}
    }

	/**
	 * 显示-仿Slide保存
	 */
	public static void showSlideSaveDialog(Context context, View view, DialogInterface.OnKeyListener keyEvent) {
		// The dialog is built non-cancelable, so Back and outside touches do not dismiss it on
		// their own, and keyEvent receives the key presses so the caller decides what to do.
		Dialog dialog = initBottomDialog(context, view, false);
		dialog.setOnKeyListener(keyEvent);
		showDialog(context, dialog, KEY_SHOWVIDEOSLIDESAVE);
	}

	/**
	 * 显示-音乐选择
	 */
	public static void showAIMusicDialog(Context context, View view) {
		showDialog(context, initDialog(context, view, false), KEY_SHOWAIMUSIC);
	}

}
