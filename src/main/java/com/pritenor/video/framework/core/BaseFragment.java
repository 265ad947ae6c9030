/*
 * Gives fragments a shared lifecycle skeleton: onCreate caches the activity as context and
 * registers the fragment with DataUtils, onResume and onPause keep a pause flag, and onDestroy
 * unregisters it, drops every queued message and discards the handler. The view is inflated in
 * onCreateView into vContentView, which this class's findViewById searches, so lookups only work
 * after inflation. Deferred UI work goes through a weak handler keyed by message what and ends in
 * onUIRefresh.
 */
package com.pritenor.video.framework.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.framework.entity.ColorEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IDestoryListener;
import com.pritenor.video.framework.impl.IInitListener;
import com.pritenor.video.framework.task.WeakHandler;
import com.pritenor.video.framework.utils.DataUtils;

/**
 * Fragment base, the counterpart of BaseFragmentActivity: onCreateView inflates
 * setLayoutResId() and runs initBase, initFindViews, initViewsValue and initViewsEvent in that
 * order; messages sent with runUIMessage reach onUIRefresh.
 */
public abstract class BaseFragment extends Fragment implements IInitListener, IActivityListener, IDestoryListener {

    /**
     * The callback passes a null action and the message's what and obj, so onUIRefresh overrides
     * must not depend on action for these calls.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onUIRefresh(null, msg.what, msg.obj);
            return true;
        }
    });
    /**
     * Null until onCreate runs.
     */
    protected Context mContext;
    /**
     * Null until onCreateView inflates the layout.
     */
    protected View vContentView;
    private boolean isDestroy;
    /**
     * False before the first onResume as well, so it only means paused after a real pause.
     */
    private boolean isPause;
    private String mTitle;
    private ColorEntity mColorEntity;

    protected abstract int setLayoutResId();

    protected void initBase() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        isDestroy = false;
        DataUtils.getInstance().addUI(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager attaches the view.
        vContentView = inflater.inflate(setLayoutResId(), container, false);
        // Runs after inflation so setup code can use vContentView; views are found before values
        // and events are set so those steps see them.
        initBase();
        initFindViews();
        initViewsValue();
        initViewsEvent();
        return vContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Pairs with addUI in onCreate, so the registry does not keep destroyed fragments.
        DataUtils.getInstance().removeUI(this);
        if (mHandler != null) {
            // Pending messages are dropped before the handler is nulled, so no onUIRefresh runs
            // after destroy; later send and remove calls return early.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public <T extends View> T findViewById(int id) {
        // Returns null before onCreateView, not an exception.
        return vContentView == null ? null : vContentView.findViewById(id);
    }

    @Override
    public boolean isDestroy() {
        return isDestroy;
    }

    public boolean isPause() {
        return isPause;
    }

    /** True when the fragment handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public ColorEntity getColorEntity() {
        return mColorEntity;
    }

    public void setColorEntity(ColorEntity colorEntity) {
        mColorEntity = colorEntity;
    }

    @Override
    public void initViewsValue() {
    }

    @Override
    public void initViewsEvent() {
    }

    @Override
    public void onThemeChanged() {
    }

    @Override
    public void runAction(String action, int what, Object data) {
    }

    @Override
    public void onUIRefresh(String action, int what, Object obj) {
    }

    protected void runUIMessage(final int method) {
        // A delay of 0 still posts a message, so onUIRefresh runs later, not inside this call.
        runUIMessage(method, 0);
    }

    /** A pending message of the same what is replaced. */
    protected void runUIMessage(final int method, final long delayMillis) {
        if (mHandler == null) return;
        // Calls collapse, e.g. what 5 with 300 ms at t=0 and again at t=100 gives one onUIRefresh
        // near t=400.
        mHandler.removeMessages(method);
        mHandler.sendEmptyMessageDelayed(method, delayMillis);
    }

    protected void removeUIMessages(final int method) {
        if (mHandler == null) return;
        mHandler.removeMessages(method);
    }
}
