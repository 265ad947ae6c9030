/*
 * Contract between the comment presenter and the screens it drives. Presenter lists the requests,
 * and the three view interfaces are the callbacks each screen implements. getContext on the list
 * and editor views ties network calls to the hosting activity.
 */
package com.pritenor.video.core.feature.comment;

import android.content.Context;

import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.comment.entity.CommentList;

public class Constract {
    public interface Presenter {

        void getCommentList(String vid, int page);

        void sendComment(Comment.PostBody commentBody);

        void sendSubComment(Comment.PostBody commentBody);

        void praise(boolean isPraise, Comment comment);

    }

    public interface CommentListView {

        /**
         * Called with null data and hasNextPage false when a request fails; isNextPage is true for
         * any page after the first.
         */
        void setCommentList(CommentList.Data commentList, boolean isNextPage, boolean hasNextPage);

        Context getContext();

        void notifyDataSetChanged();

    }

    public interface CommentEditorView {

        /**
         * Receives true with the server's comment when the response has a body, and false with
         * null otherwise.
         */
        void setCommentResult(boolean result, Comment comment);

        Context getContext();

    }

    public interface CommentPopDialogView {
        boolean isActivityEnding();

        void onCommentDialogClose();

        void onLoginSuccess();

        void onShowMoreComment();

        void onShowCommentDetail(Comment comment);

        void onUpdateCommentCount(int count);

        void onDismissCommentEditor();

        void onShowCommentEditor();
    }
}
