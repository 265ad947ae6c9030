/*
 * Creates a CommentListView and links it to the presenter in both directions: the view reports
 * user behavior to the presenter, and the presenter reports UI updates back. Both links are set
 * before the view is returned.
 */
package com.pritenor.video.core.feature.comment1.factory;

import android.content.Context;

import com.pritenor.video.core.feature.comment1.presenter.CommentPresenterBase;
import com.pritenor.video.core.feature.comment1.ui.CommentListView;

public class CommentViewFactory {
    public static CommentListView getCommentView(Context context, CommentPresenterBase presenterBase) {
        CommentListView commentListView = new CommentListView(context);
        commentListView.setBehaviorListener(presenterBase);
        presenterBase.setUIListener(commentListView);
        return commentListView;
    }
}
