/*
 * Shows the followed-accounts screen by placing one of two fragments in
 * R.id.layout_fragment_container: the tabbed list of followed authors, or the channel suggestion
 * page. When no user is logged in, initViewsValue calls initFragment straight away with
 * mTotalCount at 0, so the channel page is shown. When a user is logged in, a SubscribePresenter
 * requests the total count first, and refreshSubscribedAuthorTotalCount then calls initFragment.
 * initFragment reuses fragments found by class-name tag before switching, and switchFragment adds
 * or shows the target while hiding the one tracked in currentFragment.
 */
package com.pritenor.video.feature.mine.subscribed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.feature.subscribe.SubscribeChannelFragment;
import com.pritenor.video.core.feature.subscribe.SubscribeContract;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.SDKUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 我关注的账号列表
 */
public class MySubscribedActivity extends CoreOnlineAppCompatActivity implements SubscribeContract.ISubscriptionView {

    /**
     * Set in initFragment, and switchFragment depends on it, so switchFragment must only run after
     * initFragment.
     */
    public FragmentManager mFragmentManager;
    /**
     * Created only on the logged-in path, so it stays null for logged-out users.
     */
    public SubscribePresenter mPresenter;
    private View mViewBack;
    /**
     * Count of followed authors; any value above 0 selects the list fragment, and 0 or less
     * selects the channel page.
     */
    private int mTotalCount;
    /**
     * The fragment currently shown, which switchFragment hides before it shows or adds another;
     * null until the first switch.
     */
    private Fragment currentFragment;
    private SubscribeChannelFragment mSubscribeChannelFragment;
    private MySubscribedFragment mMySubscribedFragment;

    public MySubscribedActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscribed);
        // Reports the entrance click once per creation, including re-creation after a
        // configuration change.
        CReport.reportSubscriptionEntranceClick();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
        } else {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
        }
    }

    @Override
    protected void initBase() {
        super.initBase();
        if(SDKUtils.equalAPI_24_NOUGAT()) {
            if (isInMultiWindowMode()) {
                MiuiUtils.setStatusBarDarkMode(mContext, true);
            } else {
                MiuiUtils.setStatusBarDarkMode(mContext, true);
            }
        }else {
            MiuiUtils.setStatusBarDarkMode(mContext, true);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void runAction(String actionId, int code, Object data) {

    }

    @Override
    public void onUIRefresh(String uiId, int code, Object data) {

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public String getAlias() {
        return "subscribe";
    }

    /**
     * Clears the presenter and drops it; the null check covers the logged-out path, where no
     * presenter was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mPresenter) {
            mPresenter.clear();
            mPresenter = null;
        }
    }

    @Override
    public void initFindViews() {
        mViewBack = findViewById(R.id.iv_back);
        // The cast assumes R.id.iv_back is an ImageView in the activity layout.
        ImageView imageViewBack = (ImageView) mViewBack;

        //夜间模式
        String isDark = VideoPlusCommonSpUtils.getInstance()
                .getSharedPreference("isDark", "0");
        // The shared preference "isDark" defaults to "0"; only the value "1" swaps in the white
        // back icon.
        if (StringUtils.equals(isDark, "1")) {
            imageViewBack.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_back_white));
        }
    }

    @Override
    public void initViewsValue() {
        // Resets the count so the logged-out path always lands on the channel page.
        mTotalCount = 0;
        //未登录时直接初始化fragment，否则先请求已关注的账号总数
        if (!UserManager.getInstance().isLoginXiaomiAccount()) {
            initFragment();
        } else {
            mPresenter = new SubscribePresenter();
            mPresenter.bindView(this);
            // The fragment is chosen later, when the count callback arrives, so nothing is shown
            // until then.
            getSubscribedAuthorTotalCount();
        }
    }

    @Override
    public void initViewsEvent() {
        mViewBack.setOnClickListener(view -> finish());
    }

    private void getSubscribedAuthorTotalCount() {
        // Guards against calls made after onDestroy has cleared the presenter.
        if (null == mPresenter) {
            return;
        }
        mPresenter.requestSubscribedAuthorTotalCount(1);
    }

    @Override
    public void refreshSubscribedAuthorTotalCount(int totalCount) {
        mTotalCount = totalCount;
        initFragment();
    }

    @Override
    public void onSubscribe(boolean isSuccess, List<String> list) {

    }

    @Override
    public void onUnSubscribe(boolean isSuccess, List<String> list) {

    }

    /**
     * Reuses the fragments the manager restored, or builds new instances of them.
     */
    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();
        // Looks up a fragment the manager may have restored under its class-name tag, the same tag
        // switchFragment adds with, so a re-created activity does not add a second copy.
        Fragment restoredChannel = mFragmentManager.findFragmentByTag(SubscribeChannelFragment.class.getName());
        mSubscribeChannelFragment = restoredChannel instanceof SubscribeChannelFragment
                ? (SubscribeChannelFragment) restoredChannel : new SubscribeChannelFragment();
        mSubscribeChannelFragment.setFromMySubscribeActivity(true);
        // The listener is set on the instance in use, whether reused or new; it reads
        // mMySubscribedFragment when the event fires, not when the listener is created.
        mSubscribeChannelFragment.setEventListener(new SubscribeChannelFragment.OnEventListener() {
            @Override
            public void showMySubscribedFragment() {
                switchFragment(mMySubscribedFragment).commitAllowingStateLoss();
            }
        });
        Fragment restoredMine = mFragmentManager.findFragmentByTag(MySubscribedFragment.class.getName());
        mMySubscribedFragment = restoredMine instanceof MySubscribedFragment
                ? (MySubscribedFragment) restoredMine : new MySubscribedFragment();
        // Rebuilds currentFragment from restored state: a visible list fragment wins, otherwise an
        // added channel fragment; if neither is added, the field keeps its earlier value.
        if (mMySubscribedFragment.isAdded() && !mMySubscribedFragment.isHidden()) {
            currentFragment = mMySubscribedFragment;
        } else if (mSubscribeChannelFragment.isAdded()) {
            currentFragment = mSubscribeChannelFragment;
        }

        if (mTotalCount > 0) {
            switchFragment(mMySubscribedFragment).commitAllowingStateLoss();
        } else {
            // Reports an exposure with source 4 just before the channel page is shown.
            CReport.reportSubscriptionPageExposure(4);
            switchFragment(mSubscribeChannelFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 切换显示fragment
     */
    private <T extends Fragment> FragmentTransaction switchFragment(T target) {

        // Returns the transaction without committing it; callers commit with
        // commitAllowingStateLoss, so the switch goes through even after state has been saved.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // A target not yet added is added with its class name as tag, hiding the current fragment
        // first if there is one.
        if (!target.isAdded()) {

            //current is not empty then hide
            if (null != currentFragment) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.layout_fragment_container, target, target.getClass().getName());
        } else {
            // An already added target needs currentFragment to be set; initFragment sets it from
            // the restored state before calling here.
            transaction.hide(currentFragment).show(target);
        }
        //set current fragment
        this.currentFragment = target;
        return transaction;
    }
}
