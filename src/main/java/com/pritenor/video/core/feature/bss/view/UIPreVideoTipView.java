/*
 * Shows a tip over a paid video when it has a preview time. setVideoDetail decides from the
 * episode and CP whether the tip shows, fills it with a pluralised minute count, and starts a
 * delay timer. When TimerUtils fires, TimerListener replaces the tip text. isPreVideo records
 * whether the tip is active, and the pending timer is removed on detach or onDestroy.
 */
package com.pritenor.video.core.feature.bss.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.utils.TimerUtils;

import java.lang.ref.WeakReference;

public class UIPreVideoTipView extends RelativeLayout implements View.OnClickListener {
    private final static int DELAY_TIME = 5;
    private final static String TAG = "UIPreVideoTipView";

    private MediaData.Media mMedia;
    private MediaData.Episode mEpisode;
    private MediaData.CP mCp;

    private TextView vPreVideoTip;
    private boolean isPreVideo = false; //标记当前是否在试看视频
    private TimerListener mTimerListener;

    public boolean getIsPreVideo() {
        return isPreVideo;
    }

    public void setPreVideo(boolean preVideo) {
        isPreVideo = preVideo;
    }

    public UIPreVideoTipView(Context context) {
        this(context, null);
    }

    public UIPreVideoTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public UIPreVideoTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ui_pre_video_tip, this);
        vPreVideoTip = getViewById(view, R.id.v_pre_play_tip);
        vPreVideoTip.setOnClickListener(this);

        mTimerListener = new TimerListener(vPreVideoTip);
    }

    private <T extends View> T getViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * If media or episode is null it returns without changing anything, keeping the earlier
     * fields, visibility and isPreVideo.
     */
    public void setVideoDetail(MediaData.Media media, MediaData.Episode episode, MediaData.CP cp) {
        if (media == null || episode == null)
            return;
        mMedia = media;
        mEpisode = episode;
        mCp = cp;
        //不用付费的视频不显示视频尾拉起购买提示
        if(!episode.payable){
            setVisibility(GONE);
            isPreVideo =false;
            return;
        }

        if (cp != null && cp.preview_time > 0) {
            Resources resources = getContext().getResources();
            // preview_time is divided by 60 with integer division, so 150 gives 2 and any value
            // under 60 gives 0. The result serves as both the plural quantity and the format
            // argument.
            String text = resources.getQuantityString(R.plurals.video_pre_play_tip, cp.preview_time / 60, cp.preview_time / 60);
            vPreVideoTip.setText(Html.fromHtml(text));
            isPreVideo = true;
            setVisibility(VISIBLE);
            hideSelfDelay(DELAY_TIME);
        } else {
            isPreVideo = false;
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Static and holding only a weak reference, so the timer registry that keeps this listener
     * does not keep the text view alive.
     */
    public static class TimerListener implements TimerUtils.ITimerListener {
        private WeakReference<TextView> mPreVideoTipRef;

        public TimerListener(TextView tipView) {
            mPreVideoTipRef = new WeakReference<>(tipView);
        }

        @Override
        public void onTimer() {
            // Does nothing if the text view has already been collected.
            if (mPreVideoTipRef.get() != null) {
                mPreVideoTipRef.get().setText(Html.fromHtml("<font color='#ffa201'>立即购买</font>"));
            }
        }
    }

    private void hideSelfDelay(int delay) {
        // Removing first leaves at most one pending timer for this listener when setVideoDetail is
        // called repeatedly.
        TimerUtils.getInstance().removeDelayTimer(delay, mTimerListener);
        TimerUtils.getInstance().addDelayTimer(delay, mTimerListener);
    }

    public void setMarginTop(int top) {
        // The cast requires the parent to supply RelativeLayout layout params, and it throws
        // otherwise.
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.topMargin = top;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending timer so it does not fire after the view leaves the window.
        onDestroy();
    }

    /**
     * Public so an owner can cancel the timer before detach; calling it again is harmless, since
     * it only removes the listener.
     */
    public void onDestroy() {
        TimerUtils.getInstance().removeDelayTimer(DELAY_TIME, mTimerListener);
    }
}
