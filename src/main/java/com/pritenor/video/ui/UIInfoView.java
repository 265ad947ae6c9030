/*
 * Recycler row that shows a FeedRowEntity's base label as text, with a line limit the caller can
 * adjust.
 */
package com.pritenor.video.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIInfoView extends UIRecyclerBase {

	private TextView vInfo;
	
	private FeedRowEntity mEntity;
	
	public UIInfoView(Context context, ViewGroup viewGroup, int layoutId) {
		super(context, viewGroup, R.layout.ui_infoview, layoutId);
	}
	
	@Override
	public void initFindViews() {
		vInfo = (TextView) findViewById(R.id.v_info);
	}
	
	@Override
	public void onUIRefresh(String key, int position, Object object) {
		if ("ACTION_SET_VALUE".equals(key)) {
			if (object instanceof FeedRowEntity) {
				// Each refresh overwrites the kept entity with the newest FeedRowEntity.
				mEntity = (FeedRowEntity) object;

				vInfo.setText(TxtUtils.isEmpty(mEntity.getBaseLabel(), ""));
			}
		}
	}

	/**
	 * 设置最大行数，小于等于1时按2行处理
	 */
	public void setTextLines(int maxLines) {
		// Values of 1 or less become 2, e.g. 0 -> 2, 1 -> 2, 5 -> 5; only vInfo's line limit
		// changes.
		vInfo.setMaxLines(maxLines <= 1 ? 2 : maxLines);
	}

}
