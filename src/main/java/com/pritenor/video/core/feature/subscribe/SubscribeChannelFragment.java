/*
 * Hosts one of two child fragments, a list of authors to follow or a video list from followed
 * authors, and picks between them by the followed-author count. initViewsValue creates and binds a
 * SubscribePresenter and asks for the count. The presenter answers through
 * refreshSubscribedAuthorTotalCount, which stores mTotalCount and runs initFragment. initFragment
 * builds or recovers both children and shows one through switchFragment, which tracks the visible
 * child in currentFragment. When an OnEventListener is set, each case that would show the video
 * list is handed to it instead. The presenter's static changed flag decides whether a UI-show
 * event fetches the count again.
 */
package com.pritenor.video.core.feature.subscribe;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.utils.NetworkUtils;

import java.util.List;

/**
 * 关注频道Fragment
 */

public class SubscribeChannelFragment extends CoreFragment
        implements SubscribeContract.ISubscriptionView {

    /**
     * Shows loading while the count request runs, and a retry button when a zero count arrives
     * with no network.
     */
    private UILoadingView vUILoadingView;

    /**
     * Child manager set in onAttach; initFragment, switchFragment and hideFragment all use it, so
     * they can only run after attach.
     */
    public FragmentManager mFragmentManager;
    // 标记当前展示的Fragment
    private Fragment currentFragment;

    //频道管理
    private SubscribeAuthorListFragment mAuthorListFragment;
    /**
     * Created in initFragment, or recovered by its class-name tag from the child manager after
     * recreation.
     */
    private SubscribedAuthorVideoListFragment mAuthorVideoListFragment;

    /**
     * Passed to the video list child on every initFragment call, so a new value takes effect on
     * the next count refresh.
     */
    private String mLoadingUrl;

    /**
     * Forwarded to the author list child and used by reportSubscribePageShow to choose report
     * value 2 instead of 1.
     */
    private boolean isFromMySubscribeActivity = false;

    public SubscribePresenter mPresenter;

    /**
     * Last known followed-author count; a value above 0 selects the video list, and 0 selects the
     * author list.
     */
    private int mTotalCount;
    private int mFromPage;
    /**
     * Only used in setUserVisibleHint, to request the background colour action.
     */
    private IActionListener mActionListener;

    @Override
    protected int setLayoutResId() {
        return R.layout.fragement_subscribe_channel;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the child manager so both children live in this fragment's own container and are
        // restored with it.
        mFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onDestroy() {
        // Unbinding the presenter means late network callbacks find no view. Children are removed
        // with state loss allowed because state may already be saved. References are cleared so a
        // later initFragment would rebuild them.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.clear();
            mPresenter = null;
        }
        if (mFragmentManager != null) {
            if (mAuthorListFragment != null) {
                mFragmentManager.beginTransaction().remove(mAuthorListFragment).commitAllowingStateLoss();
            }
            if (mAuthorVideoListFragment != null) {
                mFragmentManager.beginTransaction().remove(mAuthorVideoListFragment).commitAllowingStateLoss();
            }
        }
        currentFragment = null;
        mAuthorListFragment = null;
        mAuthorVideoListFragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initFindViews() {
        vUILoadingView = (UILoadingView) findViewById(R.id.v_loadingview);
    }

    @Override
    public void initViewsValue() {
        // Resets the count, then binds the presenter before the first forced request, because the
        // presenter reads the context from the view.
        mTotalCount = 0;
        mPresenter = new SubscribePresenter();
        mPresenter.bindView(this);
        getSubscribedAuthorTotalCount(true);
    }

    @Override
    public void onUIRefresh(String key, int value, Object obj) {
        // Events arriving after detach or destroy are dropped, because the child manager and views
        // may be gone.
        if (isDetached() || isDestroy()) return;

        // On the scroll-refresh action, a visible video list handles it itself; otherwise the
        // count is fetched again, which may switch to the video list.
        if ("com.pritenor.video.ACTION_REFRESH_SCROLL".equals(key)) {
            if (currentFragment instanceof SubscribedAuthorVideoListFragment) {
                ((SubscribedAuthorVideoListFragment)currentFragment).
                        onUIRefresh("com.pritenor.video.ACTION_REFRESH_SCROLL", 0, null);
            } else {
                // 关注作者列表
                getSubscribedAuthorTotalCount(true);
            }
        } else if ("com.pritenor.video.KEY_UI_SHOW".equals(key)) {
            // First fetches the count again if the subscription state changed, then forwards the
            // show event to the child that is current.
            superOnUIShow();
            if (currentFragment == mAuthorListFragment) {
                if (mAuthorListFragment != null) {
                    mAuthorListFragment.onUIRefresh(key, value, obj);
                }
            } else {
                if (mAuthorVideoListFragment != null) {
                    mAuthorVideoListFragment.onUIRefresh(key, value, obj);
                }
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getSubscribedAuthorTotalCount(true);
        }
    };

    /**
     * 从服务端获取最新的关注作者总数
     * @param forceUpdate       是否强制刷新数据
     */
    private void getSubscribedAuthorTotalCount(boolean forceUpdate) {
        // With no login, no request is sent: the count is forced to 0, so the author list is shown
        // at once.
        if (!UserManager.getInstance().isLoginXiaomiAccount()) {
            // 没有登录账号，数量为0
            mTotalCount = 0;
            initFragment();
            return;
        }
        // The presenter is null after onDestroy; no request can be made then.
        if (mPresenter == null) return;
        // An unforced call only goes on when some subscribe or unsubscribe succeeded since the
        // flag was last cleared.
        if (!forceUpdate && !SubscribePresenter.isSubscriptionStateChanged()) return;
        // Hides the current child while loading; switchFragment shows it again once the count
        // arrives.
        if (vUILoadingView != null) {
            vUILoadingView.showLoading();
            hideFragment();
        }
        mPresenter.requestSubscribedAuthorTotalCount(1);
    }

    @Override
    public void refreshSubscribedAuthorTotalCount(int totalCount) {
        if (isDetached() || isDestroy()) return;
        // The presenter reports 0 both for an empty result and for a failed request, so 0 with no
        // network is taken as a failure and offers a retry instead of the author list.
        if (totalCount == 0) {
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                vUILoadingView.showNetWrokRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSubscribedAuthorTotalCount(true);
                    }
                });
                return;
            }
        }
        if (vUILoadingView != null) {
            vUILoadingView.hideAll();
        }
        mTotalCount = totalCount;
        initFragment();
    }

    /**
     * When set, showing the followed-author video list is delegated to this listener instead of
     * switching children here.
     */
    private OnEventListener mOnEventListener;

    public void setEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * 根据refreshSubscribedAuthorTotalCount方法返回的结果，初始化频道管理视图
     * 若返回关注作者数量大于0，显示关注的作者视频列表
     * 若返回关注作者数量为0，显示新关注的作者列表
     */
    private void initFragment() {
        // Recovers an existing child by the class-name tag that switchFragment gives it on
        // replace, so a recreated fragment does not add a duplicate.
        if (mAuthorListFragment == null) {
            // 显示新关注的作者列表
            mAuthorListFragment = (SubscribeAuthorListFragment) mFragmentManager.findFragmentByTag(SubscribeAuthorListFragment.class.getName());
            if (mAuthorListFragment == null) {
                mAuthorListFragment = new SubscribeAuthorListFragment();
            }
            // When the author list reports a new follow, the host listener is used if there is
            // one; otherwise this switches to the video list and tells it to show.
            mAuthorListFragment.setEventListener(() -> {
                // 选择关注的作者，然后跳到“我关注的”页面
                if (mOnEventListener != null) {
                    mOnEventListener.showMySubscribedFragment();
                    return;
                }
                switchFragment(mAuthorVideoListFragment).commitAllowingStateLoss();
                mAuthorVideoListFragment.switchShow();
            });
        }
        // These settings are applied again on every call, so a changed isFromMySubscribeActivity
        // reaches the child.
        mAuthorListFragment.setFromMySubscribeActivity(isFromMySubscribeActivity);
        mAuthorListFragment.setAlfType(0);
        mAuthorListFragment.setShowBottomLayer(true);

        if (mAuthorVideoListFragment == null) {
            mAuthorVideoListFragment = (SubscribedAuthorVideoListFragment)
                    mFragmentManager.findFragmentByTag(SubscribedAuthorVideoListFragment.class.getName());
            if (mAuthorVideoListFragment == null) {
                mAuthorVideoListFragment = new SubscribedAuthorVideoListFragment();
            }
            // When the new-follow button is pressed in the video list, this switches to the author
            // list and reports its page show, unless a host listener takes over.
            mAuthorVideoListFragment.setEventListener(() -> {
                // 关注的作者列表，若点击“新关注”按钮，显示新关注作者列表
                if (mOnEventListener != null) {
                    mOnEventListener.showMySubscribedFragment();
                    return;
                }
                switchFragment(mAuthorListFragment).commitAllowingStateLoss();
                mAuthorListFragment.switchShow();
                reportSubscribePageShow();
            });
        }
        mAuthorVideoListFragment.setLoadingUrl(mLoadingUrl);

        // Example: a count of 3 shows the video list, or, with a listener set, calls it and
        // returns without showing a child; a count of 0 reports the page show and shows the author
        // list.
        if (mTotalCount > 0) {
            // 关注作者数量大于0，显示关注作者的视频列表
            if (mOnEventListener != null) {
                mOnEventListener.showMySubscribedFragment();
                return;
            }
            switchFragment(mAuthorVideoListFragment).commitAllowingStateLoss();
        } else {
            // 关注作者数量为0，显示新关注的作者列表
            reportSubscribePageShow();
            switchFragment(mAuthorListFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Builds but does not commit the transaction; each caller commits with state loss allowed. The
     * same target is only shown again. A target not yet added replaces the container contents
     * under its class-name tag. An added target is shown while the old one is hidden.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (targetFragment.equals(currentFragment)) {
            fragmentTransaction.show(currentFragment);
        } else {
            if (!targetFragment.isAdded()) {
                if (currentFragment != null)
                    fragmentTransaction.hide(currentFragment);
                fragmentTransaction.replace(R.id.layout_fragment_container, targetFragment, targetFragment.getClass().getName());
            } else {
                if (currentFragment != null)
                    fragmentTransaction.hide(currentFragment);
                fragmentTransaction.hide(targetFragment).show(targetFragment);
            }
            currentFragment = targetFragment;
        }
        return fragmentTransaction;
    }

    /**
     * Leaves currentFragment unchanged, so a later switchFragment to the same child takes the
     * show-only branch.
     */
    private void hideFragment() {
        if (currentFragment != null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.hide(currentFragment).commitAllowingStateLoss();
        }
    }

    public boolean isFromMySubscribeActivity() {
        return isFromMySubscribeActivity;
    }

    /**
     * Read by initFragment and reportSubscribePageShow, so set it before the count arrives for it
     * to reach the author list.
     */
    public void setFromMySubscribeActivity(boolean fromMySubscribeActivity) {
        this.isFromMySubscribeActivity = fromMySubscribeActivity;
    }

    @Override
    public String getPageName() {
        return "关注作者频道";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports a page show only when the author list exists and is not hidden, and asks the
        // action listener for the app background colour each time this becomes visible.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mAuthorListFragment != null && !mAuthorListFragment.isHidden()) {
            reportSubscribePageShow();
        }
        if (isVisibleToUser && mActionListener != null) {
            mActionListener.runAction("com.pritenor.video.KEY_APP_BG_COLOR", 0, null);
        }
    }

    private void reportSubscribePageShow() {
        // Example: opened from the my-subscriptions activity it reports 2, otherwise 1.
        CReport.reportRecommendPageShow(isFromMySubscribeActivity() ? 2 : 1);
    }

    @Override
    public void onSubscribe(boolean success, List<String> authorIds) {

    }

    @Override
    public void onUnSubscribe(boolean success, List<String> authorIds) {

    }

    /**
     * Needs to be added to an activity. Passing the flag as forceUpdate means a fetch happens only
     * when the flag is set.
     */
    private void superOnUIShow() {
        if (!isAdded()) return;
        getSubscribedAuthorTotalCount(SubscribePresenter.isSubscriptionStateChanged());
    }

    public void setActionListener(IActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Implemented by the host to take over showing the followed-author list.
     */
    public interface OnEventListener {
        void showMySubscribedFragment();
    }

    public String getLoadingUrl() {
        return mLoadingUrl;
    }

    /**
     * Applied on the next initFragment call, which follows each count refresh.
     */
    public void setLoadingUrl(String loadingUrl) {
        mLoadingUrl = loadingUrl;
    }
}
