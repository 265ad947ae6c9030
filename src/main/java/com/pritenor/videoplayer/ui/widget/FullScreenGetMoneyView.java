/*
 * Full-screen card for a watch-videos reward task. setViewInfo fills the progress text and picks
 * which button to show from the task status. The details button posts a link event with the task
 * target, the claim button shows a toast and posts a reward event with the video id, and close
 * hides the card. Each tap and each time the card is made visible are logged through reportEvent.
 * setViewInfo should run before the buttons are used, since the events carry the fields it stores.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.logger.EventAction;
import com.pritenor.video.common.logger.EventEntity;
import com.pritenor.video.common.logger.EventSubject;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.usergrowth.UserGrowthTaskEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullScreenGetMoneyView extends LinearLayout implements View.OnClickListener {

    /**
     * Status codes matched in setViewInfo; any other status leaves both buttons' visibility as it
     * was.
     */
    private static final int TASK_PROCESS = 2;
    private static final int TASK_COMPLETE = 3;

    private static final String BUTTON_WATCH_DETAILS = "full_screen_watch_details";
    private static final String BUTTON_GET_MONEY = "full_screen_get_money";
    private static final String BUTTON_CLOSE = "full_screen_close";

    private static final String TYPE_SHOW = "view";
    private static final String TYPE_CLICK = "click";

    private View mContentView;
    private TextView mWatchVideoProgress;
    private TextView mWatchDetails;
    private TextView mGetMoney;
    private TextView mProgressHint;
    private ImageView mCloseView;

    private String mTarget;
    private List<String> mTargetAddition;
    private String mVideoId;
    private String mEarn = "";

    public FullScreenGetMoneyView(Context context) {
        super(context);
        initView();
    }

    public FullScreenGetMoneyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FullScreenGetMoneyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the children to this view. One listener serves all
        // three buttons, and onClick tells them apart by identity.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.look_video_get_money, this);
        mWatchVideoProgress = mContentView.findViewById(R.id.watch_video_progress);
        mProgressHint = mContentView.findViewById(R.id.watch_video_progress_hint);
        mWatchDetails = mContentView.findViewById(R.id.watch_details);
        mGetMoney = mContentView.findViewById(R.id.get_money);
        mCloseView = mContentView.findViewById(R.id.close_get_money_view);
        mWatchDetails.setOnClickListener(this);
        mGetMoney.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v == mWatchDetails) {
            reportEvent(TYPE_CLICK, BUTTON_WATCH_DETAILS);
            postLinkEvent();
        } else if (v == mGetMoney) {
            ToastUtils.getInstance().showToast(getResources().getString(R.string.full_screen_get_award_hit));
            reportEvent(TYPE_CLICK, BUTTON_GET_MONEY);
            postGetMoneyEvent();
        } else if (v == mCloseView) {
            reportEvent(TYPE_CLICK, BUTTON_CLOSE);
            setVisibility(GONE);
        }
    }

    private void postGetMoneyEvent() {
        // Sends only the video id, which stays null until setViewInfo runs.
        EventEntity eventEntity = new EventEntity(EventAction.VIDEOGETMONEY);
        eventEntity.setParams("entity", mVideoId);
        SingletonManager.get(EventSubject.class).onAction(eventEntity);
    }

    private void postLinkEvent() {
        EventEntity eventEntity = new EventEntity(EventAction.VIDEOLINK);
        eventEntity.setParams("target", mTarget);
        eventEntity.setListParams(mTargetAddition);
        SingletonManager.get(EventSubject.class).onAction(eventEntity);
    }

    public void setViewInfo(UserGrowthTaskEntity userGrowthTaskEntity, String videoId) {
        mTarget = userGrowthTaskEntity.getTarget();
        mTargetAddition = userGrowthTaskEntity.getTargetAddition();
        mVideoId = videoId;
        mEarn = userGrowthTaskEntity.getDoneEarnStr();
        // Wraps the progress label and the task's process string in parentheses: a process string
        // of 3/5 gives the label, a space and 3/5 inside brackets.
        mWatchVideoProgress.setText("(" + getResources().getString(R.string.full_screen_get_money_progress)
                + " " + userGrowthTaskEntity.getProcessStr() + ")");
        mProgressHint.setText(userGrowthTaskEntity.getFocusStr());
        // In progress shows only the details button; complete shows only the claim button,
        // relabelled.
        if (userGrowthTaskEntity.getStatus() == TASK_PROCESS) {
            mWatchDetails.setVisibility(VISIBLE);
            mGetMoney.setVisibility(GONE);
        } else if (userGrowthTaskEntity.getStatus() == TASK_COMPLETE) {
            mWatchDetails.setVisibility(GONE);
            mGetMoney.setVisibility(VISIBLE);
            mGetMoney.setText(getResources().getString(R.string.full_screen_get_award));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every call with VISIBLE logs a show event, even when the card was already visible;
        // hiding logs nothing.
        if (visibility == View.VISIBLE) {
            reportEvent(TYPE_SHOW, "");
        }
    }

    private void reportEvent(final String type, final String buttonId) {
        // Skips logging when there is no context.
        if (getContext() == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Show events carry the view name and click events the button id. Both kinds reach the
        // second tracker under one event name and are told apart by the type entry.
        if (TYPE_SHOW.equals(type)) {
            params.put("view_name", "full_screen_get_money_view");
            params.put("type", "view");
        } else if (TYPE_CLICK.equals(type)) {
            params.put("button_id", buttonId);
            params.put("type", "click");
        }
        TrackerUtils.trackBusiness(params);
        TrackerUtils.trackMiDev("v2_player", "get_money_view_show", params);
    }
}
