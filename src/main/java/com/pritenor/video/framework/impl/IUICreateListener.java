/*
 * Creates a UIBase view for a view type and connection type inside a parent, using a resource id.
 */
package com.pritenor.video.framework.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.framework.ui.UIBase;

public interface IUICreateListener {
	UIBase onCreateUI(Context context, int type, int connectType,
			ViewGroup parent, int resId);
}
