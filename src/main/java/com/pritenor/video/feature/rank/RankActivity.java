/*
 * Hosts the rank screen as a tab strip over a ViewPager with one RankFragment per rank category.
 * onCreate reads the requested category, sub-rank and playing media id from the launching intent,
 * attaches this view to RankPresenter and asks it for the category list. The presenter answers
 * through onRequestRankCategories, which fills the indicator titles and the pager. The indicator
 * is bound to the pager in initFindViews, so tapping a tab and swiping stay in step.
 * mRankPresenter is created in initViewsValue and must already exist when onCreate's body runs,
 * and this activity's entry in the shared recycled-view pool is released in onDestroy.
 */
package com.pritenor.video.feature.rank;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pritenor.video.R;
import com.pritenor.video.core.entity.RankCategoryBean;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.feature.rank.contract.IRankContract;
import com.pritenor.video.feature.rank.presenter.RankPresenter;
import com.pritenor.video.feature.rank.view.indicator.UITitleTextPageIndicator;
import com.pritenor.video.feature.rank.view.indicator.adapter.RankIndicatorAdapter;
import com.pritenor.video.framework.utils.MiuiUtils;

import java.util.List;

public class RankActivity extends CoreOnlineAppCompatActivity implements IRankContract.IView {

    private UITitleTextPageIndicator vIndicator;
    private ImageView vBack;
    private ViewPager vViewPager;

    private RankPresenter mRankPresenter;
    private String mSelectedRankCategory; //页面初始化时指定的榜单大类（榜单大分类）
    private String mSelectedRankName; //页面初始化时指定的榜单(子榜单)
    /**
     * Index of the category that matches the intent's category. It stays -1 when nothing matches,
     * and only the page at this index is given the requested sub-rank instead of its category's
     * first one.
     */
    private int mSelectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Precondition: mRankPresenter must already have been set by initViewsValue during
                // the base activity's setup, or this line and the ones below fail.
                mRankPresenter.setPlayingMediaId(getIntent().getExtras().getString("rank_playing"));
            }
            mSelectedRankCategory=getIntent().getStringExtra("category");
            mSelectedRankName=getIntent().getStringExtra("ranking_name");
        }
        // The view is attached before the request so the presenter has somewhere to deliver
        // onRequestRankCategories.
        mRankPresenter.attachView(this);
        mRankPresenter.requestRankCategories(mSelectedRankCategory, mSelectedRankName);
        MiuiUtils.setStatusBarDarkMode(this,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRankPresenter != null) {
            mRankPresenter.detachView();
        }
        // The pool singleton keys its map by activity, so dropping this entry releases the
        // destroyed activity and the row views pooled for it.
        RankRecyclerViewPool.getInstance().clear(this);
    }

    @Override
    public void initFindViews() {
        vIndicator = findViewById(R.id.ui_indicator_rank);
        vBack = findViewById(R.id.iv_back);
        vViewPager = findViewById(R.id.viewpager);
        // Binding here lets the indicator follow page changes and drive the pager when a title is
        // tapped.
        vIndicator.setViewPager(vViewPager);
    }

    @Override
    public void initViewsValue() {
        mRankPresenter = new RankPresenter();
    }

    @Override
    public void initViewsEvent() {
        vBack.setOnClickListener(view -> finish());
    }

    @Override
    public String getPageName() {
        return "RankActivity";
    }

    @Override
    public void onUIRefresh(String what, int arg1, Object param) {

    }

    @Override
    public void runAction(String action, int arg1, Object param) {

    }

    @Override
    public void onRequestRankCategories(final List<RankCategoryBean> categoryBeans, List<String> titles) {
        RankIndicatorAdapter adapter = new RankIndicatorAdapter(this);
        adapter.setTitles(titles);
        vIndicator.setDataAdapter(adapter);
        //自己处理indicator item 间距
        vIndicator.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every tab except the first gets a dp_20 left gap, so three tabs get 0, 20dp and
                // 20dp in front of them.
                if (vIndicator.getChildAdapterPosition(view) != 0) {
                    outRect.left = (int) getResources().getDimension(R.dimen.dp_20);
                }
            }
        });
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // FragmentPagerAdapter calls this lazily, only when it holds no fragment for the
            // position yet. mSelectedPosition is settled by the loop below before setAdapter, so
            // every call sees its final value.
            @Override
            public Fragment getItem(int position) {
                RankFragment fragment = new RankFragment();
                if (mSelectedPosition == position) {
                    fragment.setSubRankName(mSelectedRankName);
                    fragment.setRankCategory(mSelectedRankCategory);
                } else {
                    // Other pages start on their own category and its first ranking.
                    fragment.setRankCategory(categoryBeans.get(position).getValue());
                    //如果不是当前初始化的页面，SubRankName用第一个
                    fragment.setSubRankName(categoryBeans.get(position).getRankings().get(0));
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return categoryBeans == null ? 0 : categoryBeans.size();
            }
        };
        // The first category whose value equals the requested one wins: for categories [a, b, c]
        // and request "b", the result is 1. A null or unknown request leaves -1.
        for (int i = 0; i < categoryBeans.size(); i++) {
            if (categoryBeans.get(i).getValue().equals(mSelectedRankCategory)) {
                mSelectedPosition = i;
                break;
            }
        }
        vViewPager.setAdapter(pagerAdapter);
        // With no match the pager falls back to the first page.
        vViewPager.setCurrentItem(mSelectedPosition < 0 ? 0 : mSelectedPosition);
    }
}
