/*
 * Full-screen page for one comment, hosting a UICommentDetail view. Callers build the launching
 * intent with createIntent, which stores the Comment as an extra. initViewsValue reads the comment
 * back and passes it to the view, and the page finishes when no comment is present. On destroy it
 * records a close event for the comment before tearing down the view.
 */
package com.pritenor.video.core.feature.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.core.feature.comment.entity.Comment;

import java.util.HashMap;

public class CommentDetailActivity extends CoreOnlineFragmentActivity {

    private static final String INTENT_KEY_COMMENT = "INTENT_KEY_COMMENT";

    /**
     * The Comment travels as a serializable extra under INTENT_KEY_COMMENT, matching the
     * getSerializableExtra read in processIntent.
     */
    public static Intent createIntent(Context context, Comment comment) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra(INTENT_KEY_COMMENT, comment);
        return intent;
    }

    private UICommentDetail mUICommentDetail;
    private Comment mComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window up when the soft keyboard opens, instead of resizing the
        // layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mUICommentDetail = new UICommentDetail(this);
        setContentView(mUICommentDetail);
    }

    @Override
    protected void initBase() {

    }

    @Override
    public void initFindViews() {

    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void initViewsValue() {
        processIntent(getIntent());
        mUICommentDetail.setData(mComment, this);
    }

    @Override
    public void onUIRefresh(String nextid, int code, Object object) {

    }

    private void processIntent(Intent intent) {
        mComment = (Comment) intent.getSerializableExtra(INTENT_KEY_COMMENT);
        if (mComment == null) {
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "评论详情页面V2";
    }

    @Override
    public void runAction(String nextid, int code, Object object) {

    }

    /**
     * Logs close_sub_comment with the comment's vid as eid and its id as cid. Both fall back to
     * empty strings when the intent carried no comment.
     */
    @Override
    public void onDestroy() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("eid", mComment == null ? "" : mComment.vid);
        map.put("cid", mComment == null ? "" : mComment.id);
        TrackerUtils.trackMiDev("v2_comment", CommentStatEvent.CLOSE_SUB_COMMENT, map);
        mUICommentDetail.onDestroy();
        super.onDestroy();
    }
}
