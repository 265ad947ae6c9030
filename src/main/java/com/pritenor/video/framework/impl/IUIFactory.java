/*
 * Supplies list views: reports how many view types exist, and builds a UIBase or UIRecyclerBase
 * for a given type within a parent ViewGroup.
 */
package com.pritenor.video.framework.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public interface IUIFactory {
	int getViewTypeCount();

	UIBase getUIView(Context context, int type, int connectType,
                     ViewGroup parent);

	UIRecyclerBase getUIRecyclerView(Context context, int type, ViewGroup parent);
}
