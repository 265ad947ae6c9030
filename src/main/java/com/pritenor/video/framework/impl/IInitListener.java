/*
 * Three view-setup hooks: finding views, filling in their values and registering events.
 */
package com.pritenor.video.framework.impl;

public interface IInitListener {
	/**
	 * 获取视图id
	 */
	void initFindViews();
	
	/**
	 * 赋值
	 */
	void initViewsValue();
	
	/**
	 * 注册事件
	 */
	void initViewsEvent();
}
