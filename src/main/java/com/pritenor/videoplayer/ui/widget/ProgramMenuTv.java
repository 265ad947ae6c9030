/*
 * A clickable bar that, in full-screen mode only, toggles a popup whose content comes from an
 * IUpdatePlayPop provider. setProgramInfo switches between two states. When enabled, the bar is
 * fully opaque, the title is white and the provider is kept; when disabled, the bar is dimmed and
 * the provider is dropped. With no provider, a tap shows a toast instead of the popup. The popup
 * and title only exist after onFinishInflate, so the view must come from XML inflation. The popup
 * is shown against the anchor passed to setAnchor.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.framework.impl.IUpdatePlayPop;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.menu.popup.ProgramMenuPop;

public class ProgramMenuTv extends RelativeLayout implements View.OnClickListener{
    private ProgramMenuPop mProgramMenuPop;
    private ViewGroup mAnchor;
    private VideoProxy mVideoProxy;
    private IUpdatePlayPop mUpdatePopListener;
    private TextView mTitle;

    public ProgramMenuTv(Context context) {
        super(context);
    }

    public ProgramMenuTv(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramMenuTv(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgramMenuPop = new ProgramMenuPop(getContext());
        mTitle = (TextView) findViewById(R.id.full_screen_program_menu);
        // The whole layout is the tap target, not just the title text.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Taps outside full-screen are ignored, whether or not the popup is open.
        if (!AppUtils.isFullScreen(getContext(),null)){
            return;
        }

        if (isPopupShowing()) {
            hidePopup();
        } else {
            // Only opening is reported; closing sends no report.
            PlayReport.reportClickProgramMenu(PlayReport.getPlayId(), "2");
            showPopup();
        }
    }

    public void setAnchor(ViewGroup mAnchor) {
        this.mAnchor = mAnchor;
    }

    public void attachVideoProxy(VideoProxy videoProxy) {
        this.mVideoProxy = videoProxy;
    }

    public boolean isPopupShowing() {
        if (mProgramMenuPop == null) {
            return false;
        }
        return mProgramMenuPop.isShowing();
    }

    public void showPopup() {
        // A disabled bar (setProgramInfo(false, ...)) lands here, so the tap gives feedback
        // instead of an empty popup.
        if (mUpdatePopListener == null) {
            ToastUtils.getInstance().showToast(R.string.not_have_program_menu_info);
            return;
        }

        // 1: program menu pop type
        mProgramMenuPop.addContentView(mUpdatePopListener.createPlayPop(1));
        if (mUpdatePopListener != null) {
            mUpdatePopListener.updatePlayPop(1);
        }
        // The popup is shown only after its content has been added and refreshed, so it never
        // appears empty.
        mProgramMenuPop.show(mAnchor);

        if (mVideoProxy != null) {
            // Opening the popup hides the player controller when a proxy is attached.
            mVideoProxy.hideController();
        }
    }

    public void hidePopup() {
        if (mProgramMenuPop == null || !mProgramMenuPop.isShowing()) {
            return;
        }

        mProgramMenuPop.dismiss();
    }

    /**
     * The alpha, the title colour and the stored provider change together, so a dimmed bar is
     * exactly one that cannot open the popup.
     */
    public void setProgramInfo(boolean enable, IUpdatePlayPop updatePlayPop) {
        if (enable) {
            setAlpha(1.0f);
            mTitle.setTextColor(getResources().getColor(R.color.white));
            mUpdatePopListener = updatePlayPop;
        } else {
            setAlpha(0.3f);
            mTitle.setTextColor(getResources().getColor(R.color.vp_white_70));
            mUpdatePopListener = null;
        }
    }
}
