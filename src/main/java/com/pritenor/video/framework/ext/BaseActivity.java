/*
 * Base Activity that fixes the setup order for every page and sends delayed UI updates through one
 * handler. onCreate registers the page with DataUtils; onDestroy unregisters it and drops the
 * handler, so later posts are ignored. setContentView prefers a layout supplied by ThemeUtils,
 * then runs initBase, initFindViews, initViewsValue and initViewsEvent in that order, and a theme
 * change repeats the whole sequence.
 */
package com.pritenor.video.framework.ext;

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

/**
 * Activity基类<br>
 * <b>职责：</b><br>
 * 1.规则页面初始化流程；2.提供单独刷新UI的接口；3.添加内容页的方法<br>
 */
public abstract class BaseActivity extends Activity implements IInitListener, IActivityListener, IDestoryListener {
    /**
     * Each message goes to onUIRefresh with a null view and the message's what and obj; returning
     * true marks it handled.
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
    /**
     * Non-null only when ThemeUtils supplied the layout; findViewById uses it to decide whether
     * ids need remapping.
     */
    private View vContentView;
    private Bundle mSavedBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.isDestroy = false;
        this.mSavedBundle = savedInstanceState;
        DataUtils.getInstance().addUI(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.isDestroy = true;
        DataUtils.getInstance().removeUI(this);
        if (mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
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
        // The init hooks run after the layout is set, so initFindViews can find views before
        // values and listeners are applied to them.
        this.initBase();
        this.initFindViews();
        this.initViewsValue();
        this.initViewsEvent();
    }

    @Override
    public View findViewById(int id) {
        // With a theme layout, the requested id is translated through ThemeUtils before the
        // lookup; otherwise the normal window lookup is used.
        return vContentView == null ? super.findViewById(id) : vContentView.findViewById(ThemeUtils.getInstance().getId(id));
    }

    @Override
    public void onThemeChanged() {
        // Rebuilds the page from the stored layout id, so all four init hooks run again against
        // the new views.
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

    /** 更新UI页面，延迟0毫秒 */
    protected void runUIMessage(int what) {
        this.runUIMessage(what, 0);
    }

    /** 更新UI页面，延迟时间长 */
    protected void runUIMessage(int what, long timer) {
        if(mHandler == null) return;
        // Dropping any pending message with the same what keeps only the latest request. For
        // example, two calls of runUIMessage(5, 300) made 100 ms apart fire once, 300 ms after the
        // second call.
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
