/*
 * Returns the BaseFragment that corresponds to a given resource id.
 */
package com.pritenor.video.framework.impl;

import com.pritenor.video.framework.core.BaseFragment;

public interface IFragmentFactory {
	BaseFragment createFragment(int resId);
}
