/*
 * Lets a UI component accept click and long-click handlers from its owner.
 */
package com.pritenor.video.framework.impl;

import android.view.View;

public interface IUIClickListener {
	void setUIClickListener(View.OnClickListener listener);
	void setUILongClickListener(View.OnLongClickListener listener);
}
