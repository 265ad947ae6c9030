/*
 * Panel with a radio tab bar and two UIGridChoice_New slots, where only the first slot, the
 * episode tab, is wired up. The summary button and the second layout are hidden in initFindViews.
 * Span count, data, click listener and refresh calls are forwarded to layout1 alone. The close
 * icon gets the same listener that setChoiceSingleViews hands on to the grid.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;

import java.util.List;

/**
 * 剧集 TabPage界面
 */
public class UIGridChoice_NewTabPage extends UIBase {

    public UIGridChoice_NewTabPage(Context context) {
        super(context);
    }

    public UIGridChoice_NewTabPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIGridChoice_NewTabPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RadioGroup rg_bottombar;
    private RadioButton rbEpisodeTab;
    private RadioButton rbSummaryTab;

    private UIGridChoice_New layout1,layout2;

    private ImageView vClose;

    /**
     * Holds the last checked radio id, starting at 0; the change listener only records it.
     */
    private int prePageIndex = 0;

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_layer_grid_choice_newpage);
        rg_bottombar = (RadioGroup) findViewById(R.id.rg_bottombar);
        rbEpisodeTab = (RadioButton) findViewById(R.id.rb_1);
        rbEpisodeTab.setText(R.string.v_episode_select);
        rbSummaryTab = (RadioButton) findViewById(R.id.rb_2);
        rbSummaryTab.setText(R.string.v_episode_select_summary);
        rbSummaryTab.setVisibility(GONE);

        layout1 = (UIGridChoice_New) findViewById(R.id.layout1);
        layout2 = (UIGridChoice_New) findViewById(R.id.layout2);
        layout2.setVisibility(GONE);

        vClose = (ImageView) findViewById(R.id.v_close);

        rg_bottombar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking the same id again returns early.
                if(prePageIndex == checkedId){
                    return;
                }
                prePageIndex = checkedId;
            }
        });

    }

    public void setSpanCount(int spanCount){
        layout1.setSpanCount(spanCount);
    }

    /**
     * Only layout1 gets the listener; layout2 is never given one here.
     */
    @Override
    public void setUIClickListener(OnClickListener listener) {
        mUIClickListener = listener;
        layout1.setUIClickListener(listener);

    }

    public void setChoiceSingleViews( String title,String sublTitle, final List<MediaData.Episode> list,boolean ispay, OnClickListener listener) {

        layout1.setChoiceSingleViews(title,sublTitle,list,ispay,listener);
        // The close icon and the grid pages share the one listener passed in, so it sees clicks
        // from both.
        vClose.setOnClickListener(listener);
    }

    public void notifyDataSetChanged() {
        layout1.notifyDataSetChanged();
    }
}
