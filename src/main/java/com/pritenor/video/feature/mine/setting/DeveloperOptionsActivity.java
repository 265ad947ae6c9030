/*
 * Shows DeveloperOptionsFragment inside the activity_developeroptions layout, below a title bar
 * whose back icon finishes the activity. The base class's init hooks find the title bar first and
 * then fill it and add the fragment.
 */
package com.pritenor.video.feature.mine.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.common.core.CoreOnlineAppCompatActivity;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;

public class DeveloperOptionsActivity extends CoreOnlineAppCompatActivity{

	private UITitleSwitcherBar mUiTitleSwitcherBar;
	private Fragment mFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_developeroptions);
	}

	@Override
	public void initFindViews() {
		MiuiUtils.setStatusBarDarkMode(mContext, true);
		mUiTitleSwitcherBar=(UITitleSwitcherBar)findViewById(R.id.ui_titlebar);
	}

	@Override
	public void initViewsValue() {
		// setImgLeft returns the bar itself, which lets setTitle be chained onto it.
		mUiTitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();

					}
				}).setTitle(R.string.v_developer_options, null, null);

		// replace swaps in a new fragment each time this runs. The code here needs
		// mUiTitleSwitcherBar to have been set already by initFindViews, since it calls methods on
		// it.
		mFragment= new DeveloperOptionsFragment();
		getFragmentManager().beginTransaction().replace(R.id.v_fragment_layout, mFragment).commit();
	}



	
	@Override
	public void initViewsEvent() {
		
	}


	@Override
	public void onUIRefresh(String msgId, int code, Object arg) {
		
	}

	@Override
	public void runAction(String actionId, int code, Object arg) {
		
	}

	@Override
	public String getPageName() {
		return null;
	}




}
