/*
 * Builds and refreshes play pop-up views, identified by type such as TV_PROGRAM_MENU or
 * TV_SELECT_CHANNEL.
 */
package com.pritenor.video.framework.impl;

import android.view.View;

public interface IUpdatePlayPop {

	int TV_PROGRAM_MENU = 1;
	int TV_SELECT_CHANNEL = 2;

	void updatePlayPop(int type);
	View createPlayPop(int type);
}
