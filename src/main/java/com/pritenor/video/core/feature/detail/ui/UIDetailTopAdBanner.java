/*
 * Shows a banner with a background image and a close control, and reports taps to an
 * AdBannerEventListener. The content area and the close view both use this class as their click
 * handler, and onClick routes by view id. With no listener set, taps are dropped.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;

public class UIDetailTopAdBanner extends UIBase implements View.OnClickListener {
    private View mLayoutContent;
    private ImageView mIvBg;
    private View mViewClose;
    private AdBannerEventListener mEventListener;

    public UIDetailTopAdBanner(Context context) {
        super(context);
    }

    public UIDetailTopAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDetailTopAdBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_detail_top_ad_banner);
        mLayoutContent = findViewById(R.id.layout_content);
        mIvBg = findViewById(R.id.iv_bg);
        mViewClose = findViewById(R.id.view_close);

        mLayoutContent.setOnClickListener(this);
        mViewClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_close) {
            notifyCloseEvent();
        } else if (id == R.id.layout_content) {
            notifyContentClickEvent();
        }
    }

    /**
     * Loads the image at bgUrl into the background view through ImgUtils.
     */
    public void setBg(String bgUrl) {
        ImgUtils.load(mIvBg, bgUrl);
    }

    public void setEventListener(AdBannerEventListener eventListener) {
        this.mEventListener = eventListener;
    }

    private void notifyCloseEvent() {
        if (mEventListener == null) {
            return;
        }
        mEventListener.onCloseEvent();
    }

    private void notifyContentClickEvent() {
        if (mEventListener == null) {
            return;
        }
        mEventListener.onContentClickEvent();
    }

    /**
     * Callbacks for the close control and for the banner content, each called once per tap.
     */
    public interface AdBannerEventListener {
        void onCloseEvent();

        void onContentClickEvent();
    }
}
