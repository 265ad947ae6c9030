/*
 * Pairs a vertical tab strip with a list of feed rows taken from a LiveTVChannelEntity, and keeps
 * the two in step. Picking a tab looks up that tab's row and scrolls the list to it. A user drag
 * lets later scroll events move the tab selection to follow the first visible row. setData stores
 * the entity that both panes read, so tab, scroll and selection calls depend on it being set
 * first. Style setters register colour entities that the card factory applies to each card it
 * builds. Card clicks pass through a shared listener that checks the network, marks the clicked
 * row checked and forwards the click to the caller's listener.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.LiveTVChannelEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.card.UIBanner;
import com.pritenor.video.core.ui.card.UICardIconTitleDesc;
import com.pritenor.video.core.ui.card.UICardTitleLine;
import com.pritenor.video.core.ui.card.UICardTitleTimeButton;
import com.pritenor.video.core.ui.card.UIGone;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.common.LiveTvPlayStatistics;

import java.util.List;

public class UIVerticalTabList extends UIBase {
    /**
     * Callback fired each time the list comes to rest after a scroll, so callers can react to what
     * is now on screen.
     */
    public interface IOnListViewItemShow{
        void onListViewItemShow();
    }
    private String mType;
    private UIVerticalTabLayout vUITabLayout;
    private UIRecyclerView vUIRecyclerView;
    private TabAdapter mTabAdapter;
    private LiveTVChannelEntity mEntity;
    private ColorUtils.ColorEntity mTabColor;
    private ColorUtils.ColorEntity mListColor;
    private boolean mHideBanner;
    private OnClickListener mListViewItemClick;
    private IOnListViewItemShow mListViewItemShow;
    /**
     * First visible list position last used to pick a tab; a tab is selected only when this
     * changes, so repeated scroll events over the same row do nothing.
     */
    private int mLastTabPosition;
    /**
     * True while scrolling should move the tab selection: set when the user starts dragging or
     * when scrollList asks for it, and cleared when scrolling goes idle.
     */
    private boolean isNeedSelectTab;
    private FeedRowEntity mLastTabRow;
    /**
     * Row currently marked checked in the list; setLastListRow unchecks it before checking a
     * different row, so only one row stays checked through that method.
     */
    private FeedRowEntity mLastListRow;


    public UIVerticalTabList(Context context) {
        super(context);
    }

    public UIVerticalTabList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIVerticalTabList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_vertical_tablist);
        vUITabLayout = (UIVerticalTabLayout) findViewById(R.id.ui_vertical_tablayout);
        vUIRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recyclerview);
        vUITabLayout.setTabSelectedListener(new UIVerticalTabLayout.ITabSelectedListener() {
            @Override
            public void onTabSelected(UIBase uiBase, final int position) {
                // Guards against tab events that arrive before setData or for a position outside
                // the tab list. Passing false makes scrollList select the tab at once instead of
                // leaving it to later scroll events.
                if(EntityUtils.isNotNull(mEntity) && EntityUtils.isNotEmpty(mEntity.getTabList(), position)){
                    final FeedRowEntity row = mEntity.getTabList().get(position);
                    scrollList(row, false);
                    LiveTvPlayStatistics.reportClick(mType, row);
                }
            }
        });
        // Pull-to-refresh is switched off, so the list only scrolls.
        vUIRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        vUIRecyclerView.setUIFactory(new UICoreFactory(new IUIRecyclerCreateListener() {
            @Override
            public UIRecyclerBase onCreateUI(Context context, int layoutType, ViewGroup parent, int style) {
                // Each matched card gets the list colour key if setListViewStyle set one, and
                // onThemeChanged runs at once so the colours apply before binding. Only types 95
                // and 50 receive the click handler, and only when a caller listener was already
                // set. Unmatched layout types return null.
                if ((94 == layoutType) || (97 == layoutType) || (98 == layoutType)) {
                    UICardTitleLine vResult = new UICardTitleLine(context, parent, style);
                    if (mListColor != null) {
                        vResult.setColorKey(mListColor.colorKey);
                        vResult.onThemeChanged();
                    }
                    return vResult;
                } else if (95 == layoutType) {
                    UICardIconTitleDesc vResult = new UICardIconTitleDesc(context, parent, style);
                    if (mListColor != null) {
                        vResult.setColorKey(mListColor.colorKey);
                        vResult.onThemeChanged();
                    }
                    if (mListViewItemClick != null) {
                        vResult.setUIClickListener(eListClick);
                    }
                    return vResult;
                } else if (50 == layoutType) {
                    UICardTitleTimeButton vResult = new UICardTitleTimeButton(context, parent, style);
                    if (mListColor != null) {
                        vResult.setColorKey(mListColor.colorKey);
                        vResult.onThemeChanged();
                    }
                    if (mListViewItemClick != null) {
                        vResult.setUIClickListener(eListClick);
                    }
                    return vResult;
                } else if ((103 == layoutType) && mHideBanner) {
                    return new UIGone(context, parent, getStyle());
                } else if (103 == layoutType) {
                    UIBanner vResult = new UIBanner(context, parent, getStyle());
                    vResult.setDefaultMargin(0, 0);
                    return vResult;
                }
                return null;
            }
        }));
        vUIRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LogUtils.d("xxx", "onScrollStateChanged", "newState=" + newState);
                // Only a user drag turns on tab following, so a programmatic scroll started by
                // scrollList(row, false) does not override the tab it already selected.
                if(RecyclerView.SCROLL_STATE_DRAGGING == newState){
                    isNeedSelectTab = true;
                }else if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    isNeedSelectTab = false;
                    if(mListViewItemShow != null){
                        mListViewItemShow.onListViewItemShow();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(isNeedSelectTab){
                    int firstPos = vUIRecyclerView.getUIRecyclerListView().getFirstVisiblePosition();
                    int lastPos = vUIRecyclerView.getUIRecyclerListView().getLastVisiblePosition();
                    // When the last row is visible the list cannot scroll further, so the last
                    // position is used instead of the first. For example, with 10 rows, first
                    // visible 7 and last visible 9, the value 9 is used, so the final tab can
                    // still be reached.
                    if(EntityUtils.isNotEmpty(mEntity.getList()) && lastPos == mEntity.getList().size() - 1){
                        firstPos = lastPos;
                    }
                    if (mLastTabPosition != firstPos) {
                        mLastTabPosition = firstPos;
                        selectTab(mLastTabPosition);
                    }
                }
            }
        });
    }

    public void setType(String type){
        mType = type;
    }

    /**
     * A positive colour resource id sets the tab strip background, and any other value clears it.
     * Given a colour key, this registers a colour entity whose title uses normal for the default
     * state and selected for the other states. TabAdapter applies mTabColor to each tab view it
     * creates, so the style shows only on tabs built after this call.
     */
    public UIVerticalTabList setTabViewStyle(final String colorKey, final int bgColor, int bgRes, int normal, int selected){
        if (bgColor > 0) {
            vUITabLayout.setBackgroundColor(getResources().getColor(bgColor));
        } else {
            vUITabLayout.setBackground(null);
        }
        if (!TxtUtils.isEmpty(colorKey)) {
            mTabColor = new ColorUtils.ColorEntity(colorKey);
            mTabColor.titleColor = ColorUtils.getStateColorWithRes(getContext(), normal, selected, selected, selected, 0);
            mTabColor.bgRes = bgRes;
            ColorUtils.getInstance().addColorEntity(mTabColor);
        }
        return this;
    }

    /**
     * Follows the same pattern for the list. bgColor also becomes the entity's state drawable, and
     * title colours cover the normal, selected and disabled states. Subtitle and description use
     * one colour each. lineColor is resolved directly, so it must be a valid colour resource. The
     * factory reads mListColor when it builds cards, so cards built earlier keep their old
     * colours.
     */
    public UIVerticalTabList setListViewStyle(final String colorKey, final int bgColor, int titleNormal, int titleSelected, int titleDisabled, int subTitle, int desc, int lineColor){
        if (bgColor > 0) {
            vUIRecyclerView.setBackgroundColor(getResources().getColor(bgColor));
        } else {
            vUIRecyclerView.setBackground(null);
        }
        if (!TxtUtils.isEmpty(colorKey)) {
            mListColor = new ColorUtils.ColorEntity(colorKey);
            mListColor.titleColor = ColorUtils.getStateColorWithRes(getContext(), titleNormal, titleSelected, titleSelected, titleSelected, titleDisabled);
            mListColor.subTitleColor = ColorUtils.getStateColorWithRes(getContext(), subTitle, 0, 0, 0, 0);
            mListColor.descColor = ColorUtils.getStateColorWithRes(getContext(), desc, 0, 0, 0, 0);
            mListColor.bgColor = ColorUtils.getStateDrawableWithRes(getContext(), bgColor, 0, 0, 0, 0);
            mListColor.lineColor = getResources().getColor(lineColor);
            ColorUtils.getInstance().addColorEntity(mListColor);
        }
        return this;
    }

    public UIVerticalTabList setListViewItemShowListener(IOnListViewItemShow listViewItemShowListener){
        mListViewItemShow = listViewItemShowListener;
        return this;
    }

    /**
     * Must be set before cards are built for types 95 and 50 to get the click handler, because the
     * factory checks it at creation time.
     */
    public UIVerticalTabList setListViewItemClickListener(OnClickListener listViewItemClickListener){
        mListViewItemClick = listViewItemClickListener;
        return this;
    }

    /**
     * Feeds tab entries to UIVerticalTabLayout, building one centred title view per entry from its
     * label.
     */
    public class TabAdapter implements UIVerticalTabLayout.TabAdapter{
        private List<? extends BaseEntity> mList;
        @Override
        public void setData(List<? extends BaseEntity> list) {
            // A null list is ignored and the previous entries are kept.
            if (list == null) {
                return;
            }
            if (mList != list) {
                mList = list;
            }
        }
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }
        @Override
        public UIBase createView(int position) {
            if(EntityUtils.isNotEmpty(mList, position)) {
                BaseEntity entity = mList.get(position);
                UICenterTitleBar vResult = new UICenterTitleBar(getContext());
                vResult.onThemeChanged(mTabColor);
                vResult.setTitle(entity.getBaseLabel());
                // A FeedRowEntity already marked checked starts out selected.
                if(entity instanceof FeedRowEntity  && ((FeedRowEntity)entity).isChecked()){
                    vResult.setSelected(true);
                }
                return vResult;
            }else{
                return null;
            }
        }
    }

    /**
     * Makes row the only row checked through this method, then refreshes the list so the cards
     * redraw their checked state. row must not be null, because it is checked unconditionally.
     */
    private void setLastListRow(FeedRowEntity row){
        if(mLastListRow != null && mLastListRow != row){
            mLastListRow.setChecked(false);
        }
        mLastListRow = row;
        mLastListRow.setChecked(true);
        refreshListData();
    }

    public void setData(LiveTVChannelEntity entity) {
        setData(entity, false);
    }

    /**
     * A null entity is ignored and the current content stays. The tab adapter is reused and
     * re-attached with the new tab list. The list is then bound to the entity, scrolled back to
     * the top and told it is shown.
     */
    public void setData(LiveTVChannelEntity entity, boolean hideBanner) {
        if (EntityUtils.isNull(entity)) {
            return;
        }
        mEntity = entity;
        mHideBanner = hideBanner;
        if (mTabAdapter == null) {
            mTabAdapter = new TabAdapter();
        }
        mTabAdapter.setData(mEntity.getTabList());
        vUITabLayout.setTabAdapter(mTabAdapter);
        if(vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, mEntity);
            vUIRecyclerView.scrollToPosition(0);
            vUIRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, null);
        }
    }

    public void refreshListData(){
        if(vUIRecyclerView != null) {
            vUIRecyclerView.onUIRefresh("com.pritenor.video.ACTION_REFRESH", 0, null);
        }
    }

    /**
     * Walks the tab list from the end and selects the last tab whose base id is not greater than
     * the given value. For example, tab ids 0, 5 and 12 with a value of 7 select the tab with id
     * 5. Nothing is selected if every id is larger.
     */
    public void selectTab(long rowId){
        for(int i = mEntity.getTabList().size() - 1; i >=0; i--) {
            FeedRowEntity entity = mEntity.getTabList().get(i);
            if(entity.getBaseId() <= rowId){
                int index = mEntity.getTabList().indexOf(entity);
                vUITabLayout.selectTab(index, false);
                break;
            }
        }
    }

    /**
     * Searches the list in order for the row whose id equals channel. It then takes the first
     * later row that is not layout type 103 and whose first item's id equals banner, marks that
     * row checked and scrolls it into view. If channel never matches, or no later row matches
     * banner, nothing changes.
     */
    public void selectList(String banner, String channel){
        if(EntityUtils.isNotEmpty(mEntity.getList())) {
            FeedRowEntity entity = null;
            int size = mEntity.getList().size();
            boolean isFound = false;
            for (int i = 0; i < size; i++) {
                entity = mEntity.getList().get(i);
                if (isFound && entity.getLayoutType() != 103 && EntityUtils.isNotEmpty(entity.getList(), 0) && TxtUtils.equals(banner, entity.get(0).getId())) {
                    setLastListRow(entity);
                    scrollList(entity, false);
                    return;
                }
                if (TxtUtils.equals(entity.getId(), channel)) {
                    isFound = true;
                }
            }
        }
    }

    /**
     * Returns without acting when there is no entity, no list rows or no row, or when row is not
     * in the list. The scroll runs 100 ms later, posted to this view. When isNeedSelectTab is true
     * the tab is left alone and scroll events pick it; otherwise the list index goes to selectTab
     * before the smooth scroll.
     */
    public void scrollList(FeedRowEntity row, boolean isNeedSelectTab){
        if(EntityUtils.isNull(mEntity) || EntityUtils.isEmpty(mEntity.getList())
                ||EntityUtils.isNull(row)){
            return;
        }
        final int index = mEntity.getList().indexOf(row);
        if(vUIRecyclerView != null && index >= 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("xxx", "scrollList", "index=" + index);
                    if(isNeedSelectTab){
                        UIVerticalTabList.this.isNeedSelectTab = true;
                    }else {
                        UIVerticalTabList.this.selectTab(index);
                    }
                    vUIRecyclerView.smoothScrollToPosition(index);
                }
            }, 100);
        }
    }

    public UIRecyclerView getUIRecyclerView(){
        return vUIRecyclerView;
    }
    /**
     * Shared click handler for list cards. With no network connection it shows a toast and stops,
     * so neither the checked row nor the caller's listener is touched. Otherwise a FeedRowEntity
     * tag becomes the checked row before the caller's listener runs.
     */
    private OnClickListener eListClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtils.getInstance().showToast(R.string.online_live_no_network);
                return;
            }
            Object tag = v.getTag();
            if (tag instanceof FeedRowEntity) {
                setLastListRow((FeedRowEntity) tag);
            }
            if (mListViewItemClick != null) {
                mListViewItemClick.onClick(v);
            }
        }
    };
}
