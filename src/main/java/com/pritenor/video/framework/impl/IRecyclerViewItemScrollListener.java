/*
 * Notified when a recycler item is shown on screen or hidden again.
 */
package com.pritenor.video.framework.impl;

public interface IRecyclerViewItemScrollListener {
	void onItemShow();
	void onItemHide();
}
