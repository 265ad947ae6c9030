/*
 * Horizontal container that holds UIMenuItem views added by the caller, with its layout inflated
 * in initFindViews.
 */
package com.pritenor.video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pritenor.video.corevideo.R;
import com.pritenor.video.framework.ui.UIBase;

/**
 * 菜单栏
 */
public class UIMenuBar extends UIBase {

	private LinearLayout vLayout;

	private UIMenuItem vUIDelete;
	private UIMenuItem vUISend;
	
	public UIMenuBar(Context context) {
		super(context);
	}

	public UIMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UIMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initFindViews() {
		inflateView(R.layout.ui_menubar);
		vLayout = (LinearLayout) findViewById(R.id.v_layout);
	}

	/**
	 * 增加菜单
	 */
	public void addMenuItem(UIMenuItem uiMenuItem) {
		// WRAP_CONTENT width, MATCH_PARENT height and weight 1, so the items split the bar's spare
		// width equally; vLayout comes from initFindViews, which must have run first.
		vLayout.addView(uiMenuItem, new LinearLayout.LayoutParams(-2, -1, 1));
	}

	/**
	 * 清除所有MenuItem
	 */
	public void clearMenuItem() {
		vLayout.removeAllViews();//清除布局中保存的内容
	}

}
