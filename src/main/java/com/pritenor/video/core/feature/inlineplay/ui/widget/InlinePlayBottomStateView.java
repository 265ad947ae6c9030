/*
 * Bottom status bar of the inline player, showing a play-time text and a mute icon and letting the
 * owner attach the mute click listener and swap the icon. Its children are inflated in
 * onFinishInflate, so they exist only when the view itself is inflated from XML.
 */
package com.pritenor.video.core.feature.inlineplay.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.utils.FormatUtils;

/**
 * 小窗播放底部状态栏
 */
public class InlinePlayBottomStateView extends LinearLayout {
    private TextView mBottomHint;
    private ImageView mMuteButton;

    public InlinePlayBottomStateView(Context context) {
        this(context, null);
    }

    public InlinePlayBottomStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InlinePlayBottomStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.inline_play_bottom_state_layout, this);
        mBottomHint = findViewById(R.id.tv_hint_bottom);
        mMuteButton = findViewById(R.id.iv_mute_icon);
    }

    public void setCurrentPosition(int position) {
        // 3,600,000 is one hour in milliseconds; from there on formatPlayTime is used, and below
        // it formatTime with 3, so 3,599,999 still goes to formatTime.
        if (position >= 1000 * 60 * 60) {
            mBottomHint.setText(FormatUtils.formatPlayTime(position));
        } else {
            mBottomHint.setText(FormatUtils.formatTime(position, 3));
        }
    }

    public void setMuteListener(OnClickListener listener) {
        mMuteButton.setOnClickListener(listener);
    }

    public void switchMuteState(boolean isMute){
        // true selects ad_player_sound and false selects ad_player_mute.
        mMuteButton.setImageResource(isMute ?
                R.drawable.ad_player_sound : R.drawable.ad_player_mute);
    }

    public ImageView getMuteButton() {
        return mMuteButton;
    }
}
