/*
 * Base activity that ties layout loading, view lookup, fragment switching and delayed UI messages
 * to the activity lifecycle. setContentView loads the layout through ThemeUtils, falling back to
 * the resource ID, then runs initBase, initFindViews, initViewsValue and initViewsEvent in that
 * order. runFragment keeps a per-container map of the last fragment shown, which the hide, remove
 * and detach cases look up. Messages posted through runUIMessage reach onUIRefresh with a null
 * first argument. onDestroy clears the handler, fragment manager and map, so these helpers only do
 * work between onCreate and onDestroy.
 */
package com.pritenor.video.framework.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IDestoryListener;
import com.pritenor.video.framework.impl.IInitListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.ThemeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragmentactivity 基类封装.
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements
        IInitListener, IActivityListener, IDestoryListener {
    /**
     * These codes select the branch in runFragment; any other value begins and commits an empty
     * transaction.
     */
    protected final static int FRAGMENT_REMOVEALL = 0;
    protected final static int FRAGMENT_SHOW = 1;
    protected final static int FRAGMENT_HIDE = 2;
    protected final static int FRAGMENT_REMOVE = 3;
    protected final static int FRAGMENT_DETACH = 4;
    private View vContentView;// 该Layout下的所有 View
    private int mContentResID;// 该Layout的资源ID
    private FragmentManager mFragmentManager;
    /**
     * Container view ID mapped to the fragment last shown there; only the FRAGMENT_SHOW case adds
     * entries.
     */
    private Map<Integer, Fragment> mFragmentMap;
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message, whatever its what, is routed here with its what and obj; returning
            // true marks it handled.
            onUIRefresh(null, msg.what, msg.obj);
            return true;
        }
    });
    private boolean isDestroy;
    private boolean isPause;
    protected Context mContext;
    private Bundle mSavedBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        isDestroy = false;
        // Null on a fresh start; kept so subclasses can read restored state later through
        // getSavedBundle.
        mSavedBundle = savedInstanceState;
        mFragmentManager = getSupportFragmentManager();
        mFragmentMap = new HashMap<Integer, Fragment>();
        // Paired with removeUI in onDestroy.
        DataUtils.getInstance().addUI(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        mFragmentManager = null;
        mFragmentMap = null;
        DataUtils.getInstance().removeUI(this);
        if (mHandler != null) {
            // Pending messages are cleared before the handler is dropped, so queued work does not
            // reach onUIRefresh after destroy; with mHandler null, the runUIMessage and
            // removeUIMessages helpers return early.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void setContentView(int id) {
        mContentResID = id;
        // When ThemeUtils returns no view, the plain resource ID is used and vContentView stays
        // null, so findViewById falls back to the activity's own lookup.
        vContentView = ThemeUtils.getInstance().getLayout(mContentResID);
        if (vContentView == null) {
            super.setContentView(mContentResID);
        } else {
            super.setContentView(vContentView);
        }
        // The init hooks run after every content set, including each theme change, so they must
        // cope with being called more than once.
        initBase();
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    public void setContentView(View view) {
        vContentView = view;
        // A null view falls back to the last ID passed to setContentView(int), which is 0 if none
        // was set.
        if (vContentView == null) {
            super.setContentView(mContentResID);
        } else {
            super.setContentView(vContentView);
        }
        initBase();
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // When a themed view is held, the ID is first translated by ThemeUtils.getId and then
        // searched inside that view.
        return vContentView == null ? super.findViewById(id) : vContentView
                .findViewById(ThemeUtils.getInstance().getId(id));
    }

    @Override
    public void onThemeChanged() {
        // Reloads the last layout resource, which also reruns all four init hooks.
        setContentView(mContentResID);
    }

    @Override
    public boolean isDestroy() {
        return isDestroy;
    }

    public boolean isPause() {
        return isPause;
    }

    public Bundle getSavedBundle() {
        return mSavedBundle;
    }

    /**
     * 切换FrameLayout中的Fragment.
     * <p>
     * <b>这里是多个Fragment在不停切换</b>
     * </p>
     *
     * @param containerResId 当前FragmentTab的FrameLayout
     * @param f              当前需要切换的Fragment
     * @param type           指定操作的类型
     * @param addToBackStack 是否将run的Fragment 加入 BackStack
     */
    protected void runFragment(final int containerResId, final Fragment f,
                               final int type, boolean addToBackStack) {
        LogUtils.d(this, "runFragment", "containerResId= " + containerResId
                + "  fragment= " + f + "  type= " + type + "  addToBackStack= "
                + addToBackStack);
        try {
            FragmentTransaction transaction = mFragmentManager
                    .beginTransaction();
            switch (type) {
                case FRAGMENT_SHOW:
                    // The manager, not the map, is asked which fragment currently occupies the
                    // container.
                    Fragment oldF = mFragmentManager
                            .findFragmentById(containerResId);
                    if (oldF == null) {
                        transaction.add(containerResId, f);
                    } else {
                        if (oldF != f) {
                            transaction.replace(containerResId, f);
                        } else {
                            // The same instance already sits in the container, so it is only
                            // attached again if detached and shown, not replaced.
                            transaction.attach(f).show(f);
                        }
                    }
                    if (addToBackStack) {
                        transaction.addToBackStack(null);
                    }
                    // Overwrites any earlier entry for this container, so later hide, remove or
                    // detach calls act on this fragment.
                    mFragmentMap.put(containerResId, f);
                    break;
                case FRAGMENT_REMOVE:
                    // The fragment is taken out of the map and the transaction together; an
                    // untracked container is a no-op.
                    if (mFragmentMap.get(containerResId) != null) {
                        transaction.remove(mFragmentMap.remove(containerResId));
                    }
                    break;
                case FRAGMENT_REMOVEALL:
                    // Removes every tracked fragment across all containers and ignores
                    // containerResId.
                    for (Fragment fragment : mFragmentMap.values()) {
                        transaction.remove(fragment);
                    }
                    mFragmentMap.clear();
                    break;
                case FRAGMENT_HIDE:
                    if (mFragmentMap.get(containerResId) != null) {
                        // Hiding keeps the map entry, so a later FRAGMENT_SHOW with the same
                        // instance takes the attach-and-show path.
                        transaction.hide(mFragmentMap.get(containerResId));
                    }
                    break;
                case FRAGMENT_DETACH:
                    if (mFragmentMap.get(containerResId) != null) {
                        // Detaching drops the map entry, so hide or remove calls for this
                        // container do nothing until it is shown again.
                        transaction.detach(mFragmentMap.remove(containerResId));
                    }
                    break;
            }
            // Commits even after state has been saved, at the risk of losing the change on
            // restore; any exception, including a null manager after destroy, is logged instead of
            // thrown.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }

    /**
     * 基础初始化, 在 setContentView 中先于 initFindViews 调用.
     */
    protected abstract void initBase();

    protected void runUIMessage(final int method) {
        runUIMessage(method, 0);
    }

    protected void runUIMessage(final int method, final long delayMillis) {
        if (mHandler == null)
            return;
        // Pending messages with the same code are dropped first, so only the latest request per
        // code stays queued; for example, runUIMessage(5, 100) followed by runUIMessage(5, 0)
        // delivers one message 5.
        mHandler.removeMessages(method);
        mHandler.sendEmptyMessageDelayed(method, delayMillis);
    }

    protected void runUIMessage(final int method, final Object object) {
        runUIMessage(method, object, 0);
    }

    protected void runUIMessage(final int method, final Object object,
                                final long delayMillis) {
        Message msg = new Message();
        msg.what = method;
        msg.obj = object;
        runUIMessage(msg, delayMillis);
    }

    protected void runUIMessage(final Message msg) {
        runUIMessage(msg, 0);
    }

    protected void runUIMessage(final Message msg, final long delayMillis) {
        if (msg == null)
            return;
        if (mHandler == null)
            return;
        // As above, an earlier pending message with this what is discarded along with its obj.
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Cancels pending messages for the code without delivering them; does nothing after destroy.
     */
    protected void removeUIMessages(final int method) {
        if (mHandler == null)
            return;
        mHandler.removeMessages(method);
    }

}
