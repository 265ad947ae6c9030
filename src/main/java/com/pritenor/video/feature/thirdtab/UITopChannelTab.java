/*
 * A LinearLayout header with two text tabs and a trailing menu icon that switches which tab is
 * styled as selected and forwards user clicks to one listener. init() inflates the layout and
 * attaches one shared click handler to the left tab, the right tab and the menu icon; that handler
 * restyles the pair and reports position 0 or 1, or reports a menu click. setSelected(int) applies
 * the same styling without notifying the listener, so callers can set the starting tab themselves.
 * The menu icon can be loaded from a URL through Glide, shown or hidden.
 */
package com.pritenor.video.feature.thirdtab;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.R;
import com.pritenor.video.framework.utils.ViewUtils;

/**
 * 左右两个tab加右侧菜单按钮的顶部栏
 */
public class UITopChannelTab extends LinearLayout {
	private TextView mLeftTextView;
	private TextView mRightTextView;
	private ImageView mMoreMenu;

	private OnEventChangeListener mOnEventChangeListener;

	/**
	 * Clicks do nothing at all while no listener is set, so the tabs do not even restyle before
	 * setOnTabChangeListener has been called. Tapping the tab that is already selected returns
	 * early, so onTabChange fires only on a real switch.
	 */
	private View.OnClickListener mOnClickListener = view -> {
			if (mOnEventChangeListener == null) {
				return;
			}

			int i = view.getId();
			if (i == R.id.left_tab) {
				if (mLeftTextView.isSelected()) {
					return;
				}

				setSelected(mLeftTextView);
				setUnselected(mRightTextView);
				mOnEventChangeListener.onTabChange(0);

			} else if (i == R.id.right_tab) {
				if (mRightTextView.isSelected()) {
					return;
				}

				setSelected(mRightTextView);
				setUnselected(mLeftTextView);
				mOnEventChangeListener.onTabChange(1);

			} else if (i == R.id.more_menu) {
				mOnEventChangeListener.onMoreMenuClick();
			}
	};

	public UITopChannelTab(Context context) {
		super(context);
		init();
	}

	public UITopChannelTab(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UITopChannelTab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public UITopChannelTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {

		// Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT width
		// and WRAP_CONTENT height are set here instead. The findViewById calls must come after
		// addView because they search this view's children.
		RelativeLayout v = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_top_channel_tab, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params);
		this.addView(v);
		mLeftTextView = findViewById(R.id.left_tab);
		mRightTextView = findViewById(R.id.right_tab);
		mLeftTextView.setOnClickListener(mOnClickListener);
		mRightTextView.setOnClickListener(mOnClickListener);

		mMoreMenu = findViewById(R.id.more_menu);
		mMoreMenu.setOnClickListener(mOnClickListener);
	}

	public void setLeftTitle(String lvalue) {
		mLeftTextView.setText(lvalue);
	}


	public void setLeftTitleColor(String normal, String selected){
		ViewUtils.setStateTextColor(mLeftTextView,normal,selected);
	}

	public void setRightTitle(String lvalue) {
		mRightTextView.setText(lvalue);
	}


	public void setRightTitleColor(String normal, String selected){
		ViewUtils.setStateTextColor(mRightTextView,normal,selected);
	}

	/**
	 * 设置tab的选中状态
	 * @param position 选中的tab位于第几个位置
	 */
	public void setSelected(int position) {
		// Any position other than 0 or 1 is ignored. Unlike a click, this never calls the listener
		// and restyles even when the tab is already selected.
		if (position == 0) {
			setSelected(mLeftTextView);
			setUnselected(mRightTextView);

		} else if (position == 1) {
			setSelected(mRightTextView);
			setUnselected(mLeftTextView);

		}
	}

	public void setOnTabChangeListener(OnEventChangeListener onEventChangeListener){
		mOnEventChangeListener = onEventChangeListener;
	}

	/**
	 * The selected tab is 18.7sp, bold and fully opaque, while setUnselected gives 15sp, a null
	 * typeface and 60% alpha. The view's selected flag set here is also what the click handler
	 * checks to skip repeat taps.
	 */
	private void setSelected(TextView textView){
		textView.setSelected(true);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18.7f);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setAlpha(1f);
	}

	private void setUnselected(TextView textView){
		textView.setSelected(false);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
		textView.setTypeface(null);
		textView.setAlpha(0.6f);
	}

	public interface OnEventChangeListener {

		/**
		 * 点击tab的响应事件
		 * @param position 点击的tab位于第几个位置
		 */
		void onTabChange(int position);

		/**
		 * 右侧的menu icon的点击响应事件
		 */
		void onMoreMenuClick();

	}

	public ImageView getMoreMenu(){
		return mMoreMenu;
	}

	public void setMenuImgUrl(String url){

		// A null or empty URL leaves the current icon unchanged. With a CustomTarget the loaded
		// drawable goes straight onto the menu icon, and the empty onLoadCleared leaves the icon
		// as it is when the request is cleared.
		if (!TextUtils.isEmpty(url)){
			Glide.with(getContext())
					.load(url)
					.into(new CustomTarget<Drawable>() {
						@Override
						public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
							mMoreMenu.setImageDrawable(resource);
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {

						}
					});
		}
	}

	public void showMoreMenu(){
		mMoreMenu.setVisibility(VISIBLE);
	}

	public void hideMoreMenu(){
		mMoreMenu.setVisibility(GONE);
	}
}
