/*
 * Implements the comment network hooks of CommentNetworkModelImplBase for small videos. Each hook
 * calls SmallVideoApi and reports through the base class's *Completed or *Failed methods. Paging
 * state lives in mGroupId (the video), mCommentListIndex (next top-level offset) and
 * mSubCommentListIndex (next reply offset per comment id). setGroupId resets all of these and must
 * run before loading another video's comments. Every request sends the current ouid from
 * SmallVideoCommentPresenter and comment type 2. A null body, null data or transport failure is
 * reported with code -1, while server error codes are passed through. Successful sends and deletes
 * also notify a weakly held listener.
 */
package com.pritenor.video.feature.smallvideo.network;

import android.text.TextUtils;

import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.core.feature.comment1.entity.CommentListEntity;
import com.pritenor.video.core.feature.comment1.model.CommentNetworkModelImplBase;
import com.pritenor.video.feature.smallvideo.data.CommentLikeEntity;
import com.pritenor.video.feature.smallvideo.data.DeleteCommentEntity;
import com.pritenor.video.feature.smallvideo.data.SendCommentEntity;
import com.pritenor.video.feature.smallvideo.presenter.SmallVideoCommentPresenter;
import com.pritenor.video.framework.utils.EntityUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmallVideoCommentNetworkModel extends CommentNetworkModelImplBase {
    // 网络加载配置
    private final int PAGE_COUNT = 20;
    /**
     * The first reply page fetches 3 items and later pages 10, so successive offsets run 0, 3, 13,
     * 23.
     */
    private final int SUB_COMMENT_PAGE_COUNT_FIRST = 3;
    private final int SUB_COMMENT_PAGE_COUNT_MORE = 10;

    /**
     * Sent as group_id when listing comments and as item_id on likes, and also written into the
     * form fields of sendComment.
     */
    private long mGroupId;
    /**
     * Advances by PAGE_COUNT (20) after every page that returns non-null data, however many
     * comments that page actually held.
     */
    private int mCommentListIndex;
    /**
     * A comment id with no entry means its replies have not been loaded yet. That gives offset 0
     * and, in getSubCommentList, the small first page.
     */
    private Map<String, Integer> mSubCommentListIndex = new HashMap<>();

    /**
     * Held weakly so this model does not keep the listener alive. Once it is collected,
     * notifications are skipped without error.
     */
    private WeakReference<OnCommentChangeListener> mOnCommentChangeListener;

    public interface OnCommentChangeListener {
        void send(long groupId);

        void delete(long groupId);
    }

    /**
     * Resetting the offsets here keeps one video's paging from carrying over into the next.
     */
    public void setGroupId(long groupId) {
        mGroupId = groupId;
        mCommentListIndex = 0;
        mSubCommentListIndex.clear();
    }

    public void setOnCommentChangeListener(OnCommentChangeListener listener) {
        mOnCommentChangeListener = new WeakReference<OnCommentChangeListener>(listener);
    }

    /**
     * Requests the page at the current offset with tab_index 0. The result reaches the base class
     * through getCommentListCompleted or getCommentListFailed.
     */
    @Override
    public void getCommentList() {
        SmallVideoApi.get().getCommentList(SmallVideoCommentPresenter.getOuid(), 2, mGroupId, 0, mCommentListIndex,
                PAGE_COUNT)
                .enqueue(new Callback<SmallVideoResponseEntity<CommentListEntity>>() {
                    @Override
                    public void onResponse(Call<SmallVideoResponseEntity<CommentListEntity>> call,
                                           Response<SmallVideoResponseEntity<CommentListEntity>> response) {
                        if (response.body() == null) {
                            getCommentListFailed();
                            return;
                        }

                        CommentListEntity entity = response.body().getData();
                        if (entity == null) {
                            getCommentListFailed();
                            return;
                        }

                        // The offset moves forward before the empty-page check, so the retry below
                        // asks for the next page instead of repeating the same empty one.
                        mCommentListIndex += PAGE_COUNT;

                        // An empty page that still reports hasMore triggers another asynchronous
                        // request. This repeats until a page has comments or hasMore is false. For
                        // example, offsets 0 and 20 empty and 40 non-empty means three requests,
                        // with the index left at 60.
                        if (EntityUtils.isEmpty(entity.commentList) && entity.hasMore == true) {// 空页时继续加载下一页
                            getCommentList();
                            return;
                        }

                        getCommentListCompleted(response.body().getData());
                    }

                    @Override
                    public void onFailure(Call<SmallVideoResponseEntity<CommentListEntity>> call, Throwable t) {
                        getCommentListFailed();
                    }
                });
    }

    @Override
    public void getMoreCommentList(CommentListEntity entity) {
        SmallVideoApi.get().getCommentList(SmallVideoCommentPresenter.getOuid(), 2, mGroupId, 0, mCommentListIndex, PAGE_COUNT)
                .enqueue(new Callback<SmallVideoResponseEntity<CommentListEntity>>() {
                    @Override
                    public void onResponse(Call<SmallVideoResponseEntity<CommentListEntity>> call,
                                           Response<SmallVideoResponseEntity<CommentListEntity>> response) {
                        if (response.body() == null) {
                            getMoreCommentListFailed();
                            return;
                        }

                        CommentListEntity entity = response.body().getData();
                        if (entity == null) {
                            getMoreCommentListFailed();
                            return;
                        }

                        mCommentListIndex += PAGE_COUNT;

                        if (EntityUtils.isEmpty(entity.commentList) && entity.hasMore == true) {// 空页时继续加载下一页
                            // The empty page just received is passed along, which has no effect
                            // because the parameter is ignored.
                            getMoreCommentList(entity);
                            return;
                        }
                        getMoreCommentListCompleted(response.body().getData());
                    }

                    @Override
                    public void onFailure(Call<SmallVideoResponseEntity<CommentListEntity>> call, Throwable t) {
                        getMoreCommentListFailed();
                    }
                });
    }

    @Override
    public void getSubCommentList(final CommentEntity entity) {
        // Looks up where this comment's replies left off, defaulting to 0 when none have been
        // loaded.
        int index = 0;
        if (mSubCommentListIndex.containsKey(entity.id)) {
            index = mSubCommentListIndex.get(entity.id);
        }

        // With no stored entry, index 0 uses a page of 3 and then stores 3. The next call sees 3,
        // uses a page of 10 and stores 13.
        final int pageCount = index == 0 ? SUB_COMMENT_PAGE_COUNT_FIRST : SUB_COMMENT_PAGE_COUNT_MORE;
        // The callback needs an effectively final copy of index to compute the next offset.
        final int finalIndex = index;
        SmallVideoApi.get().getSubCommentList(SmallVideoCommentPresenter.getOuid(), 2, entity.id, index, pageCount)
                .enqueue(new Callback<SmallVideoResponseEntity<CommentListEntity>>() {
                    @Override
                    public void onResponse(Call<SmallVideoResponseEntity<CommentListEntity>> call,
                                           Response<SmallVideoResponseEntity<CommentListEntity>> response) {
                        if (response.body() == null) {
                            getSubCommentListFailed(entity);
                            return;
                        }

                        CommentListEntity entityList = response.body().getData();
                        if (entityList == null) {
                            getSubCommentListFailed(entity);
                            return;
                        }
                        // Stored before the empty-page check, so the recursive call requests the
                        // following window.
                        mSubCommentListIndex.put(entity.id, finalIndex + pageCount);

                        if (EntityUtils.isEmpty(entityList.commentList) && entityList.hasMore == true) {// 空页时继续加载下一页
                            getSubCommentList(entity);
                            return;
                        }

                        getSubCommentListCompleted(entity, response.body().getData());
                    }

                    @Override
                    public void onFailure(Call<SmallVideoResponseEntity<CommentListEntity>> call, Throwable t) {
                        getSubCommentListFailed(entity);
                    }
                });
    }

    @Override
    public void getSubMoreCommentList(final CommentEntity entity, final CommentListEntity entityList) {
        // Always uses the larger page of 10, even at offset 0. For example, no stored entry means
        // offset 0 and count 10, and 10 is stored afterwards.
        int index = 0;
        if (mSubCommentListIndex.containsKey(entity.id)) {
            index = mSubCommentListIndex.get(entity.id);
        }

        final int pageCount = SUB_COMMENT_PAGE_COUNT_MORE;
        final int finalIndex = index;
        SmallVideoApi.get().getSubCommentList(SmallVideoCommentPresenter.getOuid(), 2, entity.id, index, pageCount)
                .enqueue(new Callback<SmallVideoResponseEntity<CommentListEntity>>() {
                    @Override
                    public void onResponse(Call<SmallVideoResponseEntity<CommentListEntity>> call,
                                           Response<SmallVideoResponseEntity<CommentListEntity>> response) {
                        if (response.body() == null) {
                            getSubMoreCommentListFailed(entity);
                            return;
                        }

                        CommentListEntity subCommentList = response.body().getData();
                        if (subCommentList == null) {
                            getSubMoreCommentListFailed(entity);
                            return;
                        }

                        mSubCommentListIndex.put(entity.id, finalIndex + pageCount);

                        if (EntityUtils.isEmpty(subCommentList.commentList) && subCommentList.hasMore == true) {// 空页时继续加载下一页
                            // entityList is forwarded unchanged. It plays no part in building the
                            // request.
                            getSubMoreCommentList(entity, entityList);
                            return;
                        }

                        getSubMoreCommentListCompleted(entity, response.body().getData());
                    }

                    @Override
                    public void onFailure(Call<SmallVideoResponseEntity<CommentListEntity>> call, Throwable t) {
                        getSubMoreCommentListFailed(entity);
                    }
                });
    }

    /**
     * A null comment sends nothing and fires no callback. replyComment may be null for a new
     * top-level comment.
     */
    @Override
    public void sendComment(final CommentEntity sendCommentEntity, CommentEntity replyComment) {
        if (sendCommentEntity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("group_id", mGroupId + "");
        params.put("text", sendCommentEntity.content);

        // When replying to a top-level comment, id is that comment. When replying to a reply, id
        // is the parent comment, and the replied-to comment goes in reply_comment_id together with
        // its author's uid.
        if (replyComment != null) {
            if (replyComment.isFirstLevelComment()) {
                params.put("id", replyComment.id);
                params.put("region_comment", replyComment.content);
                params.put("region_user_name", replyComment.userName);
            } else {
                // For a non-first-level comment, parentComment must be set, or this line throws
                // before any request is made.
                params.put("id", replyComment.parentComment.id);
                params.put("reply_comment_id", replyComment.id);
                params.put("reply_user_id", replyComment.uid);
                params.put("region_comment", replyComment.content);
                params.put("region_user_name", replyComment.userName);
                params.put("region_user_id", replyComment.uid);
            }
        }

        SmallVideoApi.get().sendComment(SmallVideoCommentPresenter.getOuid(), 2, params)
                .enqueue(new Callback<SmallVideoResponseEntity<SendCommentEntity>>() {
                    @Override
                    public void onResponse(Call<SmallVideoResponseEntity<SendCommentEntity>> call,
                                           Response<SmallVideoResponseEntity<SendCommentEntity>> response) {
                        if (response.body() == null) {
                            sendCommentFailed(sendCommentEntity, -1);
                            return;
                        }

                        SendCommentEntity entity = response.body().getData();
                        if (entity == null) {
                            sendCommentFailed(sendCommentEntity, -1);
                            return;
                        }

                        // A non-zero ret is a server rejection, and that code is passed to
                        // sendCommentFailed in place of -1.
                        if (entity.getRet() != 0) {
                            sendCommentFailed(sendCommentEntity, entity.getRet());
                            return;
                        }
                        //补齐评论id
                        sendCommentEntity.id = entity.getId() + "";
                        sendCommentEntity.commemtMilis = entity.getCreateTime();
                        sendCommentCompleted(sendCommentEntity);

                        OnCommentChangeListener listener = getOnCommentChangeListener();
                        if (listener != null) {
                            // The listener gets the group id from the server's response, not
                            // mGroupId.
                            listener.send(entity.getGroupId());
                        }
                    }

                    @Override
                    public void onFailure(Call<SmallVideoResponseEntity<SendCommentEntity>> call, Throwable t) {
                        sendCommentFailed(sendCommentEntity, -1);
                    }
                });
    }

    @Override
    public void like(final boolean like, final CommentEntity entity) {
        // For a top-level comment, the group_id parameter is mGroupId and is_reply is 0. For a
        // reply, group_id is the parent comment's id and is_reply is 1. item_id is mGroupId in
        // both cases.
        String action = like ? "digg" : "cancel_digg";
        String parentId = entity.parentComment == null ? mGroupId + "" : entity.parentComment.id;
        String ouid = SmallVideoCommentPresenter.getOuid();
        SmallVideoApi.get().like(action, ouid, parentId, mGroupId + "", entity.id, entity.parentComment == null ? 0 : 1, 2)
                .enqueue(new Callback<SmallVideoResponseEntity<CommentLikeEntity>>() {
                    @Override
                    public void onResponse(Call<SmallVideoResponseEntity<CommentLikeEntity>> call,
                                           Response<SmallVideoResponseEntity<CommentLikeEntity>> response) {
                        if (response.body() == null) {
                            likeFailed(like, entity, -1);
                            return;
                        }

                        CommentLikeEntity likeEntity = response.body().getData();
                        if (likeEntity == null) {
                            likeFailed(like, entity, -1);
                            return;
                        }

                        // errno 0 alone does not count as success: a message of "error" with errno
                        // 0 is still reported as a failure with code -1.
                        if (likeEntity.getErrno() == 0) {// 请求成功
                            if (TextUtils.equals(likeEntity.getMessage(), "error")) {
                                likeFailed(like, entity, -1);
                            } else {
                                likeCompleted(like, entity);
                            }
                        } else {
                            likeFailed(like, entity, likeEntity.getErrno());
                        }
                    }

                    @Override
                    public void onFailure(Call<SmallVideoResponseEntity<CommentLikeEntity>> call, Throwable t) {
                        likeFailed(like, entity, -1);
                    }
                });
    }

    @Override
    public void deleteComment(final CommentEntity deleteEntity) {
        String ouid = SmallVideoCommentPresenter.getOuid();
        String id;
        String replyId;
        // A top-level comment is deleted by its own id with no reply id. A reply is deleted by its
        // parent's id plus its own id as reply_id.
        if (deleteEntity.isFirstLevelComment()) {
            id = deleteEntity.id;
            replyId = null;
        } else {
            id = deleteEntity.parentComment.id;
            replyId = deleteEntity.id;
        }

        // The group id is captured when the request is made, so the listener names the video the
        // comment came from even if setGroupId runs before the response arrives.
        final long groupId = mGroupId;
        SmallVideoApi.get().deleteComment(ouid, 2, id, replyId)
                .enqueue(new Callback<SmallVideoResponseEntity<DeleteCommentEntity>>() {
                    @Override
                    public void onResponse(Call<SmallVideoResponseEntity<DeleteCommentEntity>> call,
                                           Response<SmallVideoResponseEntity<DeleteCommentEntity>> response) {
                        if (response.body() == null) {
                            deleteCommentFailed(deleteEntity, -1);
                            return;
                        }

                        DeleteCommentEntity entity = response.body().getData();
                        if (entity == null) {
                            deleteCommentFailed(deleteEntity, -1);
                            return;
                        }

                        if (entity.getRet() != 0) {
                            deleteCommentFailed(deleteEntity, entity.getRet());
                            return;
                        }

                        deleteCommentCompleted(deleteEntity);

                        OnCommentChangeListener listener = getOnCommentChangeListener();
                        if (listener != null) {
                            listener.delete(groupId);
                        }
                    }

                    @Override
                    public void onFailure(Call<SmallVideoResponseEntity<DeleteCommentEntity>> call, Throwable t) {
                        deleteCommentFailed(deleteEntity, -1);
                    }
                });
    }

    /**
     * Returns null when no listener was ever set or the weakly held one has been collected.
     */
    private OnCommentChangeListener getOnCommentChangeListener() {
        if (mOnCommentChangeListener == null) {
            return null;
        }

        return mOnCommentChangeListener.get();
    }
}
