/*
 * Sits between a comment screen and a network model. User actions such as sending, liking, paging
 * and expanding replies either read the local CommentListDataCache or go out to mNetworkModel.
 * Results come back through the ICommentNetworkCallback methods, which update the cache and then
 * notify the UI through IUIListener.onUIRefresh with an action string. setContext, setContainer,
 * setNetworkModel and setUIListener must run before the actions that use them.
 * mSubCommentRequestMap, mSubCommentCacheIndex and mClickEntity are shared across calls to track
 * pending reply requests, shown reply counts and the current reply target.
 */
package com.pritenor.video.core.feature.comment1.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.core.feature.comment1.entity.CommentListEntity;
import com.pritenor.video.core.feature.comment1.interfaces.ICommentNetworkCallback;
import com.pritenor.video.core.feature.comment1.interfaces.ICommentUIBehavior;
import com.pritenor.video.core.feature.comment1.model.CommentNetworkModelImplBase;
import com.pritenor.video.core.feature.comment1.ui.CopyPopupWindow;
import com.pritenor.video.core.feature.comment1.ui.SendCommentView;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.util.Map;

public abstract class CommentPresenterBase implements ICommentUIBehavior,
        ICommentNetworkCallback {
    /**
     * The first expansion of a parent's replies shows up to 3 rows; each later "more" request
     * pages up to 10.
     */
    private final int SUB_COMMENT_PAGE_COUNT_FIRST = 3;
    private final int SUB_COMMENT_PAGE_COUNT_MORE = 10;

    protected Context mContext;

    protected ViewGroup mContainer;

    protected CommentNetworkModelImplBase mNetworkModel;
    protected IUIListener mUIListener;

    protected SendCommentView mSendCommentView;
    private CopyPopupWindow mCopyPopWindow;

    /**
     * Every network completion callback passes its data through this cache before refreshing the
     * UI, so the cache and the displayed list stay in step.
     */
    protected CommentListDataCache mDataPresenter = new CommentListDataCache();

    /**
     * Request cache list, in order to record the position of the comment list
     */
    protected Map<CommentEntity, Integer> mSubCommentRequestMap = new ArrayMap<>();

    /**
     * Holds, per first-level comment, how many reply rows are currently shown under it. It grows
     * with each page and with each locally added reply to a second-level comment. It is read as
     * the offset for the next cached page, and removed on close to size the collapse.
     */
    protected Map<CommentEntity, Integer> mSubCommentCacheIndex = new ArrayMap<>();

    //当前被点击的回复项，如果为null，则表示直接对帖子进行评论
    protected CommentEntity mClickEntity;

    public CommentPresenterBase() {

    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    /**
     * Registers this presenter as the model's callback, so networkModel must not be null and every
     * completion arrives back here.
     */
    public void setNetworkModel(CommentNetworkModelImplBase networkModel) {
        mNetworkModel = networkModel;
        mNetworkModel.setCommentNetworkCallback(this);
    }

    public void setUIListener(IUIListener listener) {
        mUIListener = listener;
    }

    /**
     * Subclasses supply the signed-in user's identity, which is stamped onto locally created
     * comments, plus the login check and prompt that gate sending and liking.
     */
    protected abstract String getAvatarUrl();

    protected abstract String getUserName();

    protected abstract String getUserId();

    protected abstract boolean loginCheck();

    protected abstract void login();

    @Override
    public boolean clickSendCommentButton(String comment) {
        // Checks run in order: network, then login, then required components. The first two return
        // false; a missing component returns true even though nothing is sent.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtils.getInstance().showToast(mContext.getResources().getString(R.string.small_video_check_network));
            return false;
        }

        if (!this.loginCheck()) {
            this.login();
            return false;
        }

        if (mNetworkModel == null || mUIListener == null || mDataPresenter == null) {
            return true;
        }

        CommentEntity commentEntity = new CommentEntity();
        // Layout type 2 marks a reply and 1 a direct comment on the post, chosen by whether a
        // reply target is set.
        commentEntity.setLayoutType(mClickEntity != null ? 2 : 1);
        // The creation time serves as this local entity's uniqueFlag; no id is set here.
        commentEntity.uniqueFlag = System.currentTimeMillis();
        commentEntity.uid = getUserId();
        commentEntity.userName = getUserName();
        commentEntity.userAvatar = getAvatarUrl();
        commentEntity.content = comment;
        commentEntity.liked = false;
        commentEntity.subNum = 0;
        commentEntity.praiseNum = 0;

        // Replying to a first-level comment attaches the reply to it and puts it on the wait list,
        // so it is not counted in the shown-row index. Replying to a second-level comment reuses
        // that comment's parent, copies the target user fields, caches the reply and grows the
        // parent's shown count by one.
        if (mClickEntity != null) {
            if (mClickEntity.isFirstLevelComment()) {
                commentEntity.parentComment = mClickEntity;
                mDataPresenter.addIncompleteSubCommentToWaitList(commentEntity);
            } else {
                commentEntity.parentComment = mClickEntity.parentComment;
                commentEntity.toUid = mClickEntity.uid;
                commentEntity.toUsername = mClickEntity.userName;
                commentEntity.toUserAvatar = mClickEntity.userAvatar;
                commentEntity.toCommentId = mClickEntity.id;
                mDataPresenter.addIncompleteSubCommentToCacheList(commentEntity);
                updateSubCommentCacheIndex(commentEntity.parentComment, 1);
            }
        }

        // The second element is null when commenting directly on the post.
        CommentEntity[] entities = {commentEntity, mClickEntity};
        mUIListener.onUIRefresh("action_add_uncompleted_comment", 0,
                entities);
        mNetworkModel.sendComment(commentEntity, mClickEntity);
        return true;
    }

    @Override
    public void like(boolean liked, int position, CommentEntity commentEntity) {
        if (commentEntity == null) {
            return;
        }

        // Before prompting login, likeFailed is called with code -1, which flips the cached state
        // back to !liked and refreshes the row.
        if (!loginCheck()) {
            likeFailed(liked, commentEntity, -1);
            login();
            return;
        }
        // The UI is updated optimistically before the request; likeFailed is the path that undoes
        // it.
        mUIListener.onUIRefresh("action_like", position, liked);
        mNetworkModel.like(liked, commentEntity);
    }

    @Override
    public void likeCompleted(boolean liked, CommentEntity commentEntity) {
        if (mUIListener == null) {
            return;
        }
        mUIListener.onUIRefresh("action_like_completed", 0, commentEntity);
    }

    @Override
    public void likeFailed(boolean liked, CommentEntity commentEntity, int errorCode) {
        if (mUIListener == null) {
            return;
        }
        // Restores the cached like state to the value it had before the attempt.
        mDataPresenter.like(!liked, commentEntity);
        mUIListener.onUIRefresh("action_like_failed", 0, commentEntity);
    }

    @Override
    public void sendCommentCompleted(CommentEntity newEntity) {
        if (mUIListener == null) {
            return;
        }
        mDataPresenter.updateIncompleteComment(newEntity);
        mUIListener.onUIRefresh("action_update_uncompleted_comment", 0, newEntity);
    }

    @Override
    public void sendCommentFailed(CommentEntity entity, int errorCode) {

    }

    @Override
    public void getCommentList() {
        mNetworkModel.getCommentList();
    }

    @Override
    public void getMoreCommentList() {
        // Hands the cache's origin list to the model along with the request.
        mNetworkModel.getMoreCommentList(mDataPresenter.getOriginCommentList());
    }

    @Override
    public void getCommentListCompleted(CommentListEntity commentListEntity) {
        if (mUIListener == null) {
            return;
        }
        // A full reload clears the cache first, whereas getMoreCommentListCompleted appends
        // without clearing.
        mDataPresenter.clear();
        CommentListEntity entity = mDataPresenter.addCommentList(commentListEntity);
        mUIListener.onUIRefresh("ACTION_SET_VALUE", 0, entity);
    }

    @Override
    public void getCommentListFailed() {
        if (mUIListener == null) {
            return;
        }
        mUIListener.onUIRefresh("get_comment_list_failed", 0,
                null);
    }

    @Override
    public void getSubCommentList(int position, CommentEntity commentEntity) {
        // An entry stays in the map from the network request until its completion or failure
        // callback, so repeated taps for the same parent are ignored meanwhile.
        if (mSubCommentRequestMap.containsKey(commentEntity)) {
            /**
             *可能出现对于同一个一级评论，快速两次点击，点击事件处理完毕，
             * 但是还没有经过接口，加载数据没有加进来，然后再次点击，发送第二次请求的请求问题。
             * 所以做一次拦截处理
             */
            return;
        }
        // The cache is tried first from offset 0. A non-null result means the replies are already
        // held locally and no request is made. A null result records the position and goes to the
        // network.
        CommentListEntity commentListEntity = mDataPresenter.getSubCommentListEntity(commentEntity, 0, SUB_COMMENT_PAGE_COUNT_FIRST);
        if (commentListEntity != null) {
            // The shown count grows by the rows returned, and pending rows below this position are
            // shifted by the same amount.
            updateSubCommentCacheIndex(commentEntity, commentListEntity.commentList.size());
            changePosition(position, commentListEntity);
            mUIListener.onUIRefresh("action_get_sub_comment_list", position,
                    commentListEntity);
        } else {
            mSubCommentRequestMap.put(commentEntity, position);
            mNetworkModel.getSubCommentList(commentEntity);
        }
    }

    @Override
    public void getSubMoreCommentList(int position, CommentEntity commentEntity) {
        if (mSubCommentRequestMap.containsKey(commentEntity)) {
            return;
        }
        // The offset is the number of rows already shown. Example: after a first page of 3, the
        // next read starts at 3 and takes up to 10; if all 10 come back, the index becomes 13.
        int cachedCount = getSubCommentPreCacheIndex(commentEntity);
        CommentListEntity commentListEntity = mDataPresenter.getSubCommentListEntity(commentEntity,
                cachedCount, SUB_COMMENT_PAGE_COUNT_MORE);
        if (commentListEntity != null) {
            updateSubCommentCacheIndex(commentEntity, commentListEntity.commentList.size());
            changePosition(position, commentListEntity);
            mUIListener.onUIRefresh("action_get_sub_more_comment_list", position,
                    commentListEntity);
        } else {
            mSubCommentRequestMap.put(commentEntity, position);
            // The parent's full cached reply list is handed to the model with the request.
            CommentListEntity lastEntity = mDataPresenter.getSubCommentListEntity(commentEntity);
            mNetworkModel.getSubMoreCommentList(commentEntity, lastEntity);
        }
    }

    @Override
    public void getMoreCommentListCompleted(CommentListEntity commentListEntity) {
        if (mUIListener == null) {
            return;
        }
        CommentListEntity entity = mDataPresenter.addCommentList(commentListEntity);
        mUIListener.onUIRefresh("action_get_comment_more", 0, entity);
    }

    @Override
    public void getMoreCommentListFailed() {
        if (mUIListener == null) {
            return;
        }
        mUIListener.onUIRefresh("get_more_comment_list_failed", 0, null);
    }

    @Override
    public void getSubCommentListCompleted(CommentEntity commentEntity, CommentListEntity commentListEntity) {
        if (mUIListener == null) {
            return;
        }
        // When the cache returns null, nothing is refreshed.
        CommentListEntity finalEntity = mDataPresenter.addSubCommentList(commentEntity, commentListEntity);
        if (finalEntity == null) {
            return;
        }
        updateSubCommentCacheIndex(commentEntity, finalEntity.commentList.size());
        // Returns the position recorded when the request was made. An entry must exist, because
        // unboxing a missing value throws NullPointerException.
        int position = mSubCommentRequestMap.remove(commentEntity);
        // Rows below are shifted by the size of the fetched list, not the merged one.
        changePosition(position, commentListEntity);
        mUIListener.onUIRefresh("action_get_sub_comment_list", position, finalEntity);
    }

    @Override
    public void getSubCommentListFailed(CommentEntity commentEntity) {
        if (mUIListener == null) {
            return;
        }
        mSubCommentRequestMap.remove(commentEntity);
        mUIListener.onUIRefresh("action_get_sub_comment_list_failed", 0, null);
    }

    @Override
    public void getSubMoreCommentListCompleted(CommentEntity commentEntity, CommentListEntity commentListEntity) {
        if (mUIListener == null) {
            return;
        }
        CommentListEntity finalEntity = mDataPresenter.addSubCommentList(commentEntity, commentListEntity);
        if (finalEntity == null) {
            return;
        }
        updateSubCommentCacheIndex(commentEntity, finalEntity.commentList.size());
        int position = mSubCommentRequestMap.remove(commentEntity);
        changePosition(position, commentListEntity);
        mUIListener.onUIRefresh("action_get_sub_more_comment_list", position, finalEntity);
    }

    @Override
    public void getSubMoreCommentListFailed(CommentEntity commentEntity) {
        if (mUIListener == null) {
            return;
        }
        mSubCommentRequestMap.remove(commentEntity);
        mUIListener.onUIRefresh("action_get_sub_more_comment_list_failed", 0, null);
    }

    /**
     * Every pending request whose row lies below the given position is shifted down by the
     * number of rows just inserted. Example: position 5 with 3 rows inserted moves pending rows at
     * 7 and 12 to 10 and 15.
     */
    protected void changePosition(int position, CommentListEntity commentListEntity) {
        for (Map.Entry<CommentEntity, Integer> entry : mSubCommentRequestMap.entrySet()) {
            if (entry.getValue() > position) {
                entry.setValue(commentListEntity.commentList.size() + entry.getValue());
            }
        }
    }

    @Override
    public void closeSubCommentList(int position, CommentEntity commentEntity) {
        if (!mSubCommentCacheIndex.containsKey(commentEntity)) {
            return;
        }
        // The rows to remove are the shown count plus the waiting replies, which were displayed
        // but never counted; the wait list is merged into the cache afterwards. Example: position
        // 10 with 3 shown and 1 waiting gives 4 rows starting at 6, so the UI gets {6, 4}. A start
        // at or below 0 is clamped to 1.
        int useSubPosition = mSubCommentCacheIndex.remove(commentEntity);
        int itemCount = mDataPresenter.getWaitCount(commentEntity);
        useSubPosition += itemCount;
        mDataPresenter.combineInCompleteSubComment(commentEntity);
        int start2remove = position - useSubPosition;
        start2remove = start2remove <= 0 ? 1 : start2remove;
        mUIListener.onUIRefresh("action_close_sub_comment_list", 0,
                new int[]{start2remove, useSubPosition});
    }

    @Override
    public void clickCommentEdit() {
        showInputKeyboardView();
    }

    @Override
    public void clickEmojiButton() {
        getInputKeyboardView().showEmojiLayoutFirst();
        showInputKeyboardView();
    }

    @Override
    public void clickComment(CommentEntity entity) {
        if (entity == null) {
            return;
        }

        getInputKeyboardView().showCustomHint(String.format(mContext.getResources().getString(R.string.reply),
                entity.userName));
        // The draft is cleared only when switching to a different comment, so reopening the same
        // reply keeps the typed text.
        if(mClickEntity != null && !TextUtils.equals(mClickEntity.id, entity.id)){
            getInputKeyboardView().clearText();
        }
        mClickEntity = entity;

        showInputKeyboardView();
    }

    @Override
    public void showEmojiLayout(boolean show) {

    }

    @Override
    public void longClickComment(View v, int x, int y, CommentEntity entity) {
        if (entity == null) {
            return;
        }

        // Dragging the list is disabled while the popup is up; the popup's dismiss callback
        // re-enables it.
        mUIListener.onUIRefresh("action_enable_drag_recycler_view", 0, false);

        // Delete is offered only for the current user's own comments that have a non-empty id.
        // Comments created locally in clickSendCommentButton get no id there.
        if (TextUtils.equals(entity.uid, getUserId()) &&
                !TextUtils.isEmpty(entity.id)) {
            getCopyPopupWindow().showDeleteView(true).show(v, x, y, entity);
        } else {
            getCopyPopupWindow().showDeleteView(false).show(v, x, y, entity);
        }
    }

    @Override
    public void receiveSoftKeyboardInputText(String text) {
        // Empty input resets the reply target, so the next send comments on the post directly.
        if (TextUtils.isEmpty(text)) {
            mClickEntity = null;
        }

        if (mUIListener == null) {
            return;
        }

        mUIListener.onUIRefresh("action_set_comment", 0, text);
    }

    public void showInputKeyboardView() {
        if (mContainer == null) {
            return;
        }
        // The view is detached from any earlier parent first, because ViewGroup.addView throws
        // IllegalStateException for a view that already has one.
        if (getInputKeyboardView().getParent() != null) {
            ((ViewGroup) getInputKeyboardView().getParent()).removeView(getInputKeyboardView());
        }

        mContainer.addView(getInputKeyboardView());
    }

    public void dismissInputKeyboardView() {
        // Does nothing if the view was never created, so it is not built just to be dismissed.
        if (mContainer == null || mSendCommentView == null) {
            return;
        }
        getInputKeyboardView().dismiss();
    }

    public boolean inputKeyboardIsShowing() {
        if (mSendCommentView == null) {
            return false;
        }
        return getInputKeyboardView().isShowing();
    }

    /**
     * Clears the cached lists, pending reply requests, the reply target and the typed text.
     */
    public void reset() {
        if (mDataPresenter != null) {
            mDataPresenter.clear();
        }
        mSubCommentRequestMap.clear();
        mClickEntity = null;
        if (mSendCommentView != null) {
            mSendCommentView.clearText();
        }
    }

    /**
     * Built lazily on first use, with this presenter as its behavior listener so typed text and
     * send clicks come back here.
     */
    private SendCommentView getInputKeyboardView() {
        if (mSendCommentView == null) {
            mSendCommentView = new SendCommentView(mContext);
            mSendCommentView.setBehaviorListener(this);
        }

        return mSendCommentView;
    }

    protected CopyPopupWindow getCopyPopupWindow() {
        if (mCopyPopWindow == null) {
            mCopyPopWindow = createCopyPopupWindow();
            mCopyPopWindow.setActionListener(mCopyActionListener);
        }
        return mCopyPopWindow;
    }

    /**
     * Adds count to the stored total for this parent, starting from 0 when no entry exists.
     */
    private void updateSubCommentCacheIndex(CommentEntity commentEntity, int count) {
        int position = 0;
        if (mSubCommentCacheIndex.containsKey(commentEntity)) {
            position = mSubCommentCacheIndex.get(commentEntity);
        }
        mSubCommentCacheIndex.put(commentEntity, position + count);
    }

    private int getSubCommentPreCacheIndex(CommentEntity commentEntity) {
        if (mSubCommentCacheIndex.containsKey(commentEntity)) {
            return mSubCommentCacheIndex.get(commentEntity);
        }
        return 0;
    }

    private CopyPopupWindow createCopyPopupWindow() {
        // The cast requires the context passed to setContext to be an Activity.
        return new CopyPopupWindow((Activity) mContext);
    }

    private CopyPopupWindow.ActionListener mCopyActionListener = new CopyPopupWindow.ActionListener() {
        @Override
        public void copy(CommentEntity entity) {
            if (entity == null) {
                return;
            }

            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The comment text goes to the clipboard as plain text with a null label.
            cmb.setPrimaryClip(ClipData.newPlainText(null, entity.content));
        }

        @Override
        public void delete(CommentEntity entity) {
            if (mNetworkModel == null || mUIListener == null) {
                return;
            }

            // Second-level comments are also removed from the local cache; first-level ones are
            // only sent to the model and the UI.
            if (entity.isSecLevelComment()) {
                mDataPresenter.deleteSubComment(entity);
            }
            mNetworkModel.deleteComment(entity);
            mUIListener.onUIRefresh("action_delete_comment", 0, entity);
        }

        @Override
        public void dismiss() {
            if (mUIListener == null) {
                return;
            }
            // Re-enables list dragging that longClickComment disabled while the popup was showing.
            mUIListener.onUIRefresh("action_enable_drag_recycler_view",
                    0, true);
        }
    };

    @Override
    public void deleteCommentCompleted(CommentEntity commentEntity) {

    }

    @Override
    public void deleteCommentFailed(CommentEntity entity, int errorCode) {

    }
}
