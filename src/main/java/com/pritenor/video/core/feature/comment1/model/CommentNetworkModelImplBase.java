/*
 * Base for network models: subclasses run the requests and report results through the protected
 * methods, each of which forwards to the matching ICommentNetworkCallback method. The callback is
 * held weakly, so the model does not keep it alive. Once it has been collected, or before
 * setCommentNetworkCallback is called, results are dropped silently. Nothing here switches
 * threads, so callbacks run on whichever thread the subclass reports from.
 */
package com.pritenor.video.core.feature.comment1.model;

import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.core.feature.comment1.entity.CommentListEntity;
import com.pritenor.video.core.feature.comment1.interfaces.ICommentNetworkCallback;
import com.pritenor.video.core.feature.comment1.interfaces.ICommentNetworkModel;

import java.lang.ref.WeakReference;

public abstract class CommentNetworkModelImplBase implements ICommentNetworkModel {

    /**
     * Weak, so the callback's owner can be garbage-collected while a request is still outstanding;
     * the field is null until a callback is set.
     */
    private WeakReference<ICommentNetworkCallback> mCallback;

    /**
     * Each call replaces the previous reference. Passing null stores a reference whose get returns
     * null, so every later result is dropped.
     */
    public void setCommentNetworkCallback(ICommentNetworkCallback callback) {
        mCallback = new WeakReference<>(callback);
    }

    protected void likeCompleted(boolean isPraise, CommentEntity item) {
        // The reference is read once into a local so the null check and the call use the same
        // object; reading it twice could see it cleared in between.
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.likeCompleted(isPraise, item);
        }
    }

    protected void likeFailed(boolean isPraise, CommentEntity item, int statusCode) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.likeFailed(isPraise, item, statusCode);
        }
    }

    /**
     * commentList is forwarded as given, even when it is null.
     */
    protected void getCommentListCompleted(CommentListEntity commentList) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.getCommentListCompleted(commentList);
        }
    }

    protected void getCommentListFailed() {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.getCommentListFailed();
        }
    }

    protected void getMoreCommentListCompleted(CommentListEntity commentList) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.getMoreCommentListCompleted(commentList);
        }
    }

    protected void getMoreCommentListFailed() {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.getMoreCommentListFailed();
        }
    }

    protected void getSubCommentListCompleted(CommentEntity parentItem, CommentListEntity commentList) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.getSubCommentListCompleted(parentItem, commentList);
        }
    }

    protected void getSubCommentListFailed(CommentEntity parentItem) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.getSubCommentListFailed(parentItem);
        }
    }

    protected void getSubMoreCommentListCompleted(CommentEntity parentItem, CommentListEntity commentList) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.getSubMoreCommentListCompleted(parentItem, commentList);
        }
    }

    protected void getSubMoreCommentListFailed(CommentEntity parentItem) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.getSubMoreCommentListFailed(parentItem);
        }
    }

    protected void sendCommentCompleted(CommentEntity commentResult) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.sendCommentCompleted(commentResult);
        }
    }

    /**
     * item here is the uncompleted comment, passed on as sendCommentFailed's first argument.
     */
    protected void sendCommentFailed(CommentEntity item, int statusCode) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.sendCommentFailed(item, statusCode);
        }
    }

    protected void deleteCommentCompleted(CommentEntity item) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.deleteCommentCompleted(item);
        }
    }

    protected void deleteCommentFailed(CommentEntity item, int statusCode) {
        ICommentNetworkCallback callback = getCallback();
        if (callback != null) {
            callback.deleteCommentFailed(item, statusCode);
        }
    }

    /**
     * Returns null in two cases: no callback has ever been set, or the referent has been
     * collected.
     */
    private ICommentNetworkCallback getCallback() {
        return mCallback == null ? null : mCallback.get();
    }
}
