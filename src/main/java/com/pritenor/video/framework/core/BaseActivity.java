/*
 * Base for plain activities that registers each instance with DataUtils for its lifetime, lets
 * ThemeUtils supply a themed layout, and sends delayed UI messages to onUIRefresh. setContentView
 * drives the subclass setup in a fixed order: initBase, initFindViews, initViewsValue, then
 * initViewsEvent. onThemeChanged repeats that whole sequence with the stored layout id. Messages
 * go through a WeakHandler that onDestroy clears and drops, so pending messages never reach
 * onUIRefresh after destruction.
 */
package com.pritenor.video.framework.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IDestoryListener;
import com.pritenor.video.framework.impl.IInitListener;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.ThemeUtils;

public abstract class BaseActivity extends Activity implements IInitListener, IActivityListener, IDestoryListener {

    private int mContentResID;
    private boolean isDestroy;
    private Bundle mSavedBundle;
    private View vContentView;
    protected Context mContext;
    /**
     * Each delivered message becomes onUIRefresh(null, what, obj), and returning true marks it
     * handled.
     */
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
        DataUtils.getInstance().addUI(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        DataUtils.getInstance().removeUI(this);
        // Clearing every queued message and setting the handler to null makes later runUIMessage
        // and removeUIMessages calls silent no-ops through their null checks.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        mContentResID = layoutResID;
        // A null result means no themed view exists for this layout, so the plain resource id is
        // used instead.
        vContentView = ThemeUtils.getInstance().getLayout(mContentResID);
        if (vContentView == null) {
            super.setContentView(mContentResID);
        } else {
            super.setContentView(vContentView);
        }
        // The init hooks run only after the content is attached, so findViewById can resolve
        // views; they run again on each theme change and must tolerate repeated calls.
        initBase();
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    public View findViewById(int id) {
        if (vContentView == null) {
            return super.findViewById(id);
        } else {
            // When a themed view is in use, the id is first mapped through ThemeUtils.getId and
            // then searched only inside that view.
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

    protected void runUIMessage(int id) {
        runUIMessage(id, 0);
    }

    /**
     * Removing pending messages with the same id first merges repeated requests: calling with id 5
     * and a delay of 300 twice, 100 ms apart, leaves a single message that fires 300 ms after the
     * second call.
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
        // Deduplication goes by what alone, so a pending message with the same id but a different
        // obj is dropped as well.
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, delay);
    }

    protected void removeUIMessages(int id) {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(id);
    }
}
