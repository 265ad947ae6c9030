/*
 * Shows a dialog list of feed entities as plain vertical rows with pull-to-refresh off, either as
 * episodes through showVideoList or as focus/clip rows with a caller's click handler through
 * showVideoFocusOrClipList. Rows come from UICoreFactory, with view types 31 and 58 to 61 mapped
 * to card classes. selectIndex remembers the row whose episode has isChoice set: initSelectIndex
 * derives it from new data, and selectItem moves the choice to another episode id and refreshes
 * the affected rows. After new data arrives, onUIShow on the list runs with a 500 ms delay.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.card.UICardTextBigImage;
import com.pritenor.video.core.ui.card.UICardTextRightImage;
import com.pritenor.video.core.ui.card.UICardTextSingleMulti;
import com.pritenor.video.core.ui.card.UICardTextThreeImage;
import com.pritenor.video.core.ui.card.UIListWide;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

public class UIDetailDialogVideoList extends UIBase {
    public UIDetailDialogVideoList(Context context) {
        super(context);
    }

    public UIDetailDialogVideoList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDetailDialogVideoList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private UIRecyclerListView mUiRecyclerListView;
    private UIRecyclerAdapter mAdapter;
    /**
     * The list currently handed to the adapter. selectItem indexes it by adapter position.
     */
    private List<? extends BaseEntity> mVideoDataList;
    private View.OnClickListener mFocusAndClipItemClickListener;
    /**
     * -1 means no chosen row is known; any other value is a position in mVideoDataList.
     */
    private int selectIndex = -1;

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_detail_dialog_video_list);
        mUiRecyclerListView = findViewById(R.id.ui_recycler_view_video_list);
        mAdapter = new UIRecyclerAdapter(getContext(), new UICoreFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context context, int viewType, ViewGroup parent, int layout) {
                UIRecyclerBase ui = null;
                // Only these five view types produce a UI; any other viewType returns null.
                if (31 == viewType) {
                    UIListWide uiListWide = new UIListWide(context, parent, getStyle());
                    // The listener field is read on each click, so reused rows follow the latest
                    // listener.
                    uiListWide.setUIClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mFocusAndClipItemClickListener != null) {
                                mFocusAndClipItemClickListener.onClick(v);
                            }
                        }
                    });
                    ui = uiListWide;
                } else if (58 == viewType) {
                    // The four text card types all hide their feedback button in this list.
                    UICardTextSingleMulti uiCard1Image = new UICardTextSingleMulti(context, parent, getStyle());
                    uiCard1Image.setShowFeedBackButton(false);
                    ui = uiCard1Image;
                } else if (59 == viewType) {
                    UICardTextRightImage uiCard1Image = new UICardTextRightImage(context, parent, getStyle());
                    uiCard1Image.setShowFeedBackButton(false);
                    ui = uiCard1Image;
                } else if (60 == viewType) {
                    UICardTextThreeImage uiCard1Image = new UICardTextThreeImage(context, parent, getStyle());
                    uiCard1Image.setShowFeedBackButton(false);
                    ui = uiCard1Image;
                } else if (61 == viewType) {
                    UICardTextBigImage uiCard1Image = new UICardTextBigImage(context, parent, getStyle());
                    uiCard1Image.setShowFeedBackButton(false);
                    ui = uiCard1Image;
                }

                return ui;
            }
        }));
        // With the footer hidden and the mode disabled, the list shows only the supplied rows,
        // with no load-more or refresh gestures.
        mAdapter.hideFooter();
        mUiRecyclerListView.setMode(PullToRefreshBase.Mode.DISABLED);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mUiRecyclerListView.getRefreshableView().setLayoutManager(layoutManager);
        mUiRecyclerListView.getRefreshableView().setAdapter(mAdapter);

        // Gives the adapter an empty list rather than null before any data is shown.
        if (mVideoDataList == null) {
            mVideoDataList = new ArrayList<>();
        }
        mAdapter.setData(mVideoDataList);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the data is swapped, the chosen
     * index is recomputed, the list jumps to the top and the delayed show notice is posted.
     */
    public void showVideoList(List<? extends BaseEntity> entityList) {
        if (entityList == null) {
            return;
        }
        mVideoDataList = entityList;
        mAdapter.setData(mVideoDataList);
        initSelectIndex(mVideoDataList);
        mUiRecyclerListView.scrollToPosition(0);
        notifyUIShow();
    }

    /**
     * The counter i advances only for FeedRowEntity items, so it matches the adapter position only
     * when every item is one. If several episodes are chosen, the last one wins. If none is
     * chosen, selectIndex keeps its previous value.
     */
    private void initSelectIndex(List<? extends BaseEntity> entityList) {
        int i = 0;
        for (BaseEntity entity : entityList) {
            if (entity instanceof FeedRowEntity) {
                FeedRowEntity feedRowEntity = (FeedRowEntity) entity;
                if (feedRowEntity.getTag() instanceof MediaData.Episode) {
                    MediaData.Episode episode = (MediaData.Episode) feedRowEntity.getTag();
                    if (episode.isChoice) {
                        selectIndex = i;
                    }
                }

                i++;
            }
        }
    }

    /**
     * Does not touch selectIndex. The stored listener is used by UIListWide rows through the
     * wrapper set up in initFindViews.
     */
    public void showVideoFocusOrClipList(List<FeedRowEntity> entityList, View.OnClickListener itemClickListener) {
        if (entityList == null) {
            return;
        }
        mFocusAndClipItemClickListener = itemClickListener;
        mVideoDataList = entityList;
        mAdapter.setData(mVideoDataList);
        notifyUIShow();
    }

    /**
     * Posted on the list view and delayed by 500 ms, so onUIShow runs after the new data has had
     * time to lay out.
     */
    private void notifyUIShow() {
        mUiRecyclerListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mUiRecyclerListView.onUIShow();
            }
        }, 500);
    }

    /**
     * Acts only when the first row is a FeedRowEntity tagged with an Episode, and from then on
     * treats every row that way. It clears the old choice, marks the row whose episode id matches,
     * refreshes that row and scrolls it into view.
     */
    public void selectItem(String episodeId) {
        if (TxtUtils.isEmpty(episodeId)) {
            return;
        }
        if (mVideoDataList == null || mVideoDataList.size() == 0) {
            return;
        }
        if (!(mVideoDataList.get(0) instanceof FeedRowEntity)) {
            return;
        }
        if (!(((FeedRowEntity) mVideoDataList.get(0)).getTag() instanceof MediaData.Episode)) {
            return;
        }
        // The old index is checked against the current size because the list may have been
        // replaced by a shorter one since it was recorded.
        if (selectIndex != -1) {
            if (selectIndex < mVideoDataList.size()) {
                ((MediaData.Episode) ((FeedRowEntity) mVideoDataList.get(selectIndex)).getTag()).isChoice = false;
                mAdapter.notifyItemChanged(selectIndex);
            }
        }

        List recyclerBeanList = mAdapter.getData();

        if (recyclerBeanList == null || recyclerBeanList.size() <= 0) {
            return;
        }

        int newSelectIndex = -1;
        // Every episode's isChoice is rewritten, so at most the last matching id stays chosen. If
        // no id matches, newSelectIndex stays -1 while selectIndex keeps its earlier value.
        for (int i = 0, size = recyclerBeanList.size(); i < size; i++) {
            MediaData.Episode selectEpisode = (MediaData.Episode) ((FeedRowEntity) recyclerBeanList.get(i)).getTag();
            if (episodeId.equals(selectEpisode.id)) {
                selectEpisode.isChoice = true;
                selectIndex = i;
                newSelectIndex = i;
            } else {
                selectEpisode.isChoice = false;
            }
        }
        mAdapter.notifyItemChanged(newSelectIndex);
        // The scroll is posted so that it runs on the view's queue after the change notice is
        // handled.
        if (newSelectIndex >= 0) {
            final int finalNewSelectIndex = newSelectIndex;
            mUiRecyclerListView.post(new Runnable() {
                @Override
                public void run() {
                    mUiRecyclerListView.scrollToPosition(finalNewSelectIndex);
                }
            });
        }
    }
}
