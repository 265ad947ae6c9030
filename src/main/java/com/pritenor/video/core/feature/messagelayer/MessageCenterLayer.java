/*
 * Shows server-supplied broadcasts as a floating message card over the decor view of the activity
 * that has focus, one broadcast at a time. handlerMessageEntity stores the broadcast list and
 * posts to mBroadCastShowHandler, which picks the first broadcast allowed for the current activity
 * category. showBroadCast and showMessages then build the card and start mMessageShowHandler,
 * which rotates message titles on a timer. When the repeat budget runs out or the page no longer
 * fits, the card animates out and selection runs again. All state lives in one instance shared by
 * both handlers, the click listeners and the focus callback.
 */
package com.pritenor.video.core.feature.messagelayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pritenor.video.common.manager.ActivityFocusManager;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.common.utils.NavigationUtils;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.entity.MessageCenterEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.DeviceUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageCenterLayer implements ActivityFocusManager.OnFocusActivityChangeListener, ViewSwitcher.ViewFactory {
    /**
     * Milliseconds used for both the jump-in and hide animations, and added to each broadcast's
     * duration, so every rotation waits this much longer than the configured duration.
     */
    private static final int DEFAULT_ANIMATION_DURATION = 800;
    public static final String TAG = "MessageCenterLayer";
    /**
     * These are the what codes for the two handlers; each handler reacts only to its own code, so
     * posting one to the other handler does nothing.
     */
    public static final int MSG_WART_SHOW_BROADCAST = 1;
    public static final int MSG_WART_SHOW_MESSAGE = 2;
    public static final long BROADCAST_INTERVAL_TIME = 5000;

    /**
     * Lazily created by getInstance, whose second null check inside the lock keeps two racing
     * callers from each building and registering an instance.
     */
    private static MessageCenterLayer mInstance;

    public static MessageCenterLayer getInstance() {
        if (mInstance == null) {
            synchronized (MessageCenterLayer.class) {
                if (mInstance == null) {
                    mInstance = new MessageCenterLayer();
                }
            }
        }
        return mInstance;
    }

    /**
     * Drops the singleton reference so the next getInstance builds and registers a fresh instance;
     * views, handlers and lists on the old instance are left as they are.
     */
    public static void destroy() {
        mInstance = null;
    }

    /**
     * Registering here makes focusActivityChanged the hook that moves the card to a newly focused
     * activity.
     */
    private MessageCenterLayer() {
        ActivityFocusManager.getInstance().addFocusChangeListener(this);
    }

    private ViewGroup mRootView;
    private FrameLayout mMessageLayout;
    private View mLayoutMessageContent;
    private ImageView mIvBg;
    private ImageView mIvMessage;
    private ViewSwitcher vSwitcher;
    private View mViewRemove;

    private View mViewTaskCompleteAreaRight;
    private ImageView mIvTaskCompleteRightButton;
    private TextView mTvTaskCompleteRightText;

    private AnimatorSet mMessageInAnimatorSet;

    private Animator mMessageOutAnimator;

    /**
     * The message whose target mTargetClick opens; showMessages sets it to the first message, and
     * showSingleMessage sets it to the title each tick displays.
     */
    private MessageCenterEntity.Message mCurrentMessage;
    /**
     * The broadcast being shown; showSingleMessage reads its category flags and duration, and
     * focusActivityChanged removes it from mCurrentBroadCastList.
     */
    private MessageCenterEntity.BroadCast mCurrentBroadCast;

    // 广播信息
    private List<MessageCenterEntity.BroadCast> mCurrentBroadCastList;
    // 信息列表
    private List<MessageCenterEntity.Message> mCurrentMsgList;

    // 当前消息索引
    private int mCurrentMessageIndex;

    // 当前消息重复显示的次数
    private int mCurrentRepeatCount;

    /**
     * Message id used for statistics and sendMessageAction reports; clearBroadCast nulls it, and
     * the reporting branches skip an empty id.
     */
    private String mCurrentBroadCastId;

    /**
     * Entry point for a new server response. A null entity, or one with no broadcasts, is ignored
     * and whatever is showing keeps running. Otherwise clear() wipes the old broadcast, its views
     * and any pending handler posts before the new list is stored, so the lists are replaced
     * rather than merged.
     */
    public void handlerMessageEntity(MessageCenterEntity messageEntity) {
        Log.d(TAG, "handlerMessageEntity");
        if (messageEntity == null || messageEntity.getBroadcasts() == null || messageEntity.getBroadcasts().size() < 1) {
            return;
        }
        clear();
        mCurrentBroadCastList = messageEntity.getBroadcasts();

        mBroadCastShowHandler.sendEmptyMessage(MSG_WART_SHOW_BROADCAST);
    }

    /**
     * Created with the no-argument Handler constructor during instance construction, so it is
     * bound to the Looper of the thread that first calls getInstance. Every re-selection path
     * (empty broadcast, finished broadcast, focus change) comes back through this handler.
     */
    private Handler mBroadCastShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WART_SHOW_BROADCAST) {
                Log.d(TAG, "handleMessage执行");
                // An exhausted list tears everything down. When entries remain but none fits the
                // current activity category, nothing is shown and nothing is rescheduled until
                // something posts again.
                if (mCurrentBroadCastList == null || mCurrentBroadCastList.size() < 1) {
                    clear();
                    return;
                }
                // 显示第一个适合当前页面的广播
                for (MessageCenterEntity.BroadCast broadCast : mCurrentBroadCastList) {
                    if (broadCast.isCurrentActivityEnableByCategoryFlag(
                            ActivityFocusManager.getInstance().getCurrentActivityCategory())) {
                        showBroadCast(broadCast);
                        return;
                    }
                }
            }
        }
    };

    private void showBroadCast(MessageCenterEntity.BroadCast broadCast) {
        Log.d(TAG, "showBroadCast");
        cleanMessage();
        cleaView();
        mCurrentBroadCast = broadCast;
        mCurrentBroadCastId = broadCast.getMessageId();

        // A broadcast with no messages is removed from the list before selection is posted again,
        // so the retry cannot pick it a second time and the retries stop once the list is empty.
        mCurrentMsgList = broadCast.getMessages();
        // A positive count means full passes left and zero means finished. A negative value means
        // endless rotation, because showSingleMessage only decrements positive counts.
        mCurrentRepeatCount = broadCast.getRepeatCount();
        if (mCurrentMsgList == null || mCurrentMsgList.size() < 1) {
            if (mCurrentBroadCastList != null) {
                mCurrentBroadCastList.remove(broadCast);
            }
            cleanMessage();
            cleaView();
            mBroadCastShowHandler.sendEmptyMessage(MSG_WART_SHOW_BROADCAST);
            return;
        } else {
            showMessages(mCurrentMsgList, broadCast.getBgUrl(), broadCast.getImgUrl(), broadCast.getType()
                    , broadCast.getRightImgUrl(), broadCast.getRightText());
        }
    }

    private void showMessages(List<MessageCenterEntity.Message> messages, String bgUrl, String imgUrl, String msgCenterShowType
            , String rightImgUrl, String rightText) {
        Log.d(TAG, "showMessages");
        // mCurrentMessageIndex is 0 here because showBroadCast called cleanMessage first, so the
        // click target starts as the first message.
        mCurrentMessage = messages.get(mCurrentMessageIndex);
        initRootView();
        // initRootView leaves mMessageLayout null when there is no focused decor view; returning
        // here schedules no rotation, so the broadcast stays selected but invisible.
        if (mMessageLayout == null) {
            return;
        }
        mMessageLayout.removeAllViews();
        initMessageView(bgUrl, imgUrl, msgCenterShowType, rightImgUrl, rightText);
        // 信息展示统计
        MiDevUtils.addStatistics("v2_user", "message_show"
                , MiDevUtils.getParamsMap(MiDevUtils.getParams("message_id", mCurrentBroadCastId)));
        startAnimation();
    }

    private void initRootView() {
        ViewGroup decorView = ActivityFocusManager.getInstance().getFocusDecorView();
        if (decorView == null) {
            cleaView();
            return;
        }
        // 是否切换了Activity
        if (decorView == mRootView) {
            return;
        }
        mRootView = decorView;

        //添加消息布局
        mMessageLayout = new FrameLayout(mRootView.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mMessageLayout.setLayoutParams(layoutParams);
        mMessageLayout.setBackgroundResource(android.R.color.transparent);
        mRootView.addView(mMessageLayout);
    }

    private View.OnClickListener mRemoveClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The close action (code 2) is reported fire-and-forget with empty callbacks. clear()
            // then removes the card and drops every remaining broadcast, not just this one.
            if (!TextUtils.isEmpty(mCurrentBroadCastId)) {
                MiDevUtils.addStatistics("v2_user", "message_close"
                        , MiDevUtils.getParamsMap(MiDevUtils.getParams("message_id", mCurrentBroadCastId)));
                CoreApi.get().sendMessageAction(mCurrentBroadCastId, 2)
                        .enqueue(new Callback<ResponseEntity>() {
                            @Override
                            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                            }

                            @Override
                            public void onFailure(Call<ResponseEntity> call, Throwable t) {
                            }
                        });
            }
            clear();
        }
    };

    private View.OnClickListener mTargetClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports code 1 and opens the current message's target, but leaves the card and its
            // rotation running.
            if (!TextUtils.isEmpty(mCurrentBroadCastId)) {
                MiDevUtils.addStatistics("v2_user", "message_clicked"
                        , MiDevUtils.getParamsMap(MiDevUtils.getParams("message_id", mCurrentBroadCastId)));
                CoreApi.get().sendMessageAction(mCurrentBroadCastId, 1)
                        .enqueue(new Callback<ResponseEntity>() {
                            @Override
                            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {

                            }

                            @Override
                            public void onFailure(Call<ResponseEntity> call, Throwable t) {

                            }
                        });
            }
            CUtils.getInstance().openLink(mLayoutMessageContent.getContext(),
                    mCurrentMessage.getTarget(), mCurrentMessage.getTargetAddition(), null, null, 0);
        }
    };

    private void initMessageView(String bgUrl, String imgUrl, String msgCenterShowType, String rightImgUrl
            , String rightText) {
        mMessageLayout.setClipChildren(false);
        // Inflating with a root attaches the layout to mMessageLayout and returns that root. So
        // parent is the overlay itself, and the lookups and the margin below apply to it.
        View parent = LayoutInflater.from(mMessageLayout.getContext()).inflate(R.layout.message_layout, mMessageLayout);
        mLayoutMessageContent = parent.findViewById(R.id.layout_message_content);
        mIvBg = (ImageView) parent.findViewById(R.id.iv_bg);
        mIvMessage = (ImageView) parent.findViewById(R.id.iv_message);
        vSwitcher = (ViewSwitcher) parent.findViewById(R.id.v_switcher);
        mViewRemove = parent.findViewById(R.id.iv_message_remove);

        mViewTaskCompleteAreaRight = parent.findViewById(R.id.layout_task_complete_right_area);
        mIvTaskCompleteRightButton = (ImageView) parent.findViewById(R.id.iv_task_complete_right_icon);
        mTvTaskCompleteRightText = (TextView) parent.findViewById(R.id.tv_task_complete_right_icon);

        // 设置消息背景图
        ImgUtils.load(mIvBg, bgUrl, R.drawable.bg_message_layer);
        // The task-complete style hides the close button and shows a right-hand action area that
        // also opens the target; the left image is a fixed drawable instead of imgUrl.
        if ("broadcast_task_complete".equals(msgCenterShowType)) {
            mViewRemove.setVisibility(View.GONE);
            mViewTaskCompleteAreaRight.setVisibility(View.VISIBLE);
            mIvMessage.setImageResource(R.drawable.ic_broadcast_task_complete_left_button);
            // 设置按钮区域icon
            ImgUtils.load(mIvTaskCompleteRightButton, rightImgUrl, R.drawable.bg_broadcast_task_complete_right_button);
            // 设置按钮区域右边文字
            mTvTaskCompleteRightText.setText(rightText);
        } else {
            mViewTaskCompleteAreaRight.setVisibility(View.GONE);
            mViewRemove.setVisibility(View.VISIBLE);
            ImgUtils.load(mIvMessage, imgUrl, R.drawable.ic_message);
        }
        // setFactory calls makeView to create the switcher's two TextView children, so vSwitcher
        // must be assigned before this line.
        vSwitcher.setFactory(this);
        mViewRemove.setOnClickListener(mRemoveClick);
        mLayoutMessageContent.setOnClickListener(mTargetClick);
        mViewTaskCompleteAreaRight.setOnClickListener(mTargetClick);

        // Type 3, for example, lifts the overlay by dip2px of 110 plus the navigation bar height.
        // Any type other than 1 to 3 only adds the bar height to whatever margin the params
        // already carry.
        int type = ActivityFocusManager.getInstance().getCurrentMessageType();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parent.getLayoutParams();
        // 根据当前页面的消息类型调整底部边距
        switch (type) {
            case 1:
                layoutParams.bottomMargin = DeviceUtils.dip2px(parent.getContext(), 30) + getNavigationBarHeightIfHave();
                break;
            case 2:
                layoutParams.bottomMargin = DeviceUtils.dip2px(parent.getContext(), 43) + getNavigationBarHeightIfHave();
                break;
            case 3:
                layoutParams.bottomMargin = DeviceUtils.dip2px(parent.getContext(), 110) + getNavigationBarHeightIfHave();
                break;
            default:
                layoutParams.bottomMargin += getNavigationBarHeightIfHave();
                break;
        }
    }

    @Override
    public View makeView() {
        TextView t = (TextView) LayoutInflater.from(vSwitcher.getContext()).inflate(R.layout.message_text, null);
        return t;
    }

    /**
     * 获取Navigation Bar高度
     */
    private int getNavigationBarHeightIfHave() {
        // Returns 0 when there is no overlay to take a context from, or when NavigationUtils
        // reports no navigation bar.
        int height = 0;
        if (mMessageLayout == null) {
            return height;
        }
        if (NavigationUtils.haveNavigation(mMessageLayout.getContext())) {
            height = DeviceUtils.getInstance().getNavigationBarHeight();
        }
        return height;
    }

    private void startAnimation() {
        Log.d(TAG, "startAnimation");
        // The first rotation tick is posted at once, so the first title is set while the jump-in
        // animation is still playing.
        mMessageShowHandler.sendEmptyMessage(MSG_WART_SHOW_MESSAGE);
        mMessageInAnimatorSet = AnimUtils.animatorSetRightBottomJumpIn(mLayoutMessageContent,
                0, DEFAULT_ANIMATION_DURATION, new AccelerateDecelerateInterpolator(), null);
    }


    private Handler mMessageShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WART_SHOW_MESSAGE) {
                showSingleMessage();
            }
        }
    };

    private void showSingleMessage() {
        // When the app is not in front, the tick returns without re-posting, so rotation pauses
        // until something posts again.
        if (!ActivityFocusManager.getInstance().isFront()) {
            return;
        }
        Log.d(TAG, "showSingleMessage");
        int currentActivityCategory = ActivityFocusManager.getInstance().getCurrentActivityCategory();
        // 说明没消息了 或者 Activity切换到不适合这个信息的页面
        if (mCurrentRepeatCount == 0 || !mCurrentBroadCast.isCurrentActivityEnableByCategoryFlag(currentActivityCategory)) {
            mMessageOutAnimator = AnimUtils.animatorHide(mLayoutMessageContent,
                    0, DEFAULT_ANIMATION_DURATION, null, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.d(TAG, "onAnimationEnd");
                            // The expiry (code 3) is reported, and the next selection posted, only
                            // after the hide animation ends. cleaView strips this listener before
                            // cancelling, so tearing down the card never runs it.
                            if (!TextUtils.isEmpty(mCurrentBroadCastId)) {
                                CoreApi.get().sendMessageAction(mCurrentBroadCastId, 3)
                                        .enqueue(new Callback<ResponseEntity>() {
                                            @Override
                                            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseEntity> call, Throwable t) {
                                            }
                                        });
                            }
                            cleanMessage();
                            cleaView();
                            mBroadCastShowHandler.sendEmptyMessage(MSG_WART_SHOW_BROADCAST);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            Log.d(TAG, "onAnimationCancel");
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        } else {
            // The message is read before the index moves, so mCurrentMessage is the title this
            // tick displays.
            mCurrentMessage = mCurrentMsgList.get(mCurrentMessageIndex);
            if (mCurrentMessageIndex >= mCurrentMsgList.size() - 1) {
                mCurrentMessageIndex = 0;
                // 如果不是无限循环
                if (mCurrentRepeatCount > 0) {
                    mCurrentRepeatCount--;
                }
            } else {
                mCurrentMessageIndex++;
            }

            // The title goes into the hidden child and showNext swaps it in. If the views are
            // gone, the index and count still advance.
            if (vSwitcher != null && vSwitcher.getNextView() != null && vSwitcher.getNextView() instanceof TextView) {
                ((TextView) vSwitcher.getNextView()).setText(mCurrentMessage.getTitle());
                vSwitcher.showNext();
            }
            // 如果配置-1 不悬挂消息了
            if (mCurrentBroadCast.getDuration() < 0) {
                return;
            }
            // Example: a duration of 3000 posts the next tick after 3800 ms.
            mMessageShowHandler.sendEmptyMessageDelayed(MSG_WART_SHOW_MESSAGE, mCurrentBroadCast.getDuration() + DEFAULT_ANIMATION_DURATION);
        }
    }

    @Override
    public void focusActivityChanged() {
        // There is nothing to move before any entity has arrived. Otherwise the shown broadcast is
        // dropped for good, not paused, and selection reruns for the new activity, which may pick
        // a different broadcast.
        if (mCurrentBroadCastList == null) {
            return;
        }
        mCurrentBroadCastList.remove(mCurrentBroadCast);
        cleanMessage();
        cleaView();
        mBroadCastShowHandler.sendEmptyMessage(MSG_WART_SHOW_BROADCAST);
    }

    /**
     * 清除广播和信息
     */
    public void clear() {
        // Views and animators are cleared first, then the broadcast and its messages.
        cleaView();
        // Removing pending selection posts here keeps an already queued MSG_WART_SHOW_BROADCAST
        // from showing anything after clear returns.
        clearBroadCast();
        cleanMessage();
    }

    /**
     * 清除广播，移除广播的所有消息
     */
    public void clearBroadCast() {
        // The list is emptied in place, so any other holder of the same list object also sees it
        // empty.
        if (mCurrentBroadCastList != null) {
            mCurrentBroadCastList.clear();
        }
        mCurrentBroadCast = null;
        mBroadCastShowHandler.removeCallbacksAndMessages(null);
        mCurrentRepeatCount = 0;
        mCurrentBroadCastId = null;
    }

    /**
     * 仅移除当前广播正在显示的消息
     */
    public void cleanMessage() {
        // This empties the list object that showBroadCast took from getMessages in place.
        // Resetting the index and removing queued ticks then stops the rotation.
        if (mCurrentMsgList != null) {
            mCurrentMsgList.clear();
        }
        mCurrentMessageIndex = 0;
        mMessageShowHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Detaches the overlay and forgets every view reference, so the next showMessages must rebuild
     * from initRootView.
     */
    public void cleaView() {
        if (mMessageLayout != null) {
            mMessageLayout.removeAllViews();
            if (mRootView != null) {
                mRootView.removeView(mMessageLayout);
            }
        }
        if (mMessageInAnimatorSet != null && mMessageInAnimatorSet.isRunning()) {
            mMessageInAnimatorSet.cancel();
            mMessageInAnimatorSet = null;
        }

        // Listeners are removed before cancel because cancelling an Animator also delivers
        // onAnimationEnd, which would report code 3 and post a new selection.
        if (mMessageOutAnimator != null && mMessageOutAnimator.isRunning()) {
            mMessageOutAnimator.removeAllListeners();
            mMessageOutAnimator.cancel();
        }
        mRootView = null;
        mMessageLayout = null;
        mLayoutMessageContent = null;
        mIvBg = null;
        mIvMessage = null;
        vSwitcher = null;
        mViewRemove = null;
        mViewTaskCompleteAreaRight = null;
        mIvTaskCompleteRightButton = null;
        mTvTaskCompleteRightText = null;
        mMessageInAnimatorSet = null;
        mMessageOutAnimator = null;
    }
}
