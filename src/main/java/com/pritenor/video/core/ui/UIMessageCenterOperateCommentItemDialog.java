/*
 * Shows an action sheet for a message-center comment item with reply, comment, video and delete
 * actions, and reports taps through an optional OnEventListener. Reply is handled here: it
 * attaches a comment editor at the bottom of the content layout, aimed at the comment given by
 * setTargetComment. When the comment is posted it shows a toast and calls onReplySuccess.
 * initFindViews must run before setVideoName, since the video text view is looked up there.
 * setTargetComment should come before a reply tap, because the editor reads the target at that
 * moment.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment.UICommentEditor;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.ToastUtils;

/**
 * Package: com.pritenor.video.core.ui
 * FileName: UIMessageCenterOperateCommentItemDialog
 */

public class UIMessageCenterOperateCommentItemDialog extends UIBase {
    private RelativeLayout mLayoutContent;
    private TextView mTvReply;
    private TextView mTvComment;
    private TextView mTvVideo;
    private TextView mTvDelete;

    /**
     * May be null or set at any time, since each click checks it when it happens. Taps with no
     * listener do nothing, except reply, which still opens the editor.
     */
    private OnEventListener mEventListener;

    public interface OnEventListener {
        /**
         * 评论成功回调。
         */
        void onReplySuccess();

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

    /**
     * Created on the first reply tap and reused afterwards.
     */
    private UICommentEditor mUiCommentEditor;
    /**
     * Read only when the editor is opened, so a later setTargetComment takes effect on the next
     * reply tap.
     */
    private Comment mTargetComment;

    public UIMessageCenterOperateCommentItemDialog(Context context) {
        super(context);
    }

    public UIMessageCenterOperateCommentItemDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIMessageCenterOperateCommentItemDialog(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public void setVideoName(String name) {
        // Fills the video row from a format string with the name as its argument; mTvVideo is null
        // until initFindViews has run.
        mTvVideo.setText(getResources().getString(R.string.operate_message_item_dialog_video, name));
    }

    public void setTargetComment(Comment item) {
        mTargetComment = item;
    }

    @Override
    public void initFindViews() {
        // Inflate first, then look up views, set initial state and wire clicks; each step needs
        // the one before.
        inflateView(R.layout.ui_message_center_operate_comment_item_dialog);
        initView();
        initValue();
        initEvent();
    }

    private void initView() {
        mLayoutContent = findViewById(R.id.v_layout);
        mTvReply = findViewById(R.id.tv_reply);
        mTvComment = findViewById(R.id.tv_comment);
        mTvVideo = findViewById(R.id.tv_video);
        mTvDelete = findViewById(R.id.tv_delete);
    }

    private void initValue() {
        mTvVideo.setSelected(true);
    }

    private void initEvent() {

        vView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener == null) return;

                mEventListener.onTouchOutside();
            }
        });

        // Reply does not go through the event listener; it opens the editor directly.
        mTvReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentEditor();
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

    /**
     * 显示评论编辑框。
     */
    private void showCommentEditor() {
        // The editor's height is 460dp converted to pixels for the current screen, and it is
        // pinned to the bottom of its RelativeLayout parent.
        if (mUiCommentEditor == null) {
            mUiCommentEditor = new UICommentEditor(getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DeviceUtils.dip2px(getContext(), 460.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mUiCommentEditor.setLayoutParams(params);
        }

        // The editor is added only when it has no parent, so repeated reply taps do not add it
        // twice; a view that already has a parent cannot be added again.
        if (mUiCommentEditor.getParent() == null) {
            mLayoutContent.addView(mUiCommentEditor);
        }

        // Target and success listener are set on every call, so the editor always works on the
        // latest target comment.
        mUiCommentEditor.setTarget(mTargetComment);
        mUiCommentEditor.setOnCommentSuccessListener(addCommentSuccessListener);
    }

    /**
     * 评论成功监听器。
     */
    private UICommentEditor.OnCommentSuccessListener addCommentSuccessListener = new UICommentEditor.OnCommentSuccessListener() {
        @Override
        public void onCommentSuccess(Comment item) {
            // A null result is ignored, with no toast and no callback. Otherwise the toast shows
            // even when no event listener is set.
            if (item == null) return;

            ToastUtils.getInstance().showToast(R.string.t_comment_success);

            if (mEventListener == null) return;

            mEventListener.onReplySuccess();
        }
    };
}
