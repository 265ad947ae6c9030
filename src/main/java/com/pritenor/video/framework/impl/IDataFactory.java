/*
 * Creates a BaseData from a Context, an IActivityListener and an Intent, so callers can plug in
 * their own data object.
 */
package com.pritenor.video.framework.impl;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.framework.ext.BaseData;

public interface IDataFactory {

	BaseData createData(Context context, IActivityListener listener, Intent intent);
}
