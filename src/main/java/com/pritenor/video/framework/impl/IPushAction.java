/*
 * Push-messaging hooks: initialise with a Context, connect from an Activity, register or
 * unregister an environment, and drop followed topics.
 */
package com.pritenor.video.framework.impl;

import android.app.Activity;
import android.content.Context;

public interface IPushAction {
	void initPush(Context context);
	void connect(Activity context);
	void registerMiPushEnv();
	void unregisterMiPushEnv();
	void unsubscribeFollowTopics();
}
