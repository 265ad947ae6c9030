/*
 * Shows a titled, vertical, non-refreshable list of episodes and scrolls it to the episode marked
 * as chosen. initFindViews inflates the layout and finds the title, subtitle and list views.
 * initViewsValue then builds the adapter, whose factory turns view type 41 into an episode row.
 * setViews fills in the texts and the adapter, so it needs both earlier methods to have run, since
 * it uses vTitle and mAdapter. Taps on rows go to mUIClickListener.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.List;

public class UIListChoice extends UIBase {
    private TextView vTitle, vSubTitle;
    private UIRecyclerAdapter mAdapter;
    private List<MediaData.Episode> mAdapterList; // 循环所需
    private UIRecyclerListView vUIRecyclerView;

    public UIListChoice(Context context) {
        super(context);
    }

    public UIListChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIListChoice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_layer_list_choice);

        vTitle = (TextView) findViewById(R.id.v_title);
        vSubTitle = (TextView) findViewById(R.id.v_subtitle);
        vUIRecyclerView = (UIRecyclerListView) findViewById(R.id.ui_recyclerview);
    }

    @Override
    public void initViewsValue() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // The factory builds an episode row only for view type 41 and returns null for any other
        // type.
        mAdapter = new UIRecyclerAdapter(getContext(), new UICoreFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(final Context context, int viewType, ViewGroup parent, int position) {
                switch (viewType) {
                    case 41: // 剧集列表条目
                        UIEpisodeListItem uiEpisodeListItem = new UIEpisodeListItem(context, parent, position);
                        // Every row shares this view's click listener, so a tap on an episode
                        // reaches whoever set that listener.
                        uiEpisodeListItem.setUIClickListener(mUIClickListener);
                        return uiEpisodeListItem;
                }
                return null;
            }
        }));
        // With the footer hidden and pull-to-refresh disabled below, the list shows only the
        // episodes passed to setViews.
        mAdapter.hideFooter();

        vUIRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        vUIRecyclerView.getRefreshableView().setLayoutManager(manager);
        vUIRecyclerView.getRefreshableView().setAdapter(mAdapter);
        vUIRecyclerView.getRefreshableView().setItemAnimator(new DefaultItemAnimator());
    }

    public void setViews(String title, String subtitle, List<MediaData.Episode> adapterList) {
        mAdapterList = adapterList;
        vTitle.setText(title);
        vSubTitle.setText(subtitle);
        // The adapter is refreshed before the scroll below, so the position being scrolled to
        // already exists in the list.
        mAdapter.setData(mAdapterList);
        mAdapter.notifyDataSetChanged();
        if (vUIRecyclerView != null && EntityUtils.isNotEmpty(mAdapterList)) {
            int length = mAdapterList.size();
            // Scrolls to the first episode with isChoice set and stops there. For example, if
            // indexes 5 and 7 are both chosen, the list scrolls to position 5. If none is chosen,
            // the scroll position is not changed.
            for (int i = 0; i < length; i++) {
                MediaData.Episode item = mAdapterList.get(i);
                if (item.isChoice) {
                    vUIRecyclerView.getRefreshableView().scrollToPosition(i);
                    break;
                }
            }
        }
    }
}
