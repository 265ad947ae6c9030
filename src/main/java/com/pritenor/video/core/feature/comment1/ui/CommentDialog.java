/*
 * Manages a comment list view inside a host container. The constructor passes the context, the
 * container and the network model to the presenter. The list view is created lazily through
 * CommentViewFactory when it is first shown or when the keyboard is first requested.
 * showCommentListView attaches the view and asks it to load the comment list only on the first
 * show after construction or reset. The dismiss listener is stored so that a view created later
 * still receives it.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.core.feature.comment1.factory.CommentViewFactory;
import com.pritenor.video.core.feature.comment1.model.CommentNetworkModelImplBase;
import com.pritenor.video.core.feature.comment1.presenter.CommentPresenterBase;

public class CommentDialog {

    private Context mContext;
    // The container of the comment list view
    private ViewGroup mContainer;
    /**
     * Stays true until the first attach starts the comment-list load; reset sets it back so that
     * the next show loads the list again.
     */
    private boolean mIsFirstShow = true;
    private CommentNetworkModelImplBase mNetworkModel;
    private CommentListView mCommentListView;
    private int mCommentNum;
    private CommentListView.OnDismissListener mOnCommentListListener;
    private CommentPresenterBase mCommentPresenter;

    public CommentDialog(Context context, ViewGroup container, CommentNetworkModelImplBase networkModel, CommentPresenterBase presenter) {
        mContext = context;
        mContainer = container;
        mNetworkModel = networkModel;
        mCommentPresenter = presenter;
        mCommentPresenter.setContext(context);
        mCommentPresenter.setContainer(container);
        mCommentPresenter.setNetworkModel(mNetworkModel);
    }

    private void init() {
        if (mCommentListView == null) {
            initCommentListView(mCommentPresenter);
        }
    }

    public CommentDialog setCommentNum(int commentNum) {
        mCommentNum = commentNum;
        return this;
    }

    public void showCommentListView() {
        if (mContainer == null) return;
        // Attaching only when the view has no parent avoids adding it twice, and a view that has
        // been removed from its parent is added again on the next call.
        if (mCommentListView == null || mCommentListView.getParent() == null) {
            init();
            mContainer.addView(mCommentListView);
            // The count is applied on every attach, so the latest setCommentNum value is shown.
            mCommentListView.setCommentNum(mCommentNum);
            if (mIsFirstShow) {
                mIsFirstShow = false;
                mCommentListView.runAction("action_get_comment_list", 0, null);
            }
        }
    }

    public void showInputKeyboard() {
        if (mContainer == null) return;
        // The keyboard is requested only when the list is not attached; while the list is showing,
        // this call does nothing.
        if (mCommentListView == null || mCommentListView.getParent() == null) {
            init();
            mCommentPresenter.showInputKeyboardView();
        }
    }

    public void dismissInputKeyboard() {
        if (mContainer != null && mCommentPresenter != null) {
            mCommentPresenter.dismissInputKeyboardView();
        }
    }

    public boolean inputKeyboardIsShowing() {
        return mCommentPresenter == null ? false : mCommentPresenter.inputKeyboardIsShowing();
    }

    public boolean commentListViewIsShowing() {
        // Counts as showing only when the view exists and is currently attached to a parent.
        return mCommentListView == null ? false : mCommentListView.getParent() == null ? false : true;
    }

    public void reset() {
        mIsFirstShow = true;
        if (mCommentListView != null)
            mCommentListView.onUIRefresh("action_reset_view", 0, null);
        if (mCommentPresenter != null)
            mCommentPresenter.reset();
    }

    public void dismiss() {
        if (mCommentListView == null) {
            return;
        }
        mCommentListView.dismiss(1);
    }

    public void setCommentListDismissListener(CommentListView.OnDismissListener listener) {
        if (mCommentListView != null) {
            mCommentListView.setOnDismissListener(listener);
        }
        // Kept so that initCommentListView can apply it to a view created after this call.
        mOnCommentListListener = listener;
    }

    public CommentNetworkModelImplBase getNetworkModel() {
        return mNetworkModel;
    }

    private void initCommentListView(CommentPresenterBase presenter) {
        mCommentListView = CommentViewFactory.getCommentView(mContext, presenter);
        mCommentListView.setOnDismissListener(mOnCommentListListener);
    }

}
