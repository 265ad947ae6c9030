/*
 * Carries comment requests between a comment screen and CoreApi. Each instance serves one view:
 * either the list view, for loading comment and reply pages and for likes, or the editor view, for
 * posting. Calls meant for the other view return at once. Each request is tied to the view's
 * activity lifecycle and reports back through the view interface, and clean drops the views so
 * later callbacks do nothing.
 */
package com.pritenor.video.core.feature.comment;

import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.comment.entity.CommentList;
import com.pritenor.video.core.net.CoreApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class Presenter implements Constract.Presenter {

    private Constract.CommentListView mCommentListView;

    private Constract.CommentEditorView mCommentEditorView;

    /**
     * List-screen constructor: getCommentList, getSubCommentList and praise work, while both send
     * methods return immediately.
     */
    public Presenter(Constract.CommentListView commentListView) {
        mCommentListView = commentListView;
    }

    /**
     * Editor constructor: only sendComment and sendSubComment do anything.
     */
    public Presenter(Constract.CommentEditorView commentEditorView) {
        mCommentEditorView = commentEditorView;
    }

    @Override
    public void getCommentList(String contentId, final int page) {
        if (mCommentListView == null) {
            return;
        }

        // The view gets page > 1 as isNextPage; for example, page 1 gives false and page 3 gives
        // true.
        final Call<CommentList> call = CoreApi.get().getCommentList(contentId, page);
        CallLifecycleManager.attachActivityLifecycle(mCommentListView.getContext(), call);
        call.enqueue(new HttpCallback<CommentList>() {
            @Override
            protected void onSuccess(Call<CommentList> call,
                                     Response<CommentList> response) {
                CommentList result = response.body();
                // The view is checked again here because clean may have run while the request was
                // in flight.
                if (result != null && result.data != null && mCommentListView != null) {
                    mCommentListView.setCommentList(result.data, page > 1, result.data.hasMore);
                }
            }

            @Override
            protected void onFail(Call<CommentList> call, HttpException exception) {
                if (mCommentListView == null) {
                    return;
                }
                // A failure still reports back, with null data, hasNextPage false and the page
                // flag of the request.
                mCommentListView.setCommentList(null, page > 1, false);
            }
        });
    }

    /**
     * Loads one page of replies to a comment, merging the response's hot and normal lists into one
     * list before handing it to the view.
     */
    public void getSubCommentList(String contentId, final String commentId, final int page) {
        if (mCommentListView == null) {
            return;
        }

        final Call<CommentList> call = CoreApi.get().getSubCommentList(contentId, commentId, page);
        CallLifecycleManager.attachActivityLifecycle(mCommentListView.getContext(), call);
        call.enqueue(new HttpCallback<CommentList>() {
            @Override
            protected void onSuccess(Call<CommentList> call,
                                     Response<CommentList> response) {
                CommentList result = response.body();
                if (result != null && result.data != null && mCommentListView != null) {
                    // Hot replies come first and are flagged isHot, then the normal ones follow.
                    // For example, hot [A, B] and normal [C] become [A, B, C] with A and B marked
                    // hot; a null list on either side is skipped.
                    List<Comment> wholeList = new ArrayList<>();
                    if (result.data.hotCommentList != null) {
                        for (Comment comment : result.data.hotCommentList) {
                            comment.isHot = true;
                            wholeList.add(comment);
                        }
                    }
                    if (result.data.commentList != null) {
                        wholeList.addAll(result.data.commentList);
                    }
                    // Overwrites commentList on the response object itself, so the view reads the
                    // merged list through the usual field.
                    result.data.commentList = wholeList;
                    mCommentListView.setCommentList(result.data, page > 1, result.data.hasMore);
                }
            }

            @Override
            protected void onFail(Call<CommentList> call, HttpException exception) {
                if (mCommentListView == null) {
                    return;
                }
                mCommentListView.setCommentList(null, page > 1, false);
            }
        });
    }

    @Override
    public void sendComment(Comment.PostBody commentBody) {
        if (mCommentEditorView == null) {
            return;
        }

        final Call<Comment.Result> call = CoreApi.get().sendComment(commentBody);
        CallLifecycleManager.attachActivityLifecycle(mCommentEditorView.getContext(), call);
        call.enqueue(new HttpCallback<Comment.Result>() {
            @Override
            protected void onSuccess(Call<Comment.Result> call,
                                     Response<Comment.Result> response) {
                if (mCommentEditorView == null) {
                    return;
                }
                // Any response with a body counts as success and passes body().result, which
                // itself may be null; no body or a failed request gives setCommentResult(false,
                // null).
                if (response.body() != null) {
                    mCommentEditorView.setCommentResult(true, response.body().result);
                } else {
                    mCommentEditorView.setCommentResult(false, null);
                }
            }

            @Override
            protected void onFail(Call<Comment.Result> call, HttpException exception) {
                if (mCommentEditorView == null) {
                    return;
                }
                mCommentEditorView.setCommentResult(false, null);
            }
        });
    }

    /**
     * Same flow as sendComment, against the sub-comment endpoint.
     */
    @Override
    public void sendSubComment(Comment.PostBody commentBody) {
        if (mCommentEditorView == null) {
            return;
        }

        final Call<Comment.Result> call = CoreApi.get().sendSubComment(commentBody);
        CallLifecycleManager.attachActivityLifecycle(mCommentEditorView.getContext(), call);
        call.enqueue(new HttpCallback<Comment.Result>() {
            @Override
            protected void onSuccess(Call<Comment.Result> call,
                                     Response<Comment.Result> response) {
                if (mCommentEditorView == null) {
                    return;
                }
                if (response.body() != null) {
                    mCommentEditorView.setCommentResult(true, response.body().result);
                } else {
                    mCommentEditorView.setCommentResult(false, null);
                }
            }

            @Override
            protected void onFail(Call<Comment.Result> call, HttpException exception) {
                if (mCommentEditorView == null) {
                    return;
                }
                mCommentEditorView.setCommentResult(false, null);
            }
        });
    }

    /**
     * Updates the comment optimistically before the request is sent. isPraising marks a request in
     * flight, while isPraised and praiseNum change at once and the list is redrawn. It uses the
     * list view, so it needs a Presenter built with one.
     */
    @Override
    public void praise(final boolean isPraise, final Comment comment) {
        comment.isPraising = true;
        comment.isUpdate = true;
        comment.isPraised = isPraise;
        if (isPraise) {
            // For example, praiseNum 10 becomes 11 on a like and 9 on an unlike.
            comment.praiseNum++;
        } else {
            comment.praiseNum--;
        }
        mCommentListView.notifyDataSetChanged();

        // Action code 1 is sent for a like and 2 for removing it, along with the comment's id and
        // uid.
        final Call<ResponseEntity> call = CoreApi.get().praise((isPraise ? 1 : 2),
                comment.id, comment.uid);
        CallLifecycleManager.attachActivityLifecycle(mCommentListView.getContext(), call);
        call.enqueue(new HttpCallback<ResponseEntity>() {
            @Override
            protected void onSuccess(Call<ResponseEntity> call,
                                     Response<ResponseEntity> response) {
                if (mCommentListView == null) {
                    return;
                }
                // Success keeps the optimistic values and only clears the in-flight flag.
                comment.isPraising = false;
                mCommentListView.notifyDataSetChanged();
            }

            @Override
            protected void onFail(Call<ResponseEntity> call, HttpException exception) {
                if (mCommentListView == null) {
                    return;
                }
                comment.isPraising = false;
                // Failure rolls the change back: isPraised returns to the opposite of the request
                // and the count moves back, so 11 returns to 10 after a failed like.
                comment.isPraised = !isPraise;
                if (isPraise) {
                    comment.praiseNum--;
                } else {
                    comment.praiseNum++;
                }
                mCommentListView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Once both views are dropped, every pending callback hits its null check and returns without
     * touching the screen.
     */
    public void clean() {
        if (mCommentEditorView != null) {
            mCommentEditorView = null;
        }
        if (mCommentListView != null) {
            mCommentListView = null;
        }
    }
}
