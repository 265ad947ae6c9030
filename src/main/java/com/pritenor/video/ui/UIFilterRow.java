/*
 * Shows one recycler row as a horizontal group of radio buttons, one for each TinyCardEntity in a
 * FeedRowEntity's list. onUIRefresh sets the row padding from the show type and rebuilds the
 * buttons only when a different list instance arrives. Each button carries its entity as its tag.
 * eventCheckedChange keeps the entities' checked flags in step with the buttons, tracks the last
 * checked entity and forwards the click to the inherited mUIClickListener.
 */
package com.pritenor.video.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritenor.video.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.List;

/**
 * 筛选框View
 */
public class UIFilterRow extends UIRecyclerBase {

	private LinearLayout vLayout;
	private RadioButton vAll;//全部
	private HorizontalScrollView vScrollView;
	private RadioGroup vGroup;
	
	private List<TinyCardEntity> mList;
	private int mPadding;
	private int mPaddingTop;

	/**
	 * Entity whose flag is cleared when another button becomes checked; null until a checked
	 * entity is seen or clicked, and reset on each rebuild.
	 */
	private TinyCardEntity mLastCheckedEntity;

	public UIFilterRow(Context context, ViewGroup viewGroup, int layoutId) {
		super(context, viewGroup, R.layout.ui_filter_row, layoutId);
	}
	
	@Override
	public void initFindViews() {
		vLayout = (LinearLayout) findViewById(R.id.v_layout);
		vAll = (RadioButton) findViewById(R.id.v_all);
		vScrollView = (HorizontalScrollView) findViewById(R.id.v_scrollview);
		vGroup = (RadioGroup) findViewById(R.id.v_group);
		
		mPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.d_ui_parent_padding_width_13);
		mPaddingTop = mContext.getResources().getDimensionPixelOffset(R.dimen.d_ui_parent_padding_width_4);
	}
	
	@Override
	public void onUIRefresh(String key, int position, Object object) {
		if ("ACTION_SET_VALUE".equals(key)) {
			if (object instanceof FeedRowEntity) {
				FeedRowEntity entity = (FeedRowEntity) object;
				
				// Show type picks the padding: 2 gives top mPadding and bottom mPaddingTop, 3 the
				// reverse, 4 mPadding on both sides, and any other value mPaddingTop on both.
				if (2 == entity.getShowType()) {//最上面为圆角区域，留空
					vLayout.setPadding(0, mPadding, 0, mPaddingTop);
				} else if (3 == entity.getShowType()) {//最下面为圆角区域，留空
					vLayout.setPadding(0, mPaddingTop, 0, mPadding);
				} else if (4 == entity.getShowType()) {//中间区域，留空
					vLayout.setPadding(0, mPadding, 0, mPadding);
				} else {
					vLayout.setPadding(0, mPaddingTop, 0, mPaddingTop);
				}

				// Reference comparison: rebinding the same list object keeps the existing buttons
				// and their checked state, while a new list, even with equal contents, clears the
				// group and rebuilds it.
				if (mList != entity.getList()) {//排除同一个列表数据
					mList = entity.getList();
					mLastCheckedEntity = null;
					vGroup.removeAllViews();//清除布局中保存的内容
					if (EntityUtils.isNotEmpty(mList)) {
						int size = mList.size();
						for (int i = 0; i < size; i++) {
							RadioButton radioButton = getRadioButton(mList.get(i), entity.getBaseLabel());
							// -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
							vGroup.addView(radioButton, -2, -1);

							// The listener is attached only after setChecked, so restoring a saved
							// checked state fires neither eventCheckedChange nor the click
							// listener; if several entities are flagged, mLastCheckedEntity ends
							// on the last one.
							if (mList.get(i).isChecked()) {
								mLastCheckedEntity = mList.get(i);
								radioButton.setChecked(true);
							}
							radioButton.setOnCheckedChangeListener(eventCheckedChange);
						}
					}
				}
			}
		} 
	}

	/**
	 * 创建RadioButton
	 */
	private RadioButton getRadioButton(TinyCardEntity entity, String classId) {
		RadioButton radioButton = new RadioButton(mContext);
		radioButton.setTextColor(mContext.getResources().getColorStateList(R.color.selector_click));
		radioButton.setBackgroundResource(R.drawable.selector_filter_text);
		radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//不显示RadioButton前面的圆

		radioButton.setPadding(mPadding, 0, mPadding, 0);
		radioButton.setGravity(Gravity.CENTER);
		radioButton.setText(entity.getTitle());
		radioButton.setTag(entity);
		// The default tag holds the entity, read back in eventCheckedChange, and tag_key holds the
		// row's base label.
		radioButton.setTag(R.string.tag_key, classId);
		return radioButton;
	}

	/**
	 * 点击事件:checked
	 */
	private CompoundButton.OnCheckedChangeListener eventCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			LogUtils.d(this, "onCheckedChanged", "buttonView=" + buttonView + "  isChecked=" + isChecked);
			// Only the newly checked button is handled; the uncheck event of the previous button
			// is ignored, and its entity is cleared through mLastCheckedEntity instead.
			if (isChecked) {
				if (EntityUtils.isNotNull(mLastCheckedEntity)) {
					mLastCheckedEntity.setChecked(false);
				}

				Object tag = buttonView.getTag();
				if (tag instanceof TinyCardEntity) {
					TinyCardEntity entity = (TinyCardEntity) tag;
					entity.setChecked(true);

					mLastCheckedEntity = entity;
					// The entity id is stored under tag_object before the click is forwarded, so
					// the listener can read both the id and the tag_key label from the button.
					buttonView.setTag(R.string.tag_object, entity.getId());
				}
				if (mUIClickListener != null) {
					mUIClickListener.onClick(buttonView);
				}
			}
		}
		
	};
	
}
