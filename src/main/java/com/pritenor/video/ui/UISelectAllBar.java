/*
 * Bar of three text views, left, middle and right. Each can be set for text, background and click
 * listener through setView, or for text alone through the single-argument setters. Every setter
 * returns the bar so calls can be chained.
 */
package com.pritenor.video.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.corevideo.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;

/**
 * 全选栏View
 */
public class UISelectAllBar extends UIBase {

	private TextView vLeft;//左边按钮
	private TextView vMiddle;//中间文字控件
	private TextView vRight;//右边按钮
	
	public UISelectAllBar(Context context) {
		super(context);
	}

	public UISelectAllBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UISelectAllBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initFindViews() {
		inflateView(R.layout.ui_selectallbar);
		vLeft = (TextView) findViewById(R.id.v_left);
		vMiddle = (TextView) findViewById(R.id.v_middle);
		vRight = (TextView) findViewById(R.id.v_right);
	}

	public UISelectAllBar setLeftView(int textId, int imageviewId, View.OnClickListener listener) {
		return setView(vLeft, textId, imageviewId, listener);
	}

	public UISelectAllBar setMiddleView(int textId, int imageviewId, View.OnClickListener listener) {
		return setView(vMiddle, textId, imageviewId, listener);
	}
	
	public UISelectAllBar setRightView(int textId, int imageviewId, View.OnClickListener listener) {
		return setView(vRight, textId, imageviewId, listener);
	}
	
	/**
	 * Ids of 0 or less clear rather than set: the text becomes empty, the view goes to
	 * AppUtils.onDestoryViewWithImage, and a null listener removes any earlier one.
	 */
	private UISelectAllBar setView(TextView textView, int textId, int imageviewId, View.OnClickListener listener) {
		if (textId > 0) {
			textView.setText(textId);
		} else {
			textView.setText("");
		}

		if (imageviewId > 0) {
			textView.setBackgroundResource(imageviewId);
		} else {
			AppUtils.onDestoryViewWithImage(textView);
		}

		if (listener != null) {
			textView.setOnClickListener(listener);
		} else {
			textView.setOnClickListener(null);
		}
		
		return this;
	}

	/**
	 * Text-only setters leave the background and listener as they are, and an id of 0 or less
	 * blanks the text.
	 */
	public UISelectAllBar setLeftView(int textId) {
		if (textId > 0) {
			vLeft.setText(textId);
		} else {
			vLeft.setText("");
		}
		return this;
	}

	public UISelectAllBar setMiddleView(int textId) {
		if (textId > 0) {
			vMiddle.setText(textId);
		} else {
			vMiddle.setText("");
		}
		return this;
	}

	public UISelectAllBar setMiddleView(String text) {
		// Unlike the int overload, a null or empty string leaves the current text unchanged
		// instead of clearing it.
		if (!TextUtils.isEmpty(text)) {
			vMiddle.setText(text);
		}
		return this;
	}

	public UISelectAllBar setRightView(int textId) {
		if (textId > 0) {
			vRight.setText(textId);
		} else {
			vRight.setText("");
		}
		return this;
	}
}
