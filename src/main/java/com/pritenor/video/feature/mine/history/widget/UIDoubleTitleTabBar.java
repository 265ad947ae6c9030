/*
 * Top bar for the history screen that inflates a back icon and one tab label, sets the label's
 * font and colour, and forwards back taps to a TabClickListener. UIBase runs initFindViews to
 * inflate and look up views, then initViewsEvent to wire the click handler. The listener setter
 * can be called at any time, but back taps are dropped while no listener is set.
 */
package com.pritenor.video.feature.mine.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.ui.UIBase;

/**
 * Usage : Top bar with a back button and a title tab, out-put the back click event
 */

public class UIDoubleTitleTabBar extends UIBase implements View.OnClickListener {
    // left Tab
    private TextView mLeftTab;
    // tab switch listener
    private TabClickListener mTabClickListener;
    //back Image Button
    private ImageView mBackIv;


    public UIDoubleTitleTabBar(Context context) {
        super(context);
    }

    public UIDoubleTitleTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDoubleTitleTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * May be null; onClick checks for that before calling back.
     */
    public void setTabClickListener(TabClickListener tabClickListener) {
        mTabClickListener = tabClickListener;
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_double_title_tabbar);
        mBackIv=(ImageView)findViewById(R.id.v_back);
        mLeftTab = (TextView) findViewById(R.id.left_tab);
        FontUtils.setTypeface(mLeftTab,FontUtils.MIPRO_MEDIUM);
        // Must come after the lookups, since switchTab dereferences mLeftTab.
        switchTab(true);
    }

    @Override
    public void initViewsEvent() {
        mBackIv.setOnClickListener(this);
    }

    /**
     * Always shows the left tab as selected; the argument is ignored.
     */
    public void switchTab(boolean leftTab) {
        mLeftTab.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so any other id is ignored.
        int id = v.getId();
        if (id == R.id.v_back) {
            if (mTabClickListener != null) {
                mTabClickListener.back();
            }
        }
    }


    /**
     * Callback for the host screen; back is the method this bar fires when the back icon is
     * tapped.
     */
    public interface TabClickListener {
        void onTabSwitch(boolean leftTab);
        void back();
    }
}
