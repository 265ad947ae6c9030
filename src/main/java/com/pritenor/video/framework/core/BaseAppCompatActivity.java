/*
 * AppCompat counterpart of the plain base activity: the same lifecycle registration with
 * DataUtils, themed layout handling, init-hook order and WeakHandler message queue. It adds
 * runFragment, which runs one fragment operation per call against a map from container id to
 * fragment. The fragment manager and the map exist only between onCreate and onDestroy. A fragment
 * call outside that window fails inside runFragment's try block and is only logged.
 */
package com.pritenor.video.framework.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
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

public abstract class BaseAppCompatActivity extends AppCompatActivity implements IInitListener, IActivityListener, IDestoryListener {

    //清除所有fragment
    protected static final int FRAGMENT_REMOVEALL = 0;
    //新增fragment前展示
    protected static final int FRAGMENT_SHOW = 1;
    //新增fragment前隐藏
    protected static final int FRAGMENT_HIDE = 2;
    //remove fragment
    protected static final int FRAGMENT_REMOVE = 3;
    //fragment detach, view destroyed but not destroyed instance
    protected static final int FRAGMENT_DETACH = 4;


    private int mContentResID;
    private boolean isDestroy;
    private Bundle mSavedBundle;
    private View vContentView;
    protected Context mContext;
    private FragmentManager mFragmentManager;
    /**
     * Maps container ids to the fragment last shown there. Only FRAGMENT_SHOW adds entries;
     * REMOVE, DETACH and REMOVEALL delete them, while HIDE keeps them.
     */
    private Map<Integer, Fragment> mFragmentMap;
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onUIRefresh(null, msg.what, msg.obj);
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        isDestroy = false;
        mSavedBundle = savedInstanceState;
        mFragmentManager = getSupportFragmentManager();
        mFragmentMap = new HashMap<>();
        DataUtils.getInstance().addUI(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // After this, runFragment dereferences null fields, and the resulting exception is caught
        // and logged inside it.
        mFragmentManager = null;
        mFragmentMap = null;
        DataUtils.getInstance().removeUI(this);
        // Stops queued messages from reaching onUIRefresh once the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        mContentResID = layoutResID;
        vContentView = ThemeUtils.getInstance().getLayout(mContentResID);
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
        if (vContentView == null) {
            return super.findViewById(id);
        } else {
            return vContentView.findViewById(ThemeUtils.getInstance().getId(id));
        }
    }
    
    @Override
    public void onThemeChanged() {
        setContentView(mContentResID);
    }

    @Override
    public boolean isDestroy() {
        return isDestroy;
    }

    public Bundle getSavedBundle() {
        return mSavedBundle;
    }

    protected abstract void initBase();

    /**
     * Builds one transaction whose action depends on type, then commits it with
     * commitAllowingStateLoss. The commit therefore goes through after state is saved, but the
     * change can be missing when state is restored. A type outside 0 to 4 commits an empty
     * transaction. isAddtoStack only affects FRAGMENT_SHOW.
     */
    protected void runFragment(int containerId, Fragment fragment, int type, boolean isAddtoStack) {
        LogUtils.d(this, "runFragment", "containerResId= " + containerId + "  fragment= " + fragment + "  type= " + type +
            "  addToBackStack= " + isAddtoStack);
        try {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            switch (type) {
                case FRAGMENT_REMOVEALL:
                    // Removes the tracked fragments from their containers and forgets them.
                    for (Fragment tracked : mFragmentMap.values()) {
                        // Only fragments recorded in the map are removed; fragments added to the
                        // manager by other means stay.
                        fragmentTransaction.remove(tracked);
                    }
                    mFragmentMap.clear();
                    break;
                case FRAGMENT_SHOW:
                    // What the container holds now decides the step: if empty, add; if it holds a
                    // different fragment, replace; if it holds the same one, attach and show it to
                    // undo an earlier hide or detach.
                    Fragment f = mFragmentManager.findFragmentById(containerId);
                    if(f == null){
                        fragmentTransaction.add(containerId, fragment);
                    } else if(f != fragment){
                        fragmentTransaction.replace(containerId, fragment);
                    } else {
                        fragmentTransaction.attach(fragment).show(fragment);
                    }
                    if (isAddtoStack) {
                        fragmentTransaction.addToBackStack(null);
                    }
                    // The map entry is overwritten, so any earlier fragment for this container is
                    // no longer tracked even though the replace already removed it.
                    mFragmentMap.put(containerId, fragment);
                    break;
                case FRAGMENT_HIDE:
                    // The entry stays in the map, so a later FRAGMENT_SHOW with the same fragment
                    // reaches the attach-and-show branch.
                    if (mFragmentMap.get(containerId) != null) {
                        fragmentTransaction.hide(mFragmentMap.get(containerId));
                    }
                    break;
                case FRAGMENT_REMOVE:
                    if (mFragmentMap.get(containerId) != null) {
                        // Map.remove returns the stored fragment, so a single call both drops the
                        // entry and passes that fragment to the transaction.
                        fragmentTransaction.remove(mFragmentMap.remove(containerId));
                    }
                    break;
                case FRAGMENT_DETACH:
                    if (mFragmentMap.get(containerId) != null) {
                        // Detach destroys the fragment's view but keeps the instance in the
                        // manager, while the map forgets it.
                        fragmentTransaction.detach(mFragmentMap.remove(containerId));
                    }
                    break;
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }

    protected void runUIMessage(int id) {
        runUIMessage(id, 0);
    }

    /**
     * Cancels pending messages with this id before sending, so only the most recent request for an
     * id stays queued.
     */
    protected void runUIMessage(int id, long delay) {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(id);
        mHandler.sendEmptyMessageDelayed(id, delay);
    }

    protected void runUIMessage(int id, Object obj) {
        runUIMessage(id, obj, 0);
    }

    /**
     * Wraps id and obj in a new Message and hands it to the Message overload, which applies the
     * same per-id deduplication.
     */
    protected void runUIMessage(int id, Object obj, long delay) {
        if (mHandler == null) {
            return;
        }
        Message message = new Message();
        message.what = id;
        message.obj = obj;
        runUIMessage(message, delay);
    }

    protected void runUIMessage(Message msg) {
        runUIMessage(msg, 0);
    }

    protected void runUIMessage(Message msg, long delay) {
        if (msg == null) {
            return;
        }
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(msg.what);
        // delay is relative to now, so 0 queues the message behind whatever is already pending on
        // the main thread.
        mHandler.sendMessageDelayed(msg, delay);
    }

    protected void removeUIMessages(int id) {
        if (mHandler == null) {
            return;
        }
        // Cancels only pending messages with this what value; other ids keep their schedule.
        mHandler.removeMessages(id);
    }
}
