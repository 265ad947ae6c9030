/*
 * Declares the navigation a host provides: starting activities, optionally with a target class or
 * for a result, starting outside activities, finishing them, and setting the result.
 */
package me.dradeto.jsbridge.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.AnimRes;

public interface Interaction {

	void startActivity(Intent intent);

	void startActivity(Intent intent,Class<? extends Activity> activityClazz);

	void startActivityForResult(Intent intent, int requestCode);

	void startActivityForResult(Intent intent, int requestCode, Class<? extends Activity> activityClazz);

	void startOutsideActivity(Intent intent);

	void finishActivity();

	/**
	 * Both arguments are animation resource ids, as the annotations require.
	 */
	void finishActivityWithAnim(@AnimRes int inAnim, @AnimRes int outAnim);

	void finishActivityWithAnim();

	void finishActivityDelay(long delay);

	void setActivityResult(int resultCode, Intent intent);
}
