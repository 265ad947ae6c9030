package com.pritenor.video.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.impl.IInitListener;
import com.pritenor.video.framework.impl.IUIClickListener;
import com.pritenor.video.framework.impl.IUIStyle;

/**
 * Base of the app's composite views, the counterpart of UIRecyclerBase for views that are not
 * recycler items. Each constructor runs initFromAttributes, initFindViews, initViewsValue and
 * initViewsEvent in that order; initFindViews usually calls inflateView with the view's layout.
 * Extras are a free string that a card adds to its reports.
 */
public abstract class UIBase extends RelativeLayout implements IInitListener, IActivityListener,
        IUIClickListener, IUIStyle {

    protected Context mContext;

    protected View.OnClickListener mUIClickListener;
    protected View.OnLongClickListener mUILongClickListener;

    private int mStyle;
    private String mExtras;

    /** This view, holding the inflated layout. */
    protected View vView;

    public UIBase(Context context) {
        this(context, null);
    }

    public UIBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.vView = this;
        initFromAttributes(attrs);
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    /** Reads the view's XML attributes (attrs may be null); runs before initFindViews. */
    public void initFromAttributes(AttributeSet attrs) {

    }

    public String getExtras() {
        return mExtras;
    }

    public void setExtras(String extras) {
        mExtras = extras;
    }

    /** Inflates the layout into this view. */
    protected View inflateView(int layoutResId) {
        return LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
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

    @Override
    public void runAction(String action, int actionId, Object actionValue) {

    }

    @Override
    public void onUIRefresh(String action, int what, Object obj) {

    }

    /**
     * 0 is the dark style, 1 the light style, anything else a custom one.
     */
    @Override
    public void setStyle(int style) {
        mStyle = style;
        if (mStyle == STYLE_DARK) {
            onStyleDark();
        } else if (mStyle == STYLE_LIGHT) {
            onStyleLight();
        } else {
            onStyleChange(mStyle);
        }
    }

    @Override
    public int getStyle() {
        return mStyle;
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

    @Override
    public void initViewsValue() {

    }

    @Override
    public void initViewsEvent() {

    }
}
