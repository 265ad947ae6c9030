/*
 * Shows a creator's avatar with a follow button drawn by a Lottie animation and a one-time follow
 * guide, and keeps that button in step with follow changes made anywhere in the app. A tap on the
 * button reports the click and, once login is checked, asks SubscribePresenter to subscribe to
 * mUserId; the result comes back through the ISubscriptionView callbacks. A successful result
 * plays the animation, tells the page presenter and broadcasts through FollowChangeObserver, whose
 * observer here hides or shows the button for the matching user while the view is attached.
 * mPresenter is used without a null check on click and on success, so setPresenter must be called
 * first.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.R;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.feature.subscribe.SubscribeContract;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.feature.smallvideo.data.FollowChangeObserver;
import com.pritenor.video.feature.smallvideo.data.ISmallVideo;
import com.pritenor.video.feature.smallvideo.data.SmallVideoSettings;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoUtils;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.util.List;

import miuix.animation.Folme;

public class SmallVideoAvatarControlView extends LinearLayout implements SubscribeContract.ISubscriptionView {

    private static final String TAG = "SmallVideoAvatarControlView";
    private ISmallVideo.IPresenter mPresenter;
    private AvatarView mAvatarView;
    private LinearLayout mFollowGuide;
    private boolean mIsFollowShow = false;
    /**
     * Set just before this view broadcasts its own follow change, so the observer's next event is
     * skipped and only clears the flag instead of changing the button.
     */
    private boolean mIsRequestFollow = false;
    private LottieAnimationView mFollowView;
    private String mUserId;
    /**
     * Created and bound in the constructor so subscribe results call back into this view's
     * onSubscribe and onUnSubscribe.
     */
    private SubscribePresenter mSubscribePresenter;

    public SmallVideoAvatarControlView(Context context) {
        this(context, null);
    }

    public SmallVideoAvatarControlView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
        mSubscribePresenter = new SubscribePresenter();
        mSubscribePresenter.bindView(this);
    }

    public void setPresenter(ISmallVideo.IPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are inflated and looked up here, so every method that touches them needs the
        // view to have been inflated from XML first; otherwise those fields stay null.
        LayoutInflater.from(getContext()).inflate(R.layout.small_video_avatar_control_view, this);
        mAvatarView = findViewById(R.id.small_video_interaction_avatar);
        mFollowGuide = findViewById(R.id.avatar_follow_guide);
        mFollowView = findViewById(R.id.follow);
        // After the follow animation ends, the listener rewinds and hides the button.
        mFollowView.addAnimatorListener(mAnimatorListener);
        Folme.useAt(mAvatarView).touch().handleTouchOf(mAvatarView, true);
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is 12 when the presenter reports the second page and 11
                // otherwise; the last argument ties the click to the shown user.
                CReport.reportSubscribeButtonClick(1,
                        mPresenter.isFromSecondPage() ? 12 : 11,
                        "", "", 2, mUserId);
                follow();
                // The guide is hidden and the flag saved only while "guide_follow" is still false,
                // so this happens once; later clicks skip it.
                if (!SingletonManager.get(SmallVideoSettings.class).getBooleanSetting("guide_follow")) {
                    mFollowGuide.setVisibility(GONE);
                    SingletonManager.get(SmallVideoSettings.class).saveSetting("guide_follow", true);
                }
            }
        });
        // Initial visibility depends only on the global subscribe switch, before any user is set.
        showFollow(SmallVideoConfig.subscribeIsOpen());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FollowChangeObserver.registerObserver(mSubscribeObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FollowChangeObserver.unregisterObserver(mSubscribeObserver);
    }

    /**
     * Nothing is requested when login fails or no user id is set, and then no subscribe callback
     * arrives.
     */
    private void follow() {
        if (SmallVideoUtils.checkAndLogin(getContext()) && !TextUtils.isEmpty(mUserId)) {
            mSubscribePresenter.doSubscriptionSmallVideo(getContext(), mUserId);
        }
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * The drawable is set on the avatar only when Glide delivers it; onLoadCleared does nothing,
     * so the last image stays in place.
     */
    public void setAvatarView(String uri) {
        Glide.with(getContext()).load(Uri.parse(uri)).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                mAvatarView.setImageDrawable(drawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {

            }
        });
    }

    public void setAvatarClickListener(OnClickListener listener) {
        mAvatarView.setOnClickListener(listener);
    }

    /**
     * The button stays hidden whenever the subscribe feature is off, whatever show says. Showing
     * rewinds the animation to frame 0 so the follow animation plays from its start.
     */
    public void showFollow(boolean show) {
        mIsFollowShow = show;
        if (!show || !SmallVideoConfig.subscribeIsOpen()) {
            mFollowView.setVisibility(GONE);
        } else {
            mFollowView.setProgress(0.f);
            mFollowView.setVisibility(VISIBLE);
        }
    }

    private void reportFollowShow() {
        if (null != mPresenter) {
            CReport.reportSubscribeButtonExposure(mPresenter.isFromSecondPage() ? 11 : 10,
                    "", "", 2, 1, mUserId);
            LogUtils.i(TAG, "reportSubscribeButtonExpose:" + mUserId);
        }
    }

    /**
     * Like showFollow, the global subscribe switch overrides show.
     */
    public void showFollowGuide(boolean show) {
        if (!show || !SmallVideoConfig.subscribeIsOpen()) {
            mFollowGuide.setVisibility(GONE);
        } else {
            mFollowGuide.setVisibility(VISIBLE);
        }
    }

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mFollowView.setProgress(0f);
            mFollowView.setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Reacts only to broadcasts for the current user while no self-caused broadcast is pending: a
     * subscribe hides the button, an unsubscribe shows it. Any other event, including one for
     * another user, clears mIsRequestFollow.
     */
    private FollowChangeObserver.SubscribeObserver mSubscribeObserver = new FollowChangeObserver.SubscribeObserver() {
        @Override
        public void subscribe(boolean isSubscribe, String tmpUserId) {
            if (mUserId != null && TextUtils.equals(mUserId, tmpUserId) && !mIsRequestFollow) {
                showFollow(!isSubscribe);
            } else {
                mIsRequestFollow = false;
            }
        }
    };

    @Override
    public void refreshSubscribedAuthorTotalCount(int authorCount) {

    }

    /**
     * On success the animation plays, and its end listener hides the button. The flag is set only
     * when there is a user id to broadcast, so an empty list leaves it unchanged. Failure shows a
     * toast and leaves the button as it is.
     */
    @Override
    public void onSubscribe(boolean success, List<String> userIds) {
        if (success) {
            mFollowView.playAnimation();
            mPresenter.followSuccess();
            if (EntityUtils.isEmpty(userIds)) {
                return;
            }
            mIsRequestFollow = true;
            FollowChangeObserver.subscribeAuthor(userIds.get(0));
        } else {
            ToastUtils.getInstance().showToast(getResources().getString(R.string.subscribe_failed));
        }
    }

    /**
     * An empty id list or a failed request changes nothing; on success only the first id is
     * broadcast, marked as self-caused.
     */
    @Override
    public void onUnSubscribe(boolean success, List<String> userIds) {
        if (EntityUtils.isEmpty(userIds)) {
            return;
        }
        if (success) {
            mIsRequestFollow = true;
            FollowChangeObserver.unsubscribeAuthor(userIds.get(0));
        }
    }
}
