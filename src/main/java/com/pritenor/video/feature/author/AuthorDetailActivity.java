/*
 * Shows an author's page: it reads a URL from the launching intent's "link" extra, asks
 * AuthorDetailPresenter for the author's details, fills the collapsing header, and builds one
 * FeedListFragment per channel inside a tabbed pager. Fragments ask for feed data through
 * runAction, and the presenter answers through refreshChannelList, which passes the data back to
 * the fragment for that channel. Subscription state lives in isSubscribed and
 * mCurSubscriptionFansCount. These change when a subscribe or unsubscribe request returns, and
 * when an "action_update_subscription" action for this author reaches runAction.
 * getAuthorDetailInfo uses mPresenter, which initViewsValue creates, so initViewsValue must run
 * before initViewsEvent.
 */
package com.pritenor.video.feature.author;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.feature.feed.FeedListFragment;
import com.pritenor.video.core.feature.subscribe.SubscribeContract;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.core.ui.SubscribeGuideWindow;
import com.pritenor.video.core.ui.SubscribeUITextImageView;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.entity.AuthorDetailEntity;
import com.pritenor.video.framework.adapter.FragmentPagerAdapter;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIViewPager;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AuthorDetailActivity extends CoreOnlineAppCompatActivity implements AuthorDetailContract.IView, SubscribeContract.ISubscriptionView {

    /**
     * Pixel threshold for the collapsing header: once at most this much of it is visible, the
     * toolbar title and small subscribe button appear.
     */
    private static final int MIN_HEIGHT = 10;
    private SubscribePresenter mSubscribePresenter;//订阅逻辑处理类

    private AuthorDetailPresenter mPresenter;
    //base
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView ivBg;
    private UILoadingView mLoadingView;
    //头部
    private AppBarLayout mAppBarLayout;
    private View mLayoutAuthor;
    private ImageView mIvAuthorIcon;
    private TextView mTvAuthorTitle;
    private TextView mTvAuthorSubTitle;//作者粉丝数
    private TextView mTvAuthorThirdTitle;
    /**
     * Both buttons share one click listener and are always switched to the same UI mode together.
     */
    private SubscribeUITextImageView mBtnSubscribe, mBtnSubscribeSmall;//订阅按钮
    //tab
    private TabPageIndicator mTabPageIndicator;
    private UIViewPager mUIViewPager;
    private FragmentPagerAdapter mPagerAdapter;
    private SparseArray<FeedListFragment> mViews;
    /**
     * Index of the page the pager last settled on, starting at 0. It decides which fragment gets
     * KEY_UI_SHOW and is reported as the old channel when tabs are traced.
     */
    private int mLastPage;//page position
    private int mHideUIPageIndex;

    private boolean isSubscribed; //作者是否被订阅
    private String mAuthorId;  //作者Id号
    private String mAuthorName;  //作者Name
    /**
     * The first non-empty target addition that contains "O2OTarget"; it stays null when none does
     * and is passed as is to the O2O subscribe report.
     */
    private String mO2OTargetAddition;
    /**
     * Kept locally and moved by plus or minus one on each subscription change instead of being
     * fetched again, e.g. 10 fans, subscribe succeeds, shows 11.
     */
    private int mCurSubscriptionFansCount; //订阅数量

    @Override
    protected void initBase() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITracker.tracePage(this);
        setContentView(R.layout.activity_author_detail);
        reportAuthorPageExposure();
    }

    private void reportAuthorPageExposure() {
        // Position defaults to -1 when the launching intent has no "author_detail_from_position"
        // extra.
        if (getIntent() != null)
            CReport.reportAuthorPageShow(getIntent().getIntExtra("author_detail_from_position",-1),
                    getIntent().getStringExtra("author_detail_author_id"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.clear();
        }
    }

    @Override
    public void initFindViews() {

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        ivBg = (ImageView) findViewById(R.id.iv_bg);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.v_appbar_layout);
        mLayoutAuthor = findViewById(R.id.layout_author);
        mIvAuthorIcon = (ImageView) findViewById(R.id.iv_author_icon);
        mTvAuthorTitle = (TextView) findViewById(R.id.tv_author_title);
        mTvAuthorSubTitle = (TextView) findViewById(R.id.tv_author_sub_title);
        mTvAuthorThirdTitle = (TextView) findViewById(R.id.tv_author_third_title);

        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
        mUIViewPager = (UIViewPager) findViewById(R.id.ui_viewpager);

        mLoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);

        mBtnSubscribe = (SubscribeUITextImageView) findViewById(R.id.btn_follow);
        mBtnSubscribeSmall = (SubscribeUITextImageView) findViewById(R.id.btn_title_follow);

        // Only the stored value "1" switches to the night back icon and background; the default
        // "0" or any other value keeps the layout's drawables.
        String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        if (StringUtils.equals(isDark, "1")) {
            mIvBack.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_back_white));
            ivBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.image_circle_night));
        }

    }

    @Override
    public void initViewsValue() {

        MiuiUtils.setStatusBarDarkMode(mContext, true);//灰度状态栏

        // The null checks keep an existing presenter, adapter and fragment map if this runs again,
        // so fragments already built are not lost.
        if (mPresenter == null)
            mPresenter = new AuthorDetailPresenter(this);
        if (mPagerAdapter == null)
            mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager());

        mUIViewPager.setAdapter(mPagerAdapter);
        mTabPageIndicator.setViewPager(mUIViewPager);
        mTabPageIndicator.setOnPageChangeListener(mOnPageChangeListener);

        if (mViews == null)
            mViews = new SparseArray<>();

        // Binding this activity lets the presenter call back onSubscribe and onUnSubscribe with
        // request results.
        mSubscribePresenter = new SubscribePresenter();
        mSubscribePresenter.bindView(this);

        mBtnSubscribe.setOnClickListener(mSubscribeButtonClickListener);
        mBtnSubscribeSmall.setOnClickListener(mSubscribeButtonClickListener);
    }

    @Override
    public void initViewsEvent() {
        getAuthorDetailInfo();

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
        mTabPageIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                // A reselect is traced as a click refresh ("1") only for the current page within
                // range, and only when EventUtils.isTimeInterval(1000L) returns false.
                if (position == mLastPage && mLastPage >= 0 && mLastPage < mViews.size()) {
                    if (!EventUtils.isTimeInterval(1000L)) {
                        traceTabFragment(position, "1");
                    }
                }
            }
        });

    }

    //获取作者视频合集信息
    private void getAuthorDetailInfo() {
        LinkEntity linkEntity = new LinkEntity(getIntent().getStringExtra("link"));
        String url = linkEntity.getParams("url");
        // With no "url" parameter the method returns without showing the loading or retry view, so
        // the page stays empty.
        if (TxtUtils.isEmpty(url)) {
            return;
        }
        mLoadingView.showLoading();
        // The calling app's reference is appended to the URL before the presenter requests it.
        mPresenter.getAuthorDetailInfo(VEntitys.appendUrlRefParams(url, getCallingAppRef()));
    }

    @Override
    public void refreshAuthorDetailInfo(AuthorDetailEntity entity) {
        // A null result shows a retry view whose click calls getAuthorDetailInfo again.
        if (entity == null) {
            mLoadingView.showDataRetry(retryClickListener);
            return;
        }
        mLoadingView.hideAll();
        //头部
        mTvTitle.setText(entity.getTitle());
        ImgUtils.load(mIvAuthorIcon, entity.getImageUrl(), R.drawable.bg_user_head);
        mTvAuthorTitle.setText(entity.getTitle());
        mTvAuthorSubTitle.setText(entity.getSubTitle());

        isSubscribed = entity.getIsAuthorFollowed();
        mAuthorId = entity.getAuthorId();
        mAuthorName = entity.getTitle();
        mCurSubscriptionFansCount = entity.getFansCount();

        List<String> targetAddition = entity.getTargetAdditions();
        if (targetAddition != null) {
            for (String addition : targetAddition) {
                if (!TextUtils.isEmpty(addition) && addition.contains("O2OTarget")) {
                    mO2OTargetAddition = addition;
                    break;
                }
            }
        }

        mTvAuthorThirdTitle.setText(mSubscribePresenter.getVideoCountString(entity.getVideoCount()));
        refreshSubscriptionFansCount(mCurSubscriptionFansCount);
        refreshSubscribeButtonState(isSubscribed);

        //tab
        List<ChannelEntity> mChannels = entity.getList();
        // The tab strip is hidden when there are zero or one channels, since there is nothing to
        // switch between.
        if (mChannels.size() <= 1) {
            mTabPageIndicator.setVisibility(View.GONE);
        } else {
            mTabPageIndicator.setVisibility(View.VISIBLE);
        }
        // Fragments are built only on the first successful load; a later refresh reuses the
        // existing ones and only updates the adapter and indicator.
        if (mViews.size() == 0) {
            for (int i = 0; i < mChannels.size(); i++) {
                FeedListFragment fragment = new FeedListFragment();
                if (fragment instanceof FeedListFragment) {
                    fragment.setTitle(mChannels.get(i).getTitle());
                    fragment.setFragment(mChannels.get(i), this);
                    mViews.put(i, fragment);
                }
            }
        }
        mPagerAdapter.setData(mViews);
        mTabPageIndicator.notifyDataSetChanged();

        // State 2 means already subscribed and 1 not subscribed; type 3 is the large header
        // button, matching its click report.
        addSubscribeExposureStatistics(isSubscribed ? 2 : 1, 3);
    }


    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // This runs before the pager settles, while mLastPage still holds the previous page,
            // so traceTabFragment reports that page as the old channel with "2" for a swipe.
            traceTabFragment(position, "2");
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
            // empty

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the pager settles on a new page, e.g. from 0 to 2, mLastPage becomes 2 and
            // fragment 2 is asked to load its feed; settling on the same page does nothing.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int currentItem = mUIViewPager.getCurrentItem();
                if (mLastPage != currentItem) {
                    mHideUIPageIndex = mLastPage;
                    mLastPage = currentItem;
                    mViews.get(currentItem).runAction("com.pritenor.video.KEY_FEED_LIST", 0, null);
                }
            }
        }

    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getAuthorDetailInfo();
        }
    };


    @Override
    public void runAction(String action, int arg1, Object arg2) {
        // KEY_FEED_LIST asks for a first load, pull down asks for a refresh, and pull up or last
        // item visible asks for more. Any arg2 that is not a ChannelEntity is ignored.
        if ("com.pritenor.video.KEY_FEED_LIST".equals(action)) {
            if (arg2 instanceof ChannelEntity) {
                requestChannelList((ChannelEntity) arg2, false);
            }
        } else if ("com.pritenor.video.LISTVIEW_PULL_DOWN_TO_REFRESH".equals(action)) {
            if (arg2 instanceof ChannelEntity) {
                requestChannelList((ChannelEntity) arg2, true);
            }
        } else if ("com.pritenor.video.LISTVIEW_PULL_UP_TO_REFRESH".equals(action)
                || "com.pritenor.video.LISTVIEW_LAST_ITEM_VISIBLE".equals(action)) {
            if (arg2 instanceof ChannelEntity) {
                requestMoreChannelList((ChannelEntity) arg2);
            }
        } else if ("action_update_subscription".equals(action)) {
            // Only an update for this author whose new state differs from isSubscribed changes
            // anything. If the action that onSubscribe sends reaches this method, the state
            // already matches and the count is not changed twice.
            if (mAuthorId != null && mAuthorId.equals(arg2)) {//更新关注
                boolean subscribed = (arg1 == 1);//关注
                if (isSubscribed != subscribed) {
                    isSubscribed = subscribed;
                    if (isSubscribed) {
                        mCurSubscriptionFansCount++;
                        refreshSubscriptionFansCount(mCurSubscriptionFansCount);
                        refreshSubscribeButtonState(isSubscribed);
                    } else {
                        mCurSubscriptionFansCount--;
                        refreshSubscriptionFansCount(mCurSubscriptionFansCount);
                        refreshSubscribeButtonState(isSubscribed);
                    }

                }
            }
        }
    }

    @Override
    public String getAlias() {
        return "author_short_detail";
    }

    private boolean isSubscribeSmallButtonExposured = false;//订阅小按钮是否被曝光过

    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The header height is cached on the first offset event; if the layout was not
            // measured yet (0), it is read again on the next event.
            if (mHeightOfLayoutAuthor == 0) {
                mHeightOfLayoutAuthor = mLayoutAuthor.getHeight();//取值为HeaderView的高度为正值
            }

            // verticalOffset is zero or negative while collapsing, e.g. height 300 and offset -292
            // leaves 8, which is at most 10, so the title shows.
            if (mHeightOfLayoutAuthor + verticalOffset <= MIN_HEIGHT) {//当头部高度小于MIN_HEIGHT(10px)显示标题文字
                mTvTitle.setVisibility(View.VISIBLE);
                mBtnSubscribeSmall.setVisibility(View.VISIBLE);
                // The small button's exposure is reported at most once for each activity instance,
                // however often the header collapses.
                if (!isSubscribeSmallButtonExposured) {
                    addSubscribeExposureStatistics(isSubscribed ? 2 : 1, 4);
                    isSubscribeSmallButtonExposured = true;
                }
            } else {
                mTvTitle.setVisibility(View.GONE);
                mBtnSubscribeSmall.setVisibility(View.GONE);
            }
        }
    };

    //请求tab的信息流
    private void requestChannelList(ChannelEntity entity, boolean isPullDispatchLoad) {
        mPresenter.requestChannelList(entity, isPullDispatchLoad);
    }

    //上拉加载更多时传入tab，去加载信息流
    private void requestMoreChannelList(ChannelEntity entity) {
        mPresenter.requestMoreChannelList(entity);
    }

    @Override
    public void refreshChannelList(ChannelEntity entity) {
        // The presenter maps the channel to its tab index, and an index outside the built
        // fragments is ignored. Every matching fragment gets the feed data, but only the visible
        // one also gets KEY_UI_SHOW.
        int channelIndex = mPresenter.getChannelIndex(entity);
        if (channelIndex >= 0 && channelIndex < mViews.size()) {
            mViews.get(channelIndex).onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, entity);
            if (channelIndex == mLastPage) {//当前显示的fragment，通知刷新
                mViews.get(channelIndex).onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, entity);
            }
        }
    }

    /**
     * 埋点上报
     * @param position
     * @param refresh  //1:点击刷新，2:左右切换
     */
    private void traceTabFragment(int position, String refresh) {
        // Nothing is reported when position is beyond the presenter's channel list. The old
        // channel is empty when mLastPage is out of range.
        List<ChannelEntity> channels = mPresenter.getAuthorDetailChannelEntity();
        if (channels != null && channels.size() > position) {
            ChannelEntity channelEntity = channels.get(position);
            String oldChannel = "";
            if (mLastPage >= 0 && channels.size() > mLastPage) {
                oldChannel = channels.get(mLastPage).getId();
            }
            CReport.reportChannelTabClick("Author", channelEntity.getId(), oldChannel, refresh);
        }

    }

    private void reportSubscribeO2O(boolean subscribe) {
        // Sent only when the device is online and a Xiaomi account is logged in. The caller passes
        // the intended new state before the request runs, so this records the attempt, not its
        // result.
        if (NetworkUtils.isNetworkConnected(this) && UserManager.getInstance().isLoginXiaomiAccount()) {
            CReport.reportSubscribeO2O(mAuthorId, mAuthorName, mO2OTargetAddition, subscribe);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onUIRefresh(String action, int arg1, Object arg2) {

    }

    private int mHeightOfLayoutAuthor;

    private View.OnClickListener mSubscribeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a network the click only shows a toast; nothing is reported or requested.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ToastUtils.getInstance().showToast(R.string.t_network_error);
                return;
            }

            // The guide window is shown only when subscribing and only if it has not been shown
            // before. Its action listener does nothing, and the subscribe request continues either
            // way.
            if (!SubscribeGuideWindow.hasShown() && !isSubscribed) {
                SubscribeGuideWindow.showFullScreen(AuthorDetailActivity.this, getWindow().getDecorView(), null).setActionListener(AuthorDetailActivity.this, () -> {});
                if (view.getId() == mBtnSubscribe.getId()) {
                    CReport.reportSubscribeGuideExposure(3);
                } else if (view.getId() == mBtnSubscribeSmall.getId()) {
                    CReport.reportSubscribeGuideExposure(4);
                }
            }
            // The state reported for the click is the one before it: 2 if already subscribed, 1 if
            // not.
            int buttonState = isSubscribed ? 2 : 1;
            if (view.getId() == mBtnSubscribe.getId()) {
                addSubscribeClickStatistics(buttonState, 3);
            } else if (view.getId() == mBtnSubscribeSmall.getId()) {
                addSubscribeClickStatistics(buttonState, 4);
            }
            reportSubscribeO2O(!isSubscribed);

            if (isSubscribed) {
                mSubscribePresenter.doUnSubscriptionShortVideo(getContext(), mAuthorId);
            } else {
                mSubscribePresenter.doSubscriptionShortVideo(getContext(), mAuthorId);
            }
        }
    };

    @Override
    public void refreshSubscribedAuthorTotalCount(int size) {

    }

    private void addSubscribeClickStatistics(int state, int type) {
        // The click report takes state before type, while the exposure report below takes type
        // first and state last, so keep each argument order.
        CReport.reportSubscribeButtonClick(state, type, null, null, 1, mAuthorId);
    }

    private void addSubscribeExposureStatistics(int state, int type) {
        CReport.reportSubscribeButtonExposure(type, null, null, 1, state, mAuthorId);
    }

    @Override
    public void onSubscribe(boolean isSuccess, List<String> authors) {
        if (isSuccess) {
            // The count rises only if the state was not already subscribed, so an earlier update
            // through runAction is not counted again. A failed request switches the buttons back
            // to the unsubscribed look.
            if (!isSubscribed) {
                mCurSubscriptionFansCount++;
            }
            isSubscribed = true;

            refreshSubscriptionFansCount(mCurSubscriptionFansCount);
            refreshSubscribeButtonState(true);
            DataUtils.getInstance().runUIAction("action_update_subscription", 1, mAuthorId);
        } else {
            refreshSubscribeButtonState(false);
        }
    }

    @Override
    public void onUnSubscribe(boolean isSuccess, List<String> authors) {
        if (isSuccess) {
            // The count falls only if the state was still subscribed; on failure the buttons go
            // back to the subscribed look.
            if (isSubscribed) {
                mCurSubscriptionFansCount--;
            }
            isSubscribed = false;

            refreshSubscriptionFansCount(mCurSubscriptionFansCount);
            refreshSubscribeButtonState(false);
            DataUtils.getInstance().runUIAction("action_update_subscription", 0, mAuthorId);
        } else {
            refreshSubscribeButtonState(true);
        }
    }

    private void refreshSubscriptionFansCount(int count) {
        // The presenter formats the number for display in the subtitle line, replacing the
        // subtitle text set from the entity.
        mTvAuthorSubTitle.setText(mSubscribePresenter.getSubscriptionNumString(count));
    }

    private void refreshSubscribeButtonState(boolean isSubscribed) {
        // UI mode 0 is the subscribed look and 1 the unsubscribed look. The parameter hides the
        // field of the same name, so only the argument counts.
        if (isSubscribed) {
            mBtnSubscribe.setUiMode(0);
            mBtnSubscribeSmall.setUiMode(0);
        } else {
            mBtnSubscribe.setUiMode(1);
            mBtnSubscribeSmall.setUiMode(1);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

}
