/*
 * Overlay editor for writing either a reply to a given comment or a top-level comment on a video
 * id. setTarget picks the target and opens the soft keyboard. Send builds a PostBody from the text
 * and target, disables itself, and hands it to the Presenter. setCommentResult re-enables Send
 * and, on success, notifies the listener and closes. Closing, whether from Send, the back button
 * or the back key, goes through removeSelf, which resets the target, vid and text and detaches the
 * view unless setNeedRemove(false) was called.
 */
package com.pritenor.video.core.feature.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.HashMap;

public class UICommentEditor extends UIBase implements Constract.CommentEditorView {
    private TextView vBack;
    private TextView vSend;
    private EditText vEditor;

    private Presenter mPresenter;
    private Comment mTargetComment;
    private String mVid;

    private OnCommentSuccessListener mOnCommentSuccessListener;
    private OnCommentEditorRemoveListener mOnCommentEditorRemoveListener;

    /**
     * When false, removeSelf still resets state and hides the keyboard but leaves the view
     * attached.
     */
    private boolean isNeedRemove = true;

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_comment_editor);
        vBack = findViewById(R.id.v_back);
        vSend = findViewById(R.id.v_send);
        vEditor = findViewById(R.id.v_editor);
    }

    @Override
    public void initViewsEvent() {
        mPresenter = new Presenter(this);
        vBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });
        vSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that TxtUtils.isEmpty rejects sends nothing. Send stays disabled until
                // setCommentResult, so repeated taps cannot post twice while a request is pending.
                if(vEditor.getText() != null && !TxtUtils.isEmpty(vEditor.getText().toString())) {
                    vSend.setEnabled(false);
                    Comment.PostBody params = new Comment.PostBody();
                    params.content = vEditor.getText().toString();
                    // A comment target wins over mVid: the reply carries that comment's id, vid
                    // and author uid. Otherwise a top-level comment is sent with only mVid.
                    if(mTargetComment != null) {
                        params.commentId = mTargetComment.id;
                        params.vid = mTargetComment.vid;
                        params.toUserId = mTargetComment.uid;
                        mPresenter.sendSubComment(params);
                    } else {
                        params.vid = mVid;
                        mPresenter.sendComment(params);
                    }
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("eid", params.vid);
                    extras.put("cid", params.commentId);
                    TrackerUtils.trackMiDev("v2_comment",
                            mTargetComment != null ?
                                    "click_send_sub_comment" :
                                    "click_send_comment", extras);
                }
            }
        });
    }

    public void setOnCommentSuccessListener(OnCommentSuccessListener listener) {
        mOnCommentSuccessListener = listener;
    }

    public void setOnCommentEditorRemoveListener(OnCommentEditorRemoveListener listener){
        mOnCommentEditorRemoveListener = listener;
    }

    /**
     * 被回复的评论
     * @param targetComment 被回复的评论
     */
    public void setTarget(Comment targetComment) {
        mTargetComment = targetComment;
        // Dereferences the target, so it must be non-null; the hint is formatted with the target's
        // userName. mVid is left as it was.
        vEditor.setHint(getContext().getResources().getString(R.string.comment_reply_to, targetComment.userName));
        DeviceUtils.showSoftInput(vEditor, getContext());
    }

    public void setTarget(String vid) {
        // Leaves mTargetComment untouched, so a comment target still set from before would take
        // precedence on Send.
        mVid = vid;
        DeviceUtils.showSoftInput(vEditor, getContext());
    }

    public void hideSoftInput() {
        DeviceUtils.hideSoftInput(vEditor, this.getContext());
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    backPress();
                }
                return true;

            default:
                break;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    public void backPress() {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("eid", mVid);
        extras.put("cid", mTargetComment == null ? "" : mTargetComment.id);
        TrackerUtils.trackMiDev("v2_comment",
                mTargetComment != null ? "click_close_sub_comment" : "click_close_edit_comment", extras);
        removeSelf();
    }

    public void setNeedRemove(boolean needRemove){
        isNeedRemove = needRemove;
    }

    public void removeSelf(){
        // Order matters: the remove listener runs before any state is cleared, and the text is
        // emptied even when the view stays attached.
        DataUtils.getInstance().setInputShow(false);
        if(mOnCommentEditorRemoveListener != null){
            mOnCommentEditorRemoveListener.onRemove();
        }
        DeviceUtils.hideSoftInput(vEditor, getContext());
        mVid = "";
        mTargetComment = null;
        vEditor.setText("");

        if(!isNeedRemove){
            return;
        }

        ViewGroup parent = (ViewGroup) this.getParent();
        if(parent != null) {
            parent.removeView(this);
        }
    }

   /**
    * 评论结果
    * @param isSuccess 是否成功
    * @param data    数据
    */
    @Override
    public void setCommentResult(boolean isSuccess, Comment data) {
        // A failed send only re-enables Send, keeping the typed text so the user can try again.
        vSend.setEnabled(true);
        if(isSuccess) {
            if(mOnCommentSuccessListener != null) {
                mOnCommentSuccessListener.onCommentSuccess(data);
            }
            removeSelf();
        }
    }

    /**
     * Releases the presenter created in initViewsEvent.
     */
    public void onDestroy() {
        if(mPresenter != null) {
            mPresenter.clean();
        }
    }
    public UICommentEditor(Context context) {
        super(context);
    }

    public UICommentEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UICommentEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnCommentSuccessListener {
        void onCommentSuccess(Comment data);
    }

    public interface OnCommentEditorRemoveListener{
        void onRemove();
    }
}
