/*
 * Base view holder for RecyclerView rows: a constructor either takes a ready item view or inflates
 * a layout into the parent, then runs the find-views, set-values and bind-events hooks in that
 * order. It keeps the row's context, the click and long-click listeners the owner hands in, a
 * style number, a color key and a BaseEntity tag. The lifecycle, action and style hooks have empty
 * bodies, so subclasses override only the ones they need.
 */
package com.pritenor.video.framework.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IInitListener;
import com.pritenor.video.framework.impl.IUIClickListener;
import com.pritenor.video.framework.impl.IUIStyle;

public abstract class UIRecyclerBase extends RecyclerView.ViewHolder implements IInitListener, IActivityListener,
        IUIClickListener, IUIStyle {

    protected Context mContext;

    protected View.OnClickListener mUIClickListener;
    protected View.OnLongClickListener mUILongClickListener;

    private BaseEntity mData;

    private int mStyle;
    private String mColorKey;

    protected View vView;

    /**
     * The three init hooks run inside the constructor chain, before any subclass constructor body,
     * so subclass fields assigned there are still unset while the hooks run. The style is only
     * stored here; no style hook fires until setStyle is called.
     */
    public UIRecyclerBase(Context context, View itemView, int style) {
        super(itemView);

        this.mContext = context;
        this.vView = itemView;
        this.mStyle = style;

        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    public UIRecyclerBase(Context context, ViewGroup parent, int layoutResId, int style) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        super(LayoutInflater.from(context).inflate(layoutResId, parent, false));

        this.mContext = context;
        // itemView is the view that super just received from the inflater.
        this.vView = itemView;
        this.mStyle = style;

        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    public <T extends View> T findViewById(int id) {
        return vView.findViewById(id);
    }

    @Override
    public void setUIClickListener(View.OnClickListener listener) {
        this.mUIClickListener = listener;
    }

    @Override
    public void setUILongClickListener(View.OnLongClickListener listener) {
        this.mUILongClickListener = listener;
    }

    @Override
    public void onThemeChanged() {

    }

    public void onUIAttached() {

    }

    public void onUIDetached() {

    }

    @Override
    public void runAction(String action, int actionId, Object actionValue) {

    }

    @Override
    public void setStyle(int style) {

        // The value is stored before dispatch, so getStyle already returns the new style inside
        // the style hooks.
        mStyle = style;

        // 0 is the dark style, 1 the light style, anything else a custom one
        if (mStyle == 0) {
            onStyleDark();
        } else if (1 == mStyle) {
            onStyleLight();
        } else {
            onStyleChange(mStyle);
        }
    }

    @Override
    public int getStyle() {
        return mStyle;
    }

    public String getColorKey() {
        return mColorKey;
    }

    public void setColorKey(String mColorKey) {
        this.mColorKey = mColorKey;
    }

    @Override
    public void onStyleDark() {

    }

    @Override
    public void onStyleLight() {

    }

    @Override
    public void onStyleChange(int style) {

    }

    /**
     * Row data kept on the holder itself, separate from View.setTag on the item view.
     */
    public void setTag(BaseEntity data) {
        mData = data;
    }

    public BaseEntity getTag() {
        return mData;
    }

    @Override
    public void initViewsValue() {

    }

    @Override
    public void initViewsEvent() {

    }
}
