/*
 * A full-screen status view with three stacked layers: a splash image (vBgLayout), a loading
 * spinner (vLoadingLayout) and a retry panel with an icon, a message and a button (vRetryLayout).
 * Each show method leaves one layer visible. Most of them go through hideOtherLayout, which
 * animates the other layers out and the chosen one in. showLoading instead switches the layers at
 * once, with no animation. The layers share one background colour, set through setBackgroundColor.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UILoadingView extends UIBase {
    private RelativeLayout vBgLayout;

    private RelativeLayout vLoadingLayout;
    private ImageView vImg;
    private RelativeLayout vRetryLayout;
    private ImageView vIcon;
    private TextView vTitle;
    private Button vRetry;
    private ProgressBar vProgressBar;

    public UILoadingView(Context context) {
        super(context);
    }

    public UILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UILoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_loadingview);

        vProgressBar = (ProgressBar) findViewById(R.id.v_progress);
        vBgLayout = (RelativeLayout) findViewById(R.id.v_bg_layout);

        vImg = (ImageView) findViewById(R.id.v_img);
        vLoadingLayout = (RelativeLayout) findViewById(R.id.v_loading_layout);
        vRetryLayout = (RelativeLayout) findViewById(R.id.v_retry_layout);

        vIcon = (ImageView) findViewById(R.id.v_icon);
        vTitle = (TextView) findViewById(R.id.v_title);
        vRetry = (Button) findViewById(R.id.v_retry);
    }

    /**
     * The null check lets this be called before initFindViews has found the loading layer.
     */
    public void setLoadingBg(int loadingBg) {
        if (vLoadingLayout != null) {
            vLoadingLayout.setBackgroundResource(loadingBg);
        }
    }

    public void setProgressBarDrawable(Drawable drawable) {
        vProgressBar.setIndeterminateDrawable(drawable);
        // Animated drawables do not run on their own, so the drawable is started here.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    public void initViewsValue() {
    }

    @Override
    public void onUIRefresh(String action, int value, Object object) {
    }

    public void showSplash(OnClickListener onClickListener) {
        // The background layer is made visible directly, so the hideOtherLayout call inside
        // showImage finds it already visible and skips the show animation.
        vBgLayout.setVisibility(View.VISIBLE);
        vLoadingLayout.setVisibility(View.GONE);
        vRetryLayout.setVisibility(View.GONE);
        showImage(R.drawable.main_bg, null, onClickListener);
    }

    public void showLoading() {
        // Cancels any hide or show animation still running on a layer, so that the visibility set
        // below is the one left standing.
        this.vBgLayout.clearAnimation();
        this.vLoadingLayout.clearAnimation();
        this.vRetryLayout.clearAnimation();
        this.vBgLayout.setVisibility(View.GONE);
        this.vLoadingLayout.setVisibility(View.VISIBLE);
        this.vRetryLayout.setVisibility(View.GONE);
    }

    public void showDataRetry(OnClickListener onClickListener) {
        hideOtherLayout(vRetryLayout);
        // Only resources are passed, so the null URL and text arguments are ignored by showRetry's
        // checks.
        showRetry(R.drawable.icon_online_live_no_data, null, R.string.v_data_empty, null, R.string.v_click_to_retry, null,
                onClickListener);
    }

    public void showNetWrokRetry(OnClickListener onClickListener) {
        hideOtherLayout(vRetryLayout);
        showRetry(R.drawable.ic_network_error, null, R.string.v_network_failed, null, R.string.v_click_to_retry, null,
                onClickListener);
    }

    /**
     * A null target hides all three layers and shows none.
     */
    public void hideAll() {
        hideOtherLayout(null);
    }

    // Hides every layout except showView, which is animated in if not already visible
    private void hideOtherLayout(final View showView) {
        // A layer counts as shown unless it is GONE, so an INVISIBLE layer is also animated out.
        // Each animation runs with a delay of 0 and no callbacks.
        if (vBgLayout != showView && View.GONE != vBgLayout.getVisibility()) {
            AnimUtils.animHide(getContext(), this.vBgLayout, 0l, null, null);
        }
        if (vLoadingLayout != showView && View.GONE != vLoadingLayout.getVisibility()) {
            AnimUtils.animHide(getContext(), this.vLoadingLayout, 0l, null, null);
        }
        if (vRetryLayout != showView && View.GONE != vRetryLayout.getVisibility()) {
            AnimUtils.animHide(getContext(), this.vRetryLayout, 0l, null, null);
        }
        if (showView != null && showView.getVisibility() != View.VISIBLE) {
            AnimUtils.animShow(getContext(), showView, 0l, null, null);
        }
    }

    /**
     * The resource id takes priority over the URL. When idRes is 0 and imgUrl is empty, the
     * previous image stays. A null listener clears any earlier click handler on the image.
     */
    public void showImage(int idRes, String imgUrl, OnClickListener onClickListener) {
        hideOtherLayout(vBgLayout);
        if (idRes > 0) {
            vImg.setImageResource(idRes);
        } else if (!TxtUtils.isEmpty(imgUrl)) {
            ImgUtils.load(vImg, imgUrl);
        }
        if (onClickListener == null) {
            vImg.setOnClickListener(null);
        } else {
            vImg.setOnClickListener(onClickListener);
        }
    }

    /**
     * Each element uses its resource id when it is greater than 0, and the string otherwise. An
     * icon or title with neither keeps its previous content. The button, however, is hidden when
     * it has neither, for example btnRes 0 with btn null.
     */
    public void showRetry(int iconRes, String iconUrl, int tipRes, String tip, int btnRes, String btn, OnClickListener onClickListener) {
        hideOtherLayout(vRetryLayout);
        if (iconRes > 0) {
            vIcon.setImageResource(iconRes);
        } else if (!TxtUtils.isEmpty(iconUrl)) {
            ImgUtils.load(vIcon, iconUrl);
        }
        if (tipRes > 0) {
            vTitle.setText(tipRes);
        } else if (!TxtUtils.isEmpty(tip)) {
            vTitle.setText(tip);
        }
        if (btnRes > 0) {
            vRetry.setText(btnRes);
            vRetry.setVisibility(VISIBLE);
        } else if (!TxtUtils.isEmpty(btn)) {
            vRetry.setText(btn);
            vRetry.setVisibility(VISIBLE);
        } else {
            vRetry.setVisibility(GONE);
        }
        if (onClickListener == null) {
            vRetry.setOnClickListener(null);
        } else {
            vRetry.setOnClickListener(onClickListener);
        }
    }

    /**
     * Overridden so the colour goes on the three layers instead of the root view, because the
     * layers cover it.
     */
    @Override
    public void setBackgroundColor(int color) {
        vBgLayout.setBackgroundColor(color);
        vLoadingLayout.setBackgroundColor(color);
        vRetryLayout.setBackgroundColor(color);
    }
}
