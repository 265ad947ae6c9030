/*
 * Caches a paged comment thread for a list UI. Each page of first-level comments is kept as
 * received and is also flattened into display rows: each comment, then its embedded replies, then
 * a footer row when it has more replies than were embedded. Reply pages fetched later are stored
 * per parent comment and filtered against a shared list of reply ids already seen. Locally posted
 * replies are either inserted straight into a parent's cached replies or parked in a wait list
 * until combined, and updateIncompleteComment later gives them their server id and time.
 */
package com.pritenor.video.core.feature.comment1.presenter;

import android.text.TextUtils;

import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.core.feature.comment1.entity.CommentListEntity;
import com.pritenor.video.core.feature.comment1.entity.MoreEntity;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListDataCache {
    /**
     * 第一级评论（不包含评论的子评论）
     */
    private CommentListEntity mOriginCommentList = null;

    /**
     * 一级评论拓展过的（包含评论的子评论）
     */
    private CommentListEntity mExtendCommentList = null;

    /**
     * 二级评论缓存
     */
    private Map<CommentEntity, CommentListEntity> mSubCommentMap = new HashMap<>();

    /**
     * 二级评论ID缓存
     */
    private List<String> mSubCommentIdList = new ArrayList<>();

    /**
     * 二级未完成的回复评论
     */
    private List<CommentEntity> mSubIncompleteCommentList = new ArrayList<>();

    public CommentListDataCache() {
    }

    /**
     * Flattens the page with reassembleComments and returns only that page's rows, then appends
     * the raw page to the origin list. The first page received is kept as the origin object
     * itself, so later pages are added into it. An empty page returns null but still updates the
     * origin list's paging fields.
     */
    public CommentListEntity addCommentList(CommentListEntity commentListEntity) {
        CommentListEntity entity = reassembleComments(commentListEntity);
        addToOrigin(commentListEntity);
        return entity;
    }

    public CommentListEntity addSubCommentList(CommentEntity commentEntity, CommentListEntity commentListEntity) {
        if (commentEntity == null || commentListEntity == null) {
            return null;
        }

        // reassembleSubComment tags every fetched reply with layout type 2 and this parent, then
        // returns the same object, so entity and commentListEntity are one instance. Its
        // commentList is replaced below by the filtered list, while hasMore and allCommentNum stay
        // as the server sent them.
        CommentListEntity entity = reassembleSubComment(commentEntity, commentListEntity);

        // The first page for this parent creates its cache entry; later pages append to it.
        CommentListEntity subCommentListEntity = mSubCommentMap.get(commentEntity);
        if (subCommentListEntity == null) {
            subCommentListEntity = new CommentListEntity();
            mSubCommentMap.put(commentEntity, subCommentListEntity);
            subCommentListEntity.commentList = new ArrayList<>();
        }

        List<CommentEntity> tmpList = new ArrayList<>();
        for (int i = 0; i < commentListEntity.commentList.size(); i++) {
            CommentEntity entityTmp = commentListEntity.commentList.get(i);
            // 服务器返回的一级包含了sub_comments，因此子评论列表中可能存在部分数据与一级评论对应，故在这里过滤掉，避免“展开xxx条相关回复”计算错误
            if(!mSubCommentIdList.contains(entityTmp.id)){
                tmpList.add(entityTmp);
                // Recording the id here also drops the same reply if a later page repeats it.
                // Example: embedded replies a and b, then a fetched page a, b, c, d keeps only c
                // and d, both in the returned rows and in the cache.
                mSubCommentIdList.add(entityTmp.id);
            }
        }
        entity.commentList = tmpList;

        subCommentListEntity.commentList.addAll(tmpList);
        // The cached entry takes its paging flags from the newest page, overwriting earlier ones.
        subCommentListEntity.hasMore = commentListEntity.hasMore;
        subCommentListEntity.allCommentNum = commentListEntity.allCommentNum;

        return entity;
    }

    /**
     * 记录不完整评论
     */
    public void addIncompleteSubCommentToCacheList(CommentEntity incompleteCommentEntity) {
        if (incompleteCommentEntity == null) {
            return;
        }

        // Acts only when the parent's reply list is already cached; otherwise the comment is not
        // stored and subNum is unchanged.
        if (mSubCommentMap.containsKey(incompleteCommentEntity.parentComment)) {
            CommentListEntity subCommentListEntity = mSubCommentMap.get(incompleteCommentEntity.parentComment);

            // The reply goes directly after the reply it answers when toCommentId matches a cached
            // id, else at the top. Example: cached replies x, y, z and a toCommentId equal to y's
            // id give rePosition 2, so the list becomes x, y, new, z.
            int rePosition = 0;
            if (!TextUtils.isEmpty(incompleteCommentEntity.toCommentId)) {
                for (int j = 0; j < subCommentListEntity.commentList.size(); j++) {
                    CommentEntity commentEntity = subCommentListEntity.commentList.get(j);
                    if (TextUtils.equals(commentEntity.id, incompleteCommentEntity.toCommentId)) {
                        rePosition = j + 1;
                        break;
                    }
                }
            }

            // 在原评论列表中插入不完整评论
            subCommentListEntity.commentList.add(rePosition, incompleteCommentEntity);
            // The parent's subNum grows by one with each inserted reply.
            incompleteCommentEntity.parentComment.subNum += 1;
        }
    }

    /**
     * 记录不完整评论到等待队列
     */
    public void addIncompleteSubCommentToWaitList(CommentEntity incompleteCommentEntity) {
        if (incompleteCommentEntity == null) {
            return;
        }

        // There is no parent check or de-duplication here; the comment waits until
        // combineInCompleteSubComment drains its parent or clear runs.
        mSubIncompleteCommentList.add(incompleteCommentEntity);
    }

    /**
     * 获取等待中的发布数据
     */
    public int getWaitCount(CommentEntity parentCommentEntity) {
        // Counts waiting replies for this parent by id comparison, skipping entries that are not
        // second-level; parentCommentEntity must be non-null.
        int count = 0;
        int waitSize = mSubIncompleteCommentList.size();
        for (int i = 0; i < waitSize; i++) {
            CommentEntity commentEntity = mSubIncompleteCommentList.get(i);
            if (commentEntity.isSecLevelComment()) {
                if (TextUtils.equals(commentEntity.parentComment.id, parentCommentEntity.id)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 组合不完整评论与原评论数据
     */
    public CommentListEntity combineInCompleteSubComment(CommentEntity parentCommentEntity) {
        // Collects every waiting comment whose parent id matches and removes them from the wait
        // list, so each is combined only once.
        List<CommentEntity> tmpList = new ArrayList<>();
        for (int i = 0; i < mSubIncompleteCommentList.size(); i++) {
            CommentEntity incompleteCommentEntity = mSubIncompleteCommentList.get(i);
            if (TextUtils.equals(incompleteCommentEntity.parentComment.id, parentCommentEntity.id)) {
                tmpList.add(incompleteCommentEntity);
            }
        }
        mSubIncompleteCommentList.removeAll(tmpList);

        // Creates an empty cache entry when the parent's replies were never fetched, so the
        // waiting replies still have a list to join.
        CommentListEntity commentListEntity = mSubCommentMap.get(parentCommentEntity);
        if (commentListEntity == null) {
            commentListEntity = new CommentListEntity();
            mSubCommentMap.put(parentCommentEntity, commentListEntity);
            commentListEntity.commentList = new ArrayList<>();
        }

        parentCommentEntity.subNum += tmpList.size();
        // Waiting replies go to the top of the parent's cached list in their wait order, and
        // subNum grows by their count. The whole cached entry is returned, not just the new rows.
        // Example: two waiting replies and three cached ones give five rows, with the two waiting
        // replies first.
        commentListEntity.commentList.addAll(0, tmpList);
        return commentListEntity;
    }

    /**
     * 更新子评论
     */
    public void updateIncompleteComment(CommentEntity commentEntity) {
        // First-level comments are ignored. For a reply, its server id is marked as seen first, so
        // a later reply page will not show it again.
        if (commentEntity == null || commentEntity.isFirstLevelComment()) {
            return;
        }

        mSubCommentIdList.add(commentEntity.id);

        // A comment still in the wait list is matched by uniqueFlag, gets its id and time, and the
        // method stops there.
        for (int i = 0; i < mSubIncompleteCommentList.size(); i++) {
            CommentEntity incompleteCommentEntity = mSubIncompleteCommentList.get(i);
            if (commentEntity.uniqueFlag == incompleteCommentEntity.uniqueFlag) {
                incompleteCommentEntity.id = commentEntity.id;
                incompleteCommentEntity.commemtMilis = commentEntity.commemtMilis;
                return;
            }
        }

        // Otherwise each parent's cached list is searched. Only entries with a positive uniqueFlag
        // can match, and the search stops at the first match within each list.
        for (CommentEntity entity : mSubCommentMap.keySet()) {
            CommentListEntity commentListEntity = mSubCommentMap.get(entity);
            if (commentListEntity == null || EntityUtils.isEmpty(commentListEntity.commentList)) {
                continue;
            }
            for (int i = 0; i < commentListEntity.commentList.size(); i++) {
                CommentEntity incompleteCommentEntity = commentListEntity.commentList.get(i);
                if (incompleteCommentEntity.uniqueFlag > 0 && incompleteCommentEntity.uniqueFlag == commentEntity.uniqueFlag) {
                    incompleteCommentEntity.id = commentEntity.id;
                    incompleteCommentEntity.commemtMilis = commentEntity.commemtMilis;
                    break;
                }
            }
        }
    }


    public CommentListEntity getOriginCommentList() {
        return mOriginCommentList;
    }


    /**
     * 删除子评论
     */
    public void deleteSubComment(CommentEntity commentEntity) {
        // Needs both the comment and its parent; nothing happens unless that parent's replies are
        // cached.
        if (commentEntity == null || commentEntity.parentComment == null) {
            return;
        }

        if (!mSubCommentMap.containsKey(commentEntity.parentComment)) {
            return;
        }

        CommentListEntity commentListEntity = mSubCommentMap.get(commentEntity.parentComment);
        // Removal uses the list's equality check, and the parent's subNum is decremented
        // afterwards.
        commentListEntity.commentList.remove(commentEntity);
        commentEntity.parentComment.subNum--;
    }


    /**
     * Returns the full cached entry for the parent, or null if there is none.
     */
    public CommentListEntity getSubCommentListEntity(CommentEntity commentEntity) {
        if (mSubCommentMap.containsKey(commentEntity)) {
            return mSubCommentMap.get(commentEntity);
        }
        return null;
    }

    /**
     * Returns a page copy of the cached replies. It is null when the parent has nothing cached or
     * when offset is at or past the cached count.
     */
    public CommentListEntity getSubCommentListEntity(CommentEntity commentEntity, int offset, int limit) {
        if (!mSubCommentMap.containsKey(commentEntity)) {
            return null;
        }

        CommentListEntity result = mSubCommentMap.get(commentEntity);
        List<CommentEntity> tmpList = new ArrayList<>();
        int count = result.commentList.size();
        // Examples with limit 10: count 25 and offset 10 take items 10 to 19; count 12 and offset
        // 10 take items 10 and 11; count 10 and offset 10 return null.
        if (count >= offset + limit) {
            tmpList.addAll(result.commentList.subList(offset, offset + limit));
        } else if (count > offset && count < offset + limit) {
            tmpList.addAll(result.commentList.subList(offset, count));
        } else {
            return null;
        }

        CommentListEntity entity = new CommentListEntity();
        // hasMore is forced true while cached replies remain past this window; otherwise the
        // stored server flag decides. Example: count 25 and offset 10 give true; count 20 and
        // offset 10 use the stored flag.
        entity.hasMore = (count > offset + limit) ? true : result.hasMore;
        entity.allCommentNum = result.allCommentNum;
        entity.pageCount = result.pageCount;
        entity.index = result.index;
        entity.isBanComment = result.isBanComment;
        entity.commentList = tmpList;

        return entity;
    }

    /**
     * Resets all five structures, so the next addCommentList starts a new origin list and a new
     * flattened list.
     */
    public void clear() {
        mExtendCommentList = null;
        mOriginCommentList = null;
        mSubCommentMap.clear();
        mSubCommentIdList.clear();
        mSubIncompleteCommentList.clear();
    }


    /**
     * On the first page the given entity becomes the origin list itself. Later pages only update
     * paging fields and append comments, leaving allCommentNum as first received.
     */
    private void addToOrigin(CommentListEntity commentList) {
        if (mOriginCommentList == null) {
            mOriginCommentList = commentList;
            return;
        }
        mOriginCommentList.hasMore = commentList.hasMore;
        mOriginCommentList.index = commentList.index;
        mOriginCommentList.pageCount = commentList.pageCount;
        mOriginCommentList.commentList.addAll(commentList.commentList);
    }


    /**
     * Builds the display rows for one page. Each first-level comment (type 1) comes first, then
     * its embedded replies (type 2), linked back to it and with their ids marked as seen. A footer
     * (type 3) follows when subNum exceeds the embedded count. Example: subNum 5 with 2 embedded
     * gives parent, reply, reply, footer; subNum 2 with 2 embedded gives no footer.
     */
    private CommentListEntity reassembleComments(CommentListEntity commentListEntity) {
        if (commentListEntity == null || EntityUtils.isEmpty(commentListEntity.commentList)) {
            return null;
        }

        List<CommentEntity> tmpList = new ArrayList<>();
        int singleCommentSize = EntityUtils.isEmpty(commentListEntity.commentList) ? 0 : commentListEntity.commentList.size();
        for (int i = 0; i < singleCommentSize; i++) {
            CommentEntity singleCommentEntity = commentListEntity.commentList.get(i);
            // 一级评论布局
            singleCommentEntity.setLayoutType(1);
            tmpList.add(singleCommentEntity);

            int subCommentCount = 0;
            if (!EntityUtils.isEmpty(singleCommentEntity.subComments)) {
                subCommentCount = singleCommentEntity.subComments.size();
                for (int j = 0; j < subCommentCount; j++) {
                    CommentEntity subCommentEntity = singleCommentEntity.subComments.get(j);
                    subCommentEntity.parentComment = singleCommentEntity;
                    // 子评论布局
                    subCommentEntity.setLayoutType(2);
                    tmpList.add(subCommentEntity);
                    mSubCommentIdList.add(subCommentEntity.id);
                }
            }

            if (singleCommentEntity.subNum > subCommentCount) {
                MoreEntity footer = new MoreEntity();
                footer.parentCommentEntity = singleCommentEntity;
                // 展开更多子评论布局
                footer.setLayoutType(3);
                tmpList.add(footer);
            }
        }

        // Rows accumulate across pages in the extended list, while the returned entity holds only
        // this page's rows and its paging fields.
        if (mExtendCommentList == null) {
            mExtendCommentList = new CommentListEntity();
            mExtendCommentList.commentList = new ArrayList<>();
        }
        mExtendCommentList.commentList.addAll(tmpList);
        mExtendCommentList.hasMore = commentListEntity.hasMore;
        mExtendCommentList.index = commentListEntity.index;
        mExtendCommentList.pageCount = commentListEntity.pageCount;

        CommentListEntity entity = new CommentListEntity();
        entity.hasMore = commentListEntity.hasMore;
        entity.index = commentListEntity.index;
        entity.pageCount = commentListEntity.pageCount;
        entity.commentList = tmpList;
        return entity;
    }

    /**
     * Makes no copy: the passed entity is tagged and returned, and its commentList must be
     * non-null.
     */
    private CommentListEntity reassembleSubComment(CommentEntity commentEntity, CommentListEntity commentListEntity) {
        if (commentListEntity == null) {
            return null;
        }
        int subCommentCount = commentListEntity.commentList.size();
        for (int j = 0; j < subCommentCount; j++) {
            CommentEntity subCommentEntity = commentListEntity.commentList.get(j);
            // 子评论布局
            subCommentEntity.setLayoutType(2);
            subCommentEntity.parentComment = commentEntity;
        }
        return commentListEntity;
    }

    /**
     * Updates the first row in the flattened list whose id matches, setting liked and moving
     * praiseNum up or down by one. Replies fetched through addSubCommentList are never added to
     * that list, so they are not updated here.
     */
    public void like(boolean isLike, CommentEntity clickComment) {
        if (mExtendCommentList == null || EntityUtils.isEmpty(mExtendCommentList.commentList)) {
            return;
        }
        int commentCount = mExtendCommentList.commentList.size();
        for (int i = 0; i < commentCount; i++) {
            CommentEntity commentEntity = mExtendCommentList.commentList.get(i);
            if (TextUtils.equals(clickComment.id, commentEntity.id)) {
                commentEntity.liked = isLike;
                if (commentEntity.liked) {
                    commentEntity.praiseNum++;
                } else {
                    commentEntity.praiseNum--;
                }
                break;
            }
        }
    }
}
