/*
 * Creates a UIRecyclerBase for a type inside a parent from a resource id, like IUICreateListener
 * but without connection type.
 */
package com.pritenor.video.framework.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.framework.ui.UIRecyclerBase;

public interface IUIRecyclerCreateListener {
	UIRecyclerBase onCreateUI(Context context, int type,
			ViewGroup parent, int resId);
}
