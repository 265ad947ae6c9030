/*
 * Account operations on a typed payload: login takes an Activity, while logout and user-info
 * checks take any Context.
 */
package com.pritenor.video.framework.impl;

import android.app.Activity;
import android.content.Context;

public interface IAccountAction<T> {
	void login(Activity context,T data);
	void logout(Context context,T data);
	void checkUserInfo(Context context,T data);
}
