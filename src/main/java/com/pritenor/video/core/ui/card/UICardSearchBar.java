/*
 * Shows a search field that acts as a button, with a message view beside it. On bind the hint is
 * taken from the stored search key in CPreference, not from the row. Tapping the field opens a
 * Search link carrying that key. Tapping the message view opens a Setting link.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * 头部是搜索条
 */
public class UICardSearchBar extends UIRecyclerBase {
	
	public UICardSearchBar(Context context, ViewGroup parent, int typeView){
		super(context, parent, R.layout.ui_card_searchbar, typeView);
	}

	private EditText searchbar;

	FeedRowEntity feedRowEntity;

	private View message;

	@Override
	public void initFindViews() {
		searchbar = (EditText)findViewById(R.id.v_edit);
		message = findViewById(R.id.v_message);
	}

	@Override
	public void onUIRefresh(String action, int position, Object data) {
		if("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
			feedRowEntity = (FeedRowEntity) data;
			setSearchHintText(CPreference.getInstance().getSearchKey());
			// The listeners are attached on each bind; they hold no row data.
			searchbar.setOnClickListener(click_search);
			message.setOnClickListener(click_message);
		}
	}

	View.OnClickListener click_search = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The key is read again at tap time, so it follows any preference change made since
			// the hint was set.
			CUtils.getInstance().openLink(mContext,
					CEntitys.createLinkHostTitleParam("Search", "op-mine", CPreference.getInstance().getSearchKey()),null, null, null, 0);
		}
	};

	View.OnClickListener click_message = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CUtils.getInstance().openLink(mContext,
					CEntitys.createLinkHost("Setting", "op-mine"),null, null, null, 0);
		}
	};

	/**
	 * When TxtUtils reports an empty text, the default search name resource is used as the hint.
	 */
	public void setSearchHintText(String text) {
		if (TxtUtils.isEmpty(text)) {
			searchbar.setHint(R.string.v_defaultsearch_name);
		} else {
			searchbar.setHint(text);
		}
	}
}
