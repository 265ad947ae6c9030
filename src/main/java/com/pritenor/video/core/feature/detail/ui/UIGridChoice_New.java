/*
 * Shows a long episode list as pages of at most SPILT_NUM episodes in a view pager, with a tab
 * indicator titled by ranges such as "1-90". setChoiceSingleViews splits the list with changedata,
 * hides the tabs when there is only one page, and moves to the tab holding the chosen episode. It
 * then gives the pages to the adapter, which builds a UIGridChoice grid for each page when the
 * pager asks. initFindViews must run first because it creates the adapter and finds every view
 * used later. The span count and click listener are kept on this view and read each time a page is
 * built.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧集 TabPage界面
 */
public class UIGridChoice_New extends UIBase {

    public static final int SPILT_NUM = 90;
    /**
     * Column count for each page grid; setSpanCount falls back to 6 for zero or negative values.
     */
    private int ispanCount = 6;

    public UIGridChoice_New(Context context) {
        super(context);
    }

    public UIGridChoice_New(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIGridChoice_New(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected TabPageIndicator vIndicator;
    protected UIViewPager vUIViewPager;
    private UIGridChoice_New_PagerAdapter mPagerAdapter;
    private int iPageSelect;

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_choice_tab);
        vIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        vUIViewPager = (UIViewPager) findViewById(R.id.pager);
        mPagerAdapter = new UIGridChoice_New_PagerAdapter();
        vUIViewPager.setAdapter(mPagerAdapter);
        vIndicator.setViewPager(vUIViewPager);
        vSubTitle = (TextView) findViewById(R.id.v_subtitle);
    }

    public void setSpanCount(int spanCount){
        if(spanCount > 0){
            ispanCount = spanCount;
        }else{
            ispanCount = 6;
        }
    }

    @Override
    public void setUIClickListener(OnClickListener listener) {
        mUIClickListener = listener;

    }

    private TextView vTitle;
    private TextView vSubTitle;

    /**
     * 选集加入标题
     */
    public void setChoiceSingleViews( String title,String sublTitle, final List<MediaData.Episode> list,boolean ispay, OnClickListener listener) {
        // A null or empty list returns early, leaving the previous pages and subtitle in place.
        if (null == list || 0 == list.size()) return;

        vSubTitle.setText(sublTitle);
        vSubTitle.setTextColor(getResources().getColor(R.color.c_4));
        vSubTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

        List<List<MediaData.Episode>> iChangedate = changedata(list);
        if(iChangedate.size() == 1){
            vIndicator.setVisibility(GONE);
        }else{
            vIndicator.setVisibility(VISIBLE);
            // Only called when there are several pages; with one page the indicator is hidden and
            // keeps its position.
            setTabIndex(list);
        }
        // The total episode count is passed so getPageTitle can cap the last range.
        mPagerAdapter.SetData(iChangedate,list.size(),title,sublTitle,ispay,listener);
        vIndicator.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mPagerAdapter.notifyDataSetChanged();
        vIndicator.notifyDataSetChanged();
    }

    /**
     * 设置剧集页面显示数值
     * @param mMedia
     */
    private void setTabIndex(List<MediaData.Episode> mMedia){
        for(int i = 0;i < mMedia.size();i++){
            MediaData.Episode me = mMedia.get(i);
            if(me.isChoice){
                // Gives the page index i / SPILT_NUM. Example: i 89 gives 90/90 = 1, then 90 % 90
                // == 0 lowers it to 0. i 90 gives 91/90 = 1 with no correction. If no episode is
                // chosen, the tab is not moved.
                int iselect = (i + 1)/SPILT_NUM;
                if(i != 0 && (i+1)%SPILT_NUM == 0)
                    iselect--;
                vIndicator.setCurrentItem(iselect);
                return;
            }
        }
    }

    /**
     * 进行数据分页
     * @param lists
     * @return
     */
    private List<List<MediaData.Episode>> changedata(List<MediaData.Episode> lists){
        List<List<MediaData.Episode>> lLists = new ArrayList<>();
        int iSize = lists.size();
        // Ceiling of size / SPILT_NUM. Examples: 45 gives 1; 180 gives 180/90+1 = 3, lowered to 2
        // because 180 % 90 == 0; 181 gives 3.
        int iCount = iSize < SPILT_NUM ? 1:(iSize/SPILT_NUM + 1);
        if(iSize % SPILT_NUM == 0){
            iCount--;
        }
        for(int i = 0;i < iCount;i++){
            List<MediaData.Episode> list = new ArrayList<>();
            int ibegin = i * SPILT_NUM;
            int iend = i * SPILT_NUM + SPILT_NUM;
            if(iend > iSize)
                iend = iSize;
            // Each page copies its slice into its own ArrayList, so no page holds a subList view
            // of the caller's list.
            list.addAll(lists.subList(ibegin,iend));
            lLists.add(list);
        }
        return lLists;
    }


    /**
     * Feeds the pager one page per sublist and names each tab by its episode range.
     */
    public class UIGridChoice_New_PagerAdapter extends PagerAdapter {
        private List<List<MediaData.Episode>> lists = new ArrayList<>();

        private int istart;
        private int iend;
        private int icount;
        private String title,subTitle;
        private boolean isVipUser;
        private OnClickListener closeListener;

        @Override
        public int getCount() {
            return lists.size();
        }

        /**
         * Replaces all page data at once and notifies the pager, which rebuilds every page because
         * getItemPosition returns POSITION_NONE.
         */
        public void SetData(List<List<MediaData.Episode>> lists,int icount,String title,String subTitle,boolean isVipUser, View.OnClickListener listener) {
            this.title = title;
            this.subTitle = subTitle;
            this.isVipUser = isVipUser;
            this.closeListener = listener;
            this.lists = lists;
            this.icount = icount;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions outside the page list return null without adding a view.
            if (position < 0 || position >= lists.size()) {
                return null;
            }
            UIGridChoice choice = new UIGridChoice(getContext());
            choice.setSpanCount(ispanCount);
            // The outer click listener is read when the page is built, so pages that already exist
            // keep the listener they were given.
            choice.setUIClickListener(mUIClickListener);
            choice.hideTopLayout();
            choice.setChoiceSingleViews(title,subTitle,lists.get(position),isVipUser,closeListener);

            container.addView(choice);


            return choice;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // istart and iend are scratch fields overwritten on each call. Example: position 1
            // with icount 150 gives istart 90 and iend 180, capped to 150, for "91-150".
            istart = position * SPILT_NUM;
            iend = istart + SPILT_NUM;
            if(iend > icount){
                iend = icount;
            }

            return (istart+1) + "-" + iend;
        }


        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            try {
                // Exceptions from the base finishUpdate are logged instead of being thrown to the
                // pager.
                super.finishUpdate(container);
            } catch (Exception e) {
                LogUtils.catchException(this, e);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so new data
            // replaces the existing grids.
            return POSITION_NONE;
        }
    }
}
