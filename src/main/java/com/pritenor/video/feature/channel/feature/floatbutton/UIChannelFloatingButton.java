/*
 * A floating button on the channel page that shows either an animated image or a cover image,
 * reports show and click statistics, and slides in or out as the list scrolls. Its presenter
 * pushes content through onShowBubble and triggers the slide animations. A click either opens a
 * deep link or shows a channel popup dialog that is built once and then reused. mSlidingOut ties
 * the two animations together, so a slide-in can override a slide-out that is still running.
 */
package com.pritenor.video.feature.channel.feature.floatbutton;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.feature.channel.feature.popup.UIChannelPagePopUpDialogPresenter;
import com.pritenor.video.feature.channel.feature.popup.UIChannelPopUpDialog;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.utils.VideoDialogUtils;

/**
 * 频道页悬浮Button
 */
public class UIChannelFloatingButton extends UIBase implements UIChannelFloatingButtonContract.View {

    private static final String TAG = "UIChannelFloatingButton";
    private ImageView ivCover;
    private ImageView ivGif;
    private UIChannelFloatingButtonPresenter mUIChannelFloatingButtonPresenter;
    private Dialog mChannelPopDialog;
    private UIChannelPopUpDialog vChannelPopDialog;
    /**
     * True only while a slide-out is running; the slide-out's end hides the view only while this
     * is still set.
     */
    private boolean mSlidingOut;

    public UIChannelFloatingButton(Context context) {
        super(context);
    }

    public UIChannelFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_layout_floating_channel_button);
        ivGif = ((ImageView) findViewById(R.id.v_lottie_floating_button));
        ivCover = ((ImageView) findViewById(R.id.iv_cover));
        // The popup content view is created together with the other views, before any click, so
        // showFloatingButton can hand it to the dialog.
        vChannelPopDialog = new UIChannelPopUpDialog(getContext());
    }

    @Override
    public void setPresenter(UIChannelFloatingButtonContract.Presenter presenter) {
        // Any presenter other than UIChannelFloatingButtonPresenter fails this cast; the stored
        // presenter supplies the ref when the popup loads its data.
        mUIChannelFloatingButtonPresenter = (UIChannelFloatingButtonPresenter) presenter;
    }

    /**
     * When show is true and entity is non-null, its show percent is set and reported.
     * Both image views follow the same show flag.
     */
    @Override
    public void onShowBubble(final boolean show, String cover, final String animUrl, final String target, final String deepLink, final BaseEntity entity) {
        ivGif.setVisibility(show?VISIBLE:GONE);
        ivCover.setVisibility(!show?GONE:VISIBLE);
        if(show){
            LogUtils.d(TAG,"visible "+show+"onShowBubble animUrl:"+animUrl);
            // A non-empty animUrl takes priority: the animated image is loaded and the cover URL
            // is ignored. The cover is loaded only when there is no animUrl.
            if(!TextUtils.isEmpty(animUrl)){
                ImgUtils.load(ivGif,animUrl,true);
            }else {
                ImgUtils.load(ivCover,cover);
            }
            if(entity != null){
                entity.setShowPercent(100);
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, entity,null);
            }
        }

        // The listener is set on every call, even when show is false, and replaces the previous
        // one, so target and deepLink always come from the latest call.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, target,null);
                // A deep link is opened directly; without one, the click opens the channel popup
                // instead.
                if(!TextUtils.isEmpty(deepLink)){
                    VUtils.getInstance().openLink(getContext(),deepLink,null,null,null,0);
                }else {
                    showFloatingButton();
                }
            }
        });
    }

    @Override
    public void animDownBubble() {
        // Slide-out over 300 ms ends in GONE. It returns early when already gone or sliding out, so
        // repeated downward scrolls do not restart it.
        if(getVisibility() == GONE || mSlidingOut){
            return;
        }
        mSlidingOut = true;

        AnimUtils.animatorBottomOut(this, 0, 300, null, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel too; because onAnimationCancel has
                // already cleared the flag, a cancelled slide-out leaves the view visible.
                if(mSlidingOut){
                    mSlidingOut = false;
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mSlidingOut = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
    }

    @Override
    public void animUpBubble() {
        // Slide-in over 500 ms becomes visible at the start. It is skipped when already visible
        // and not sliding out, so repeated upward scrolls do not restart it.
        if(getVisibility() == VISIBLE && !mSlidingOut){
            return;
        }
        // Clearing the flag means a slide-out still running will not hide the view when it ends;
        // for example, scrolling down and then quickly up leaves the button shown.
        mSlidingOut = false;

        AnimUtils.animatorBottomIn(this, 0, 500, null, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The first click builds the dialog and requests its data once, using the presenter's ref;
     * later clicks only reshow the same dialog when it is hidden, with no new request.
     */
    private void showFloatingButton(){
        if(mChannelPopDialog==null){
            // setPresenter must have run before the first click, because the data request reads
            // the ref from the presenter.
            mChannelPopDialog = VideoDialogUtils.showChannelPageDialog(vChannelPopDialog, getContext(), null);
            //频道页悬浮气泡点击展示对应的频道弹框
            new UIChannelPagePopUpDialogPresenter(vChannelPopDialog).requestChannelDialogData(mUIChannelFloatingButtonPresenter.getRef());
        }else if(!mChannelPopDialog.isShowing()){
            mChannelPopDialog.show();
        }
    }
}
