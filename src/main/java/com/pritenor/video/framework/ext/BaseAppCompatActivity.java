/*
 * Base AppCompatActivity that fixes the page setup order, sends delayed UI updates through one
 * handler and manages fragments in containers. runFragment applies one operation per transaction
 * to a container id. It records the fragment it last showed there in mFragmentMap, so hide, remove
 * and detach act on that recorded fragment. The fragment manager and the map are created in
 * onCreate and cleared in onDestroy along with the handler; after that, UI messages are ignored.
 */
package com.pritenor.video.framework.ext;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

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
 * AppCompatActivity基类<br>
 * <b>职责：</b><br>
 * 1.规则页面初始化流程；2.提供单独刷新UI的接口；3.添加内容页的方法；4.提供Fragment的操作方法<br>
 */
@SuppressWarnings("unused")
public abstract class BaseAppCompatActivity extends AppCompatActivity implements IInitListener, IActivityListener, IDestoryListener {
    private final static boolean DEV_CHECK_STRICT = true;
    /**
     * Each message goes to onUIRefresh with a null view and the message's what and obj.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onUIRefresh(null, msg.what, msg.obj);
            return true;
        }
    });
    private boolean isDestroy;
    protected Context mContext;
    private int mContentResID;// 页面内容
    private View vContentView;
    private Bundle mSavedBundle;
    private FragmentManager mFragmentManager;
    /**
     * Maps a container id to the fragment last shown there through runFragment, with one entry per
     * container.
     */
    private Map<Integer, Fragment> mFragmentMap;

    /** 清空记录的对象 */
    protected final static int FRAGMENT_REMOVEALL = 0;
    /** 显示对象 */
    protected final static int FRAGMENT_SHOW = 1;
    /** 隐藏对象 */
    protected final static int FRAGMENT_HIDE = 2;
    /** 移除对象 */
    protected final static int FRAGMENT_REMOVE = 3;
    /** 分离对象 */
    protected final static int FRAGMENT_DETACH = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.isDestroy = false;
        this.mSavedBundle = savedInstanceState;
        this.mFragmentManager = getSupportFragmentManager();
        this.mFragmentMap = new HashMap<>();
        DataUtils.getInstance().addUI(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.isDestroy = true;
        this.mFragmentManager = null;
        this.mFragmentMap = null;
        if (mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        DataUtils.getInstance().removeUI(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        this.mContentResID = layoutResID;
        // 优先使用主题提供的布局，没有时使用原布局
        this.vContentView = ThemeUtils.getInstance().getLayout(this.mContentResID);
        if(this.vContentView == null) {
            super.setContentView(this.mContentResID);
        }else {
            super.setContentView(this.vContentView);
        }
        // The hooks run only after the layout is set, so initFindViews sees the final view tree;
        // the same order repeats on theme changes.
        this.initBase();
        this.initFindViews();
        this.initViewsValue();
        this.initViewsEvent();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Ids are remapped through ThemeUtils only when a theme layout is in use; the generic
        // return type lets callers skip the cast.
        return vContentView == null ? super.findViewById(id) : vContentView.findViewById(ThemeUtils.getInstance().getId(id));
    }

    public ViewGroup getContentView() {
        // Null when the layout came from the resource id rather than from ThemeUtils; the cast
        // assumes that the theme layout's root is a ViewGroup.
        return (ViewGroup)vContentView;
    }

    @Override
    public void onThemeChanged() {
        this.setContentView(mContentResID);
    }

    @Override
    public boolean isDestroy() {
        return isDestroy;
    }

    /** 获取当前Activity保存的数据 */
    public Bundle getSavedBundle() {
        return mSavedBundle;
    }

    protected void runFragment(int resId, Fragment fragment, int operation, boolean isStack) {
        LogUtils.d(this, "runFragment", "containerResId= " + resId + "  fragment= " + fragment + "  type= " + operation + "  addToBackStack= " + isStack);
        // Any exception is logged instead of thrown, including one from a call made after
        // onDestroy has nulled the manager and the map.
        try {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            Fragment f;
            switch (operation) {
                case FRAGMENT_REMOVEALL:
                    // Only forgets the records: fragments already added stay in the manager, and
                    // the empty transaction is still committed.
                    mFragmentMap.clear();
                    break;
                case FRAGMENT_SHOW:
                    // The container's current fragment decides the action. If there is none, the
                    // fragment is added. The same instance is reattached and shown, in case it was
                    // detached or hidden. A different one is replaced.
                    f = mFragmentManager.findFragmentById(resId);
                    if(f == null) {
                        transaction.add(resId, fragment);
                    }else {
                        if(f == fragment) {
                            transaction.attach(fragment).show(fragment);
                        }else {
                            transaction.replace(resId, fragment);
                        }
                    }
                    // With isStack set, the transaction goes on the back stack; popping it later
                    // does not update mFragmentMap.
                    if(isStack) transaction.addToBackStack(null);
                    mFragmentMap.put(resId, fragment);
                    break;
                case FRAGMENT_HIDE:
                    // Hide keeps the map entry, so showing the same instance later takes the
                    // attach-and-show path.
                    if(mFragmentMap.get(resId) != null) {
                        transaction.hide(mFragmentMap.get(resId));
                    }
                    break;
                case FRAGMENT_REMOVE:
                    // Remove and detach drop the map entry in the same step and pass the removed
                    // fragment to the transaction.
                    if(mFragmentMap.get(resId) != null) {
                        transaction.remove(mFragmentMap.remove(resId));
                    }
                    break;
                case FRAGMENT_DETACH:
                    if(mFragmentMap.get(resId) != null) {
                        transaction.detach(mFragmentMap.remove(resId));
                    }
                    break;
            }
            // Commits even after state has been saved, so the change may be lost if the activity
            // is restored. An operation outside 0 to 4 commits an empty transaction.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }

    /** 更新UI页面，延迟0毫秒 */
    protected void runUIMessage(int what) {
        this.runUIMessage(what, 0);
    }

    /** 更新UI页面，延迟时间长 */
    protected void runUIMessage(int what, long timer) {
        if(mHandler == null) return;
        // Pending messages with the same what are dropped first, so only the latest request per
        // what runs; after onDestroy the handler is null and calls do nothing.
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessageDelayed(what, timer);
    }

    protected void runUIMessage(int what, Object obj) {
        this.runUIMessage(what, obj, 0);
    }

    protected void runUIMessage(int what, Object obj, long timer) {
        final Message message = new Message();
        message.what = what;
        message.obj = obj;
        this.runUIMessage(message, timer);
    }

    protected void runUIMessage(Message message) {
        this.runUIMessage(message, 0);
    }

    protected void runUIMessage(Message message, long timer) {
        if(message == null) return;
        if(mHandler == null) return;
        mHandler.removeMessages(message.what);
        mHandler.sendMessageDelayed(message, timer);
    }

    protected void removeUIMessages(int what) {
        if(mHandler != null) {
            mHandler.removeMessages(what);
        }
    }

    /** 记载关键值 */
    protected abstract void initBase();

}
