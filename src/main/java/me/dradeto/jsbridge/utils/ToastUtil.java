/*
 * Shows toasts through one cached Toast that is reused, so a new message replaces the previous
 * text and duration instead of queuing a second toast. The public flag turns every show off.
 */
package me.dradeto.jsbridge.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static boolean isShowToast = true;

	private static Toast mToast;

	public static void showLong(Context context, String content) {
		if (isShowToast) {
			if (mToast == null) {
				// The application context is used so the cached toast does not hold on to the
				// calling activity.
				mToast = Toast.makeText(context.getApplicationContext(),
						content, Toast.LENGTH_LONG);
			} else {
				mToast.setDuration(Toast.LENGTH_LONG);
				mToast.setText(content);
			}
			mToast.show();
		}
	}

	public static void showShort(Context context, String content) {
		if (isShowToast) {
			if (mToast == null) {
				mToast = Toast.makeText(context.getApplicationContext(),
						content, Toast.LENGTH_SHORT);
			} else {
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.setText(content);
			}
			mToast.show();
		}
	}

	public static void showToastOnUiThread(final Activity ctx, final String text) {
		// A null activity is ignored. Otherwise the toast is posted to the UI thread.
		if (ctx != null) {
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showLong(ctx, text);
				}
			});
		}
	}

}
