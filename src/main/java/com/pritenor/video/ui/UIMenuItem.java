/*
 * A single menu entry made of an icon, the frame behind it and a title, all set in one setViews
 * call that returns the item for chaining. Clicks and the enabled state go to the inner views
 * rather than to the item itself.
 */
package com.pritenor.video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.corevideo.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;

/**
 * 菜单项
 */
public class UIMenuItem extends UIBase {

	private LinearLayout vLayout;
	private RelativeLayout vIconLayout;
	private ImageView vIcon;
	private TextView vTitle;
	
	public UIMenuItem(Context context) {
		super(context);
	}

	public UIMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UIMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initFindViews() {
		inflateView(R.layout.ui_menuitem);
		vLayout = (LinearLayout) findViewById(R.id.v_layout);
		vIconLayout = (RelativeLayout) findViewById(R.id.v_icon_layout);
		vIcon = (ImageView) findViewById(R.id.v_icon);
		vTitle = (TextView) findViewById(R.id.v_title);
	}

	/**
	 * 初始化
	 */
	public UIMenuItem setViews(int imageId, int imageviewId, int titleId, View.OnClickListener listener) {
		// A resource id of 0 or less means none: the view is handed to
		// AppUtils.onDestoryViewWithImage instead of being given a resource, and the title is
		// blanked.
		if (imageId > 0) {
			vIcon.setImageResource(imageId);
		} else {
			AppUtils.onDestoryViewWithImage(vIcon);
		}

		if (imageviewId > 0) {
			vIconLayout.setBackgroundResource(imageviewId);
		} else {
			AppUtils.onDestoryViewWithImage(vIconLayout);
		}

		if (titleId > 0) {
			vTitle.setText(titleId);
		} else {
			vTitle.setText("");
		}
		// Both branches amount to setOnClickListener(listener), so a null listener removes any
		// earlier one.
		if (listener != null) {
			vLayout.setOnClickListener(listener);
		} else {
			vLayout.setOnClickListener(null);
		}
		
		return this;
	}

	/**
	 * 设置是否可点击
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// super.setEnabled is not called and vTitle is not touched, so only the layout, the icon
		// frame and the icon switch state.
		vLayout.setEnabled(enabled);
		vIconLayout.setEnabled(enabled);
		vIcon.setEnabled(enabled);
	}
}
