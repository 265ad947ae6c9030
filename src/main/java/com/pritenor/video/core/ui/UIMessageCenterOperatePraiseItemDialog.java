/*
 * Shows an action sheet for a praise item in the message center, with comment, video and delete
 * actions plus a tap area reported as touch outside. Each tap is passed to an optional
 * OnEventListener. Unlike the comment item sheet, it has no reply action and keeps no target
 * comment, so all it does is forward taps. initFindViews inflates the layout and finds the views,
 * so setVideoName only works after it.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;

/**
 * Package: com.pritenor.video.core.ui
 * FileName: UIMessageCenterOperatePraiseItemDialog
 */

public class UIMessageCenterOperatePraiseItemDialog extends UIBase {
    private TextView mTvComment;
    private TextView mTvVideo;
    private TextView mTvDelete;

    /**
     * Optional; each handler checks it when the tap happens, so taps before setEventListener do
     * nothing.
     */
    private OnEventListener mEventListener;

    public interface OnEventListener {
        /**
         * 点击评论回调。
         */
        void onComment();

        /**
         * 点击视频回调。
         */
        void onVideo();

        /**
         * 点击删除回调。
         */
        void onDelete();

        /**
         * 点击外部区域回调。
         */
        void onTouchOutside();
    }

    public UIMessageCenterOperatePraiseItemDialog(Context context) {
        super(context);
    }

    public UIMessageCenterOperatePraiseItemDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIMessageCenterOperatePraiseItemDialog(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Inserts the name into the video row's format string; mTvVideo is null until initFindViews
     * has run.
     */
    public void setVideoName(String name) {
        mTvVideo.setText(getResources().getString(R.string.operate_message_item_dialog_video, name));
    }

    @Override
    public void initFindViews() {
        // Order matters: views can be found only after inflation, and click wiring needs the found
        // views.
        inflateView(R.layout.ui_message_center_operate_praise_item_dialog);
        initView();
        initValue();
        initEvent();
    }

    private void initView() {
        mTvComment = findViewById(R.id.tv_comment);
        mTvVideo = findViewById(R.id.tv_video);
        mTvDelete = findViewById(R.id.tv_delete);
    }

    private void initValue() {
        mTvVideo.setSelected(true);
    }

    private void initEvent() {

        // vView is inherited rather than declared here; a tap on it is reported as onTouchOutside.
        vView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener == null) return;

                mEventListener.onTouchOutside();
            }
        });

        mTvComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener == null) return;

                mEventListener.onComment();
            }
        });

        mTvVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener == null) return;

                mEventListener.onVideo();
            }
        });

        mTvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener == null) return;

                mEventListener.onDelete();
            }
        });
    }
}
