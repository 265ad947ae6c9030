/*
 * A lazily filled cache of one AppSingleton per class. On first request it creates the instance by
 * reflection, initialises it with the app context, and stores it. The method is synchronized, so
 * concurrent first calls create only one instance.
 */
package com.pritenor.video;

import com.pritenor.video.model.AppSingleton;

import java.util.HashMap;

@Deprecated
public class SingletonManager {

	private static SingletonManager mThis =new SingletonManager();

	private static HashMap<Class<?>, AppSingleton> mSingletonList = new HashMap<Class<?>, AppSingleton>();

	@Deprecated
	public static SingletonManager getInstance() {
		return mThis;
	}

	@Deprecated
	public synchronized <T extends AppSingleton> T getSingleton(Class<T> tItem) {
		if (mSingletonList.containsKey(tItem)) {
			return (T) mSingletonList.get(tItem);
		}
		T tInstance= null;
		try {
			// Requires an accessible no-argument constructor. On failure null is returned and
			// nothing is cached, so the next call tries again.
			tInstance = tItem.newInstance();
			tInstance.init(com.pritenor.video.common.internal.SingletonManager.getAppContext());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		mSingletonList.put(tItem, tInstance);
		return tInstance;
	}
	
}
