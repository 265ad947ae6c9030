/*
 * A clickable bar that, in full-screen mode only, toggles the channel-selection popup. Its content
 * comes from the IUpdatePlayPop provider given to setSelectChannelPop. If that provider is null, a
 * tap does nothing visible. Each tap that opens the popup first asks the provider for fresh
 * content with type 2; showPopup then has the provider refresh it and shows it against the anchor.
 * Opening the popup hides the player controller when a VideoProxy is attached. The popup exists
 * only after onFinishInflate, so the view must come from XML inflation.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritenor.video.framework.impl.IUpdatePlayPop;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.menu.popup.SelectChannelPop;

public class SelectChannelTv extends RelativeLayout implements View.OnClickListener{
    private ViewGroup mAnchor;
    private VideoProxy mVideoProxy;
    private SelectChannelPop mChannelPop;

    private IUpdatePlayPop mUpdatePopListener;

    public SelectChannelTv(Context context) {
        super(context);
    }

    public SelectChannelTv(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectChannelTv(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChannelPop = new SelectChannelPop(getContext());
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Taps outside full-screen are ignored.
        if (!AppUtils.isFullScreen(getContext(),null)){
            return;
        }

        if (isPopupShowing()) {
            hidePopup();
        } else {
            if (mUpdatePopListener != null) {
                // 2: select channel pop type
                mChannelPop.addContentView(mUpdatePopListener.createPlayPop(2));
                // showPopup runs after the new content is added, and the click is reported only
                // once the popup has been opened.
                showPopup();
                PlayReport.reportClickTVSelectChannel(PlayReport.getPlayId(),"2");

            }
        }

    }

    /**
     * Passing null makes later taps do nothing instead of opening an empty popup.
     */
    public void setSelectChannelPop(IUpdatePlayPop updatePlayPop) {
        mUpdatePopListener = updatePlayPop;
    }

    public void setAnchor(ViewGroup mAnchor) {
        this.mAnchor = mAnchor;
    }

    public void attachVideoProxy(VideoProxy videoProxy) {
        this.mVideoProxy = videoProxy;
    }

    public boolean isPopupShowing() {
        if (mChannelPop == null) {
            return false;
        }
        return mChannelPop.isShowing();
    }

    /**
     * Called directly, this adds no new content. It shows whatever was last added, after the
     * provider refreshes it with type 2.
     */
    public void showPopup() {
        if (mUpdatePopListener != null) {
            mUpdatePopListener.updatePlayPop(2);
        }
        mChannelPop.show(mAnchor);

        if (mVideoProxy != null) {
            mVideoProxy.hideController();
        }
    }

    /**
     * Dismissing is skipped when the popup is missing or already hidden.
     */
    public void hidePopup() {
        if (mChannelPop == null || !mChannelPop.isShowing()) {
            return;
        }
        mChannelPop.dismiss();
    }
}
