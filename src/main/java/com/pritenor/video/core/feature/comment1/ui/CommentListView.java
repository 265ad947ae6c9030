/*
 * Shows a comment panel with a count header, a send field, an empty-state layout and a recycler
 * list of comments, replies and "more" rows, all backed by the one CommentListEntity held in
 * mEntity. Actions from row views come in through runAction and go to the ICommentUIBehavior
 * listener. Results come back through onUIRefresh, which edits mEntity.commentList in place and
 * then sends the adapter matching position notifications, so list and adapter must always change
 * together. Vertical drags shift vView's bottom margin; on release the panel either slides away
 * through dismiss or springs back through show.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.core.feature.comment1.entity.CommentListEntity;
import com.pritenor.video.core.feature.comment1.entity.MoreEntity;
import com.pritenor.video.core.feature.comment1.interfaces.ICommentUIBehavior;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;

public class CommentListView extends UIBase implements View.OnClickListener {
    /**
     * View type codes that createRecyclerBase maps to CommentItemView, SubCommentItemView and
     * SubCommentMoreItemView; any other code yields a null row.
     */
    public static final int LAYOUT_COMMENT_ITEM = 1;
    public static final int LAYOUT_SUB_COMMENT_ITEM = 2;
    public static final int LAYOUT_MORE = 3;

    /**
     * Set by the "action_enable_drag_recycler_view" refresh; while false, touches on the list
     * never start a panel drag.
     */
    private boolean mEnableDragRecyclerView = true;
    /**
     * Time the current drag began, used on release to turn the pulled distance into a speed in
     * pixels per second.
     */
    private long mStartDragTime;
    private RelativeLayout mNoDataLayout;
    private UIRecyclerView mCommentListView;
    private TextView mCommentNumTextView;
    private TextView mSendTextView;
    private CommentListEntity mEntity;
    /**
     * Set in initViewsValue; a release pulled further than this many pixels dismisses the panel.
     */
    private int mDismissDistance;
    /**
     * Raw screen Y where the current drag began; -1 means no drag is in progress, which lets
     * dragRecyclerView take a start point the first time the list reaches its top in the middle of
     * a gesture.
     */
    private float mOriginY = -1;
    /**
     * Raw Y of the previous list touch, compared with the current one to detect downward movement;
     * set to Integer.MAX_VALUE after a release so the first event of the next gesture cannot read
     * as moving down.
     */
    private float mPreY;
    private ICommentUIBehavior mBehaviorListener;

    /**
     * Retry for a failed first load, shown by the "get_comment_list_failed" refresh.
     */
    private View.OnClickListener mRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            runAction("action_get_comment_list", 0, null);
        }
    };

    /**
     * Retry shown at the list foot after loading a further page fails.
     */
    private View.OnClickListener mMoreRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            runAction("action_get_comment_more", 0, null);
        }
    };
    /**
     * Count shown in the header, kept apart from the list size because the list also holds reply
     * and more rows; runAction skips loading while it is 0.
     */
    private int mCommentNum;

    public CommentListView(Context context) {
        super(context);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.comment_list_layout);
        mCommentNumTextView = (TextView) findViewById(R.id.comment_num_text);
        mSendTextView = (TextView) findViewById(R.id.send_comment_text);
        mSendTextView.setVisibility(VISIBLE);
        mSendTextView.setOnClickListener(this);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        // Returns false so the empty layout's click listener still gets the tap after drag has
        // seen the event.
        mNoDataLayout.setOnTouchListener((v, event) -> {
            drag(event);
            return false;
        });
        mCommentListView = (UIRecyclerView) findViewById(R.id.comment_list_view);
        mCommentListView.setListLoadingBarDrawable(getContext().getResources().getDrawable(R.anim.comment_list_loadingbar));
        mCommentListView.setUILoadingBarDrawable(getContext().getResources().getDrawable(R.anim.comment_list_loadingbar));
        mCommentListView.forbiddenDestroyAdapterWhenDetachFromWindow();
        // Pull-to-refresh is off; further pages are fetched only through the last-item-visible
        // callback below.
        mCommentListView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mCommentListView.getUIRecyclerListView().setOnLastItemVisibleListener(() -> {
            // Requests the next page only while an entity is loaded and it reports hasMore.
            if (mBehaviorListener != null && mEntity != null && mEntity.hasMore) {
                mBehaviorListener.getMoreCommentList();
            }
        });
        // The list's touch result is dragRecyclerView's return value, so while the panel is
        // dragged the list itself does not scroll.
        mCommentListView.getRecyclerView().setOnTouchListener((v, event) -> dragRecyclerView(event));
        // The loading view consumes every touch so the panel can still be dragged while content
        // loads.
        mCommentListView.getLoadingView().setOnTouchListener((v, event) -> {
            drag(event);
            return true;
        });
        // Only the recycler factory method is used; getUIView returns null and getViewTypeCount
        // returns 0.
        mCommentListView.setUIFactory(new IUIFactory() {
            @Override
            public UIRecyclerBase getUIRecyclerView(Context context, int itemViewType, ViewGroup parent) {
                return createRecyclerBase(context, itemViewType, parent);
            }

            @Override
            public UIBase getUIView(Context context, int itemViewType, int position, ViewGroup parent) {
                return null;
            }

            @Override
            public int getViewTypeCount() {
                return 0;
            }
        });
        findViewById(R.id.cancel_layout).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.comment_emoji_layout).setOnClickListener(this);
        findViewById(R.id.comment_emoji).setOnClickListener(this);
        RelativeLayout commentNumLayout = (RelativeLayout) findViewById(R.id.comment_num_layout);
        commentNumLayout.setOnClickListener(this);
        // Returns false for the same reason as the empty layout's listener: the header click
        // listener must still fire.
        commentNumLayout.setOnTouchListener((v, event) ->  {
            drag(event);
            return false;
        });
        findViewById(R.id.no_data_layout).setOnClickListener(this);

        // Taps on the panel's own background reach the final branch of onClick and dismiss with
        // type 2.
        setOnClickListener(this);
    }

    @Override
    public void initViewsValue() {
        // Read once here in pixels, as drag compares it with margins in pixels.
        mDismissDistance = (int) getResources().getDimension(R.dimen.dp_150);
    }

    public void setBehaviorListener(ICommentUIBehavior iCommentUIBehavior) {
        mBehaviorListener = iCommentUIBehavior;
    }

    /**
     * Stores the count even before views exist; the text is written only once initFindViews has
     * found the header. Zero shows the generic all-comments label, any other value the plural
     * resource, e.g. 3 picks the quantity string for 3.
     */
    public void setCommentNum(int commentNum) {
        mCommentNum = commentNum;
        if (mCommentNumTextView == null) {
            return;
        }
        if (commentNum == 0) {
            mCommentNumTextView.setText(getResources().getString(R.string.all_comments));
        } else {
            mCommentNumTextView.setText(getContext().getResources().getQuantityString(R.plurals.comment_count, commentNum, commentNum));
        }
    }

    @Override
    public void runAction(String action, int position, Object data) {
        // With no behavior listener set, every action is dropped.
        if (mBehaviorListener == null) {
            return;
        }
        if (TextUtils.equals(action, "action_get_comment_list")) { // 重试获取评论列表
            // Shows the empty layout in place of a loading spinner.
            if (mCommentNum == 0) { // 无评论不执行获取操作
                mNoDataLayout.setVisibility(VISIBLE);
                return;
            }
            mCommentListView.showLoading();
            mBehaviorListener.getCommentList();
        } else if (TextUtils.equals(action, "action_get_comment_more")) { // 重试点击更多评论
            mCommentListView.showListLoadingBar();
            mBehaviorListener.getMoreCommentList();
        } else if (TextUtils.equals(action, "action_get_sub_comment_list")) { // 点击获取更多回复
            mBehaviorListener.getSubCommentList(position, (CommentEntity) data);
        } else if (TextUtils.equals(action, "action_get_sub_more_comment_list")) { // 点击获取回复的评论的更多回复
            mBehaviorListener.getSubMoreCommentList(position, (CommentEntity) data);
        } else if (TextUtils.equals(action, "action_close_sub_comment_list")) { // 点击关闭回复列表
            // Reads the row at position before the listener closes the replies and sets clickType
            // 1 on it if it is a MoreEntity, so mEntity must already be loaded here.
            CommentEntity commentEntity = mEntity.commentList.get(position);
            if (commentEntity instanceof MoreEntity) {
                ((MoreEntity) commentEntity).clickType = 1;
            }
            mBehaviorListener.closeSubCommentList(position, (CommentEntity) data);
        } else if (TextUtils.equals(action, "action_like")) { // 点赞
            CommentEntity entity = (CommentEntity) data;
            mBehaviorListener.like(true, position, entity);
        } else if (TextUtils.equals(action, "action_cancel_like")) { // 取消点赞
            CommentEntity entity = (CommentEntity) data;
            mBehaviorListener.like(false, position, entity);
        } else if (TextUtils.equals(action, "action_click_comment")) { // 评论点击事件
            mBehaviorListener.clickComment((CommentEntity) data);
        } else if (TextUtils.equals(action, "action_long_click_comment")) { // 评论长按事件
            // Needs the row to be laid out; if it is off screen or lacks comment_content the long
            // click is ignored.
            View view = mCommentListView.getRecyclerView().getLayoutManager().findViewByPosition(position);
            if (view == null) {
                return;
            }
            View contentView = view.findViewById(R.id.comment_content);
            if (contentView == null) {
                return;
            }
            // Passes the space above the row and below it inside the list, e.g. a row ending at
            // 500 in an 800 px list gives 300 below.
            mBehaviorListener.longClickComment(contentView, view.getTop(), mCommentListView.getHeight() - view.getBottom(), (CommentEntity) data);
        } else if (TextUtils.equals(action, "action_click_avatar")) { // 点击头像
            // Avatar and name clicks pass the commenter uid and home page only when data is a
            // CommentEntity.
            if (data instanceof CommentEntity) {
                CommentEntity commentEntity = (CommentEntity) data;
                mBehaviorListener.clickAvatar(commentEntity.uid, commentEntity.homePage());
            }
        } else if (TextUtils.equals(action, "action_click_name")){ // 点击名字
            if (data instanceof CommentEntity) {
                CommentEntity commentEntity = (CommentEntity) data;
                mBehaviorListener.clickName(commentEntity.uid, commentEntity.homePage());
            }
        }
    }

    @Override
    public void onUIRefresh(String action, int position, Object data) {
        // Each branch changes mEntity and notifies the adapter for the same rows; unknown actions,
        // like-completed and sub-more-failed change nothing.
        if (TextUtils.equals(action, "ACTION_SET_VALUE")) {
            updateCommentList(action, position, data);
        } else if (TextUtils.equals(action, "action_get_comment_more")) { // 点击更多
            updateMoreCommentList(data);
        } else if (TextUtils.equals(action, "action_set_comment")) { // 设置评论输入框
            mSendTextView.setText((String) data);
        } else if (TextUtils.equals(action, "get_comment_list_failed")) { // 获取评论列表失败
            mCommentListView.showNetWrokRetry(mRetryClickListener);
        } else if (TextUtils.equals(action, "get_more_comment_list_failed")) { // 点击更多，获取失败
            mCommentListView.showListLoadRetryBar(mMoreRetryClickListener);
        } else if (TextUtils.equals(action, "action_get_sub_comment_list")) { // 点击获取更多回复，获取成功
            CommentListEntity data1 = (CommentListEntity) data;
            // The list edit runs only for positions 0..size, while the notify and more-row update
            // below run in either case.
            if (position >= 0 && position <= mEntity.commentList.size()) {
                mEntity.commentList.addAll(position, data1.commentList);
            }
            mCommentListView.getRecyclerView().getAdapter().notifyItemRangeInserted(position, data1.commentList.size());
            // After inserting n replies at position, the row right after them sits at position +
            // n, e.g. 3 replies at 5 put it at 8; if that row is a MoreEntity it gets this page
            // and clickType 2.
            updateMoreButton(position + data1.commentList.size(), data1, 2);
        } else if (TextUtils.equals(action, "action_get_sub_more_comment_list")) { // 点击获取回复的评论的更多回复，获取成功
            CommentListEntity data1 = (CommentListEntity) data;
            // Same insertion as the branch above, for a further page of replies to a reply.
            mEntity.commentList.addAll(position, data1.commentList);
            mCommentListView.getRecyclerView().getAdapter().notifyItemRangeInserted(position, data1.commentList.size());
            updateMoreButton(position + data1.commentList.size(), data1, 2);
        } else if (TextUtils.equals(action, "action_get_sub_more_comment_list_failed")) { // 点击获取回复的评论的更多回复，获取失败
        } else if (TextUtils.equals(action, "action_close_sub_comment_list")) { // 点击关闭回复列表
            closeSubCommentList(data);
        } else if (TextUtils.equals(action, "action_add_uncompleted_comment")) { // 添加未完成的评论
            addComment(data);
        } else if (TextUtils.equals(action, "action_update_uncompleted_comment")) { // 更新未完成的评论
            updateComment(data);
        } else if (TextUtils.equals(action, "action_like")) { // 点赞
            likeComment((boolean) data, position);
        } else if (TextUtils.equals(action, "action_like_completed")) { // 点赞成功

        } else if (TextUtils.equals(action, "action_like_failed")) { // 点赞失败
            likeFailed(data);
        } else if (TextUtils.equals(action, "action_delete_comment")) { // 删除评论
            deleteComment(data);
        } else if (TextUtils.equals(action, "action_reset_view")) { // 重置view
            reset();
        } else if (TextUtils.equals(action, "action_enable_drag_recycler_view")) {
            // data must be a Boolean here, as it is unboxed.
            mEnableDragRecyclerView = (boolean) data;
        }
    }

    /**
     * Changes the like state and count locally at once, e.g. praiseNum 4 becomes 5 on like and 3
     * on unlike, then redraws the row only if it is laid out.
     */
    private void likeComment(boolean isLike, int position) {
        CommentEntity entity = mEntity.commentList.get(position);
        entity.liked = isLike;
        // 点赞数自增或自减
        entity.praiseNum = entity.liked ? entity.praiseNum + 1 : entity.praiseNum - 1;
        View view = mCommentListView.getRecyclerView().getLayoutManager().findViewByPosition(position);
        if (view == null) {
            return;
        }
        // Rows carry their item view object as tag; only comment and reply rows are updated, a
        // more row is left alone.
        if (view.getTag() instanceof CommentItemView) {
            ((CommentItemView) view.getTag()).updateLike(isLike, entity.praiseNum);
        } else if (view.getTag() instanceof SubCommentItemView) {
            ((SubCommentItemView) view.getTag()).updateLike(isLike, entity.praiseNum);
        }
    }

    /**
     * @param data CommentEntity
     */
    private void deleteComment(Object data) {
        // Wrong type, null, an empty or missing list, or no id match all leave the list unchanged;
        // only the first row with the same id is removed.
        if (data == null || !(data instanceof CommentEntity)) {
            return;
        }
        if (mEntity == null || EntityUtils.isEmpty(mEntity.commentList)) {
            return;
        }
        CommentEntity deleteEntity = (CommentEntity) data;
        int count = mEntity.commentList.size();
        int index = -1;
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(deleteEntity.id, mEntity.commentList.get(i).id)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        mEntity.commentList.remove(index);
        mCommentListView.getRecyclerView().getAdapter().notifyItemRemoved(index);
        // When the last row goes, the empty layout is shown and the header falls back to the
        // generic label regardless of mCommentNum.
        mCommentNum--;
        if (mEntity.commentList.size() == 0) {
            mNoDataLayout.setVisibility(VISIBLE);
            mCommentNumTextView.setText(getResources().getString(R.string.all_comments));
        } else {
            mCommentNumTextView.setText(getContext().getResources().getQuantityString(R.plurals.comment_count, mCommentNum, mCommentNum));
        }
    }

    /**
     *
     * @param data new CommentEntity[], 0 is the comment to add, 1 is the comment it is inserted after
     */
    private void addComment(Object data) {
        // data is a two-element array: the new comment, and the comment to insert after or null
        // for the top.
        if (data == null || !(data instanceof CommentEntity[])) {
            return;
        }
        CommentEntity[] commentEntities = (CommentEntity[]) data;
        CommentEntity addedEntity = commentEntities[0];
        boolean isFirst = false;
        // With no list loaded, a count above 0 means comments exist that were not fetched yet, so
        // the new one is not shown and only an empty entity is kept; with count 0 it becomes the
        // first row.
        if (mEntity == null) {
            mEntity = new CommentListEntity();
            mEntity.commentList = new ArrayList<>();
            if (mCommentNum > 0) {
                return;
            }
            isFirst = true;
        }

        if (mEntity.commentList == null) {
            mEntity.commentList = new ArrayList<>();
        }

        // 0代表顶部
        int position = 0;
        // Position stays 0 when there is no anchor or its id is not found; otherwise the comment
        // goes right after the anchor, e.g. anchor at index 2 gives 3.
        CommentEntity lastCommentEntity = commentEntities[1];
        if (lastCommentEntity != null) { // 插入到该评论之后
            int count = mEntity.commentList.size();
            for (int i = 0; i < count; i++) {
                if (TextUtils.equals(mEntity.commentList.get(i).id, lastCommentEntity.id)) {
                    position = i + 1;
                    break;
                }
            }
        }
        mEntity.commentList.add(position, addedEntity);
        // A first row hands the whole list to the recycler since the adapter had no data;
        // otherwise a single insert is notified.
        if (isFirst) {
            mCommentListView.onUIRefresh("ACTION_SET_VALUE", 0, mEntity.commentList);
        } else {
            mCommentListView.getRecyclerView().getAdapter().notifyItemInserted(position);
        }
        // Going from zero comments swaps the empty layout for the list and shows the no-more
        // footer, as nothing is left to fetch.
        if (mCommentNum == 0) {
            mNoDataLayout.setVisibility(GONE);
            mCommentListView.setVisibility(VISIBLE);
            mCommentListView.hideLoadingView();
            mCommentListView.showNoMoreComments();
        }
        if (position == 0) {
            mCommentListView.getRecyclerView().scrollToPosition(0);
        }
        mCommentNum++;
        mCommentNumTextView.setText(getContext().getResources().getQuantityString(R.plurals.comment_count, mCommentNum, mCommentNum));
    }

    /**
     *
     * @param data 添加成功的评论
     */
    private void updateComment(Object data) {
        // Matches the pending row by a positive uniqueFlag, so rows with flag 0 never match;
        // copies the server time and id so later id lookups in deleteComment and likeFailed find
        // it. No adapter notify is sent.
        if (data == null || !(data instanceof CommentEntity) || mEntity == null || EntityUtils.isEmpty(mEntity.commentList)) {
            return;
        }
        CommentEntity addedEntity = (CommentEntity) data;
        int count = mEntity.commentList.size();
        for (int i = 0; i < count; i++) {
            CommentEntity entity = mEntity.commentList.get(i);
            if (entity.uniqueFlag > 0 && entity.uniqueFlag == addedEntity.uniqueFlag) {
                entity.commemtMilis = addedEntity.commemtMilis;
                entity.id = addedEntity.id;
                return;
            }
        }
    }

    /**
     * 点赞失败，恢复为未点赞状态
     */
    private void likeFailed(Object data) {
        // Clears only liked; the praiseNum raised by likeComment is not changed back, and the row
        // is redrawn through notifyItemChanged.
        if (mEntity == null || EntityUtils.isEmpty(mEntity.commentList)) {
            return;
        }
        if (data == null || !(data instanceof CommentEntity)) {
            return;
        }
        CommentEntity likeEntity = (CommentEntity) data;
        int count = mEntity.commentList.size();
        int position = -1;
        for (int i = 0; i < count; i++) {
            CommentEntity entity = mEntity.commentList.get(i);
            if (TextUtils.equals(likeEntity.id, entity.id)) {
                entity.liked = false;
                position = i;
                break;
            }
        }
        if (position != -1) {
            mCommentListView.getRecyclerView().getAdapter().notifyItemChanged(position);
        }
    }

    /**
     *
     * @param data int[]，0为位置，1为数量
     */
    private void closeSubCommentList(Object data) {
        // data is {position, count}; rows are removed from the end backwards so lower indices stay
        // valid, e.g. {4, 3} removes 6, 5, then 4. The row that then sits at position gets
        // clickType 1 if it is a MoreEntity.
        if (!(data instanceof int[])) {
            return;
        }
        int[] close = (int[])data;
        int position = close[0];
        int count = close[1];
        int endPosition = position + count;
        int i = endPosition - 1;
        for (; i >= position; i--) {
            mEntity.commentList.remove(i);
        }
        mCommentListView.getRecyclerView().getAdapter().notifyItemRangeRemoved(position, count);
        CommentEntity commentEntity = mEntity.commentList.get(position);
        if (!(commentEntity instanceof MoreEntity)) {
            return;
        }
        ((MoreEntity) commentEntity).clickType = 1;
    }

    /**
     * 追加更多评论
     */
    private void updateMoreCommentList(Object data) {
        // Appends a page at the end: for 20 rows and 10 new ones the adapter gets an insert of 10
        // at 20. Paging fields are copied from the page and the footer shows loading or no more.
        if (mEntity == null) { // 不存在初始化列表
            return;
        }
        if (!(data instanceof CommentListEntity)) { // 更多评论不存在
            return;
        }
        CommentListEntity data1 = (CommentListEntity) data;
        int startPosition = mEntity.commentList.size();
        mEntity.commentList.addAll(data1.commentList);
        int count = data1.commentList.size();
        mEntity.hasMore = data1.hasMore;
        mEntity.isBanComment = data1.isBanComment;
        mEntity.index = data1.index;
        mEntity.pageCount = data1.pageCount;
        mCommentListView.getRecyclerView().getAdapter().notifyItemRangeInserted(startPosition, count);
        if (data1.hasMore) {
            mCommentListView.showListLoadingBar();
        } else {
            mCommentListView.showNoMoreComments();
        }
    }

    /**
     * 更新评论列表
     */
    private void updateCommentList(String action, int position, Object data) {
        // Any data that is not a CommentListEntity, null included, is shown as no comments.
        // Otherwise mEntity becomes this object itself.
        if (!(data instanceof CommentListEntity)) {
            mNoDataLayout.setVisibility(VISIBLE);
            mCommentListView.setVisibility(View.INVISIBLE);
            return;
        }
        mEntity = (CommentListEntity) data;
        if (EntityUtils.isEmpty(mEntity.commentList)) {
            mNoDataLayout.setVisibility(VISIBLE);
            mCommentListView.setVisibility(View.INVISIBLE);
        } else {
            mNoDataLayout.setVisibility(GONE);
            mCommentListView.setVisibility(VISIBLE);
            // Passes mEntity.commentList itself to the recycler; later methods edit that list and
            // send only adapter notifications.
            mCommentListView.onUIRefresh(action, position, mEntity.commentList);
            mCommentListView.hideLoadingView();
            if (mEntity.hasMore) {
                mCommentListView.showListLoadingBar();
            } else {
                mCommentListView.showNoMoreComments();
            }
        }
    }

    /**
     * Gives the MoreEntity at position the page just loaded and the given clickType; positions
     * outside the list or rows of another type are ignored.
     */
    private void updateMoreButton(int position, CommentListEntity data, int type) {
        if (mEntity == null || EntityUtils.isEmpty(mEntity.commentList)) {
            return;
        }
        if (position >= mEntity.commentList.size() || position < 0) {
            return;
        }
        CommentEntity entity = mEntity.commentList.get(position);
        if (!(entity instanceof MoreEntity)) {
            return;
        }

        MoreEntity moreEntity = (MoreEntity) entity;
        moreEntity.commentListEntity = data;
        moreEntity.clickType = type;
        mCommentListView.getRecyclerView().getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        if (mBehaviorListener == null) {
            return;
        }
        int id = v.getId();
        // Taps inside the panel content are swallowed here so they do not reach the dismissing
        // final branch.
        if (id == R.id.comment_num_layout
                || id == R.id.comment_num_text
                || id == R.id.no_data_layout) {
            // 点击面板内容区域不关闭
        } else if (id == R.id.send_comment_text) {
            mBehaviorListener.clickCommentEdit();
        } else if (id == R.id.comment_emoji_layout
                || id == R.id.comment_emoji) {
            mBehaviorListener.clickEmojiButton();
        } else if (id == R.id.cancel_layout
                || id == R.id.cancel) {
            dismiss(1); // 点击关闭按钮
        } else {
            dismiss(2);
        }
    }

    /**
     * Clears the rows in place before dropping mEntity, so the list the recycler was given is
     * empty when notifyDataSetChanged runs.
     */
    private void reset() {
        if (mEntity != null && EntityUtils.isNotEmpty(mEntity.commentList)) {
            mEntity.commentList.clear();
        }
        mEntity = null;
        mCommentListView.scrollToPosition(0);
        mCommentListView.getRecyclerView().getAdapter().notifyDataSetChanged();
        mCommentListView.hideListLoadingBar();
        mNoDataLayout.setVisibility(GONE);
        mSendTextView.setText("");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach places the panel off screen and slides it in.
        show(false);
    }

    /**
     * Returns true to consume list touches while the panel is dragged. A drag applies only when
     * the first item is fully visible and either the finger moved down since the last event or the
     * panel is already pulled down, seen as a negative bottom margin.
     */
    private boolean dragRecyclerView(MotionEvent event) {
        if (!mEnableDragRecyclerView) {
            // With dragging disabled, true is returned for every event except ACTION_UP.
            return event.getAction() != MotionEvent.ACTION_UP;
        }
        int firstCompletelyVisibleItemPosition = ((LinearLayoutManager)mCommentListView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (firstCompletelyVisibleItemPosition == 0 && (event.getRawY() - mPreY > 0 || ((ViewGroup.MarginLayoutParams) vView.getLayoutParams()).bottomMargin < 0)) { // 开始下拉
            // The list reached its top mid-gesture, so drag never saw ACTION_DOWN; origin and
            // start time are taken here instead.
            if (mOriginY == -1) {
                mOriginY = event.getRawY();
                mStartDragTime = System.currentTimeMillis();
            }
            drag(event);
            mPreY = event.getAction() != MotionEvent.ACTION_UP ? event.getRawY() : Integer.MAX_VALUE;
            return event.getAction() != MotionEvent.ACTION_UP;
        } else { // 未处于顶部或上拉
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release outside the drag case clears the origin so the next gesture starts
                // fresh.
                mOriginY = -1;
            }
            mPreY = event.getAction() != MotionEvent.ACTION_UP ? event.getRawY() : Integer.MAX_VALUE;
            return false;
        }
    }

    /**
     * Moves the panel down by a negative bottom margin equal to how far the finger went below
     * mOriginY; upward movement is clamped to 0, e.g. origin 300 and finger at 420 give margin
     * -120.
     */
    private void drag(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                vView.animate().cancel();
                mOriginY = event.getRawY();
                mStartDragTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                float translationY = mOriginY - y;
                translationY = translationY > 0 ? 0 : translationY;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vView.getLayoutParams();
                layoutParams.bottomMargin = (int) (translationY);
                vView.requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                // dismissY is the pulled distance in pixels and speed is that over the drag time
                // per second, e.g. 120 px in 200 ms gives 600, above 500, so the panel closes
                // though 120 is below mDismissDistance.
                int dismissY = -((ViewGroup.MarginLayoutParams) vView.getLayoutParams()).bottomMargin;
                long duration = System.currentTimeMillis() - mStartDragTime;
                float speed = ((float)dismissY) / duration * 1000;
                if (dismissY > mDismissDistance || speed > 500) { // 速度为500像素每1秒算是直接关闭
                    dismiss(3); // 下拉关闭
                } else {
                    show(true);
                }
                // Clears drag state so the next list touch must find a new start point.
                mOriginY = -1;
                mPreY = Integer.MAX_VALUE;
                break;
        }
    }

    private void show(boolean needAnimate) {
        // Without animation the panel first jumps to the screen bottom with its margin cleared, so
        // it slides up from there.
        if (!needAnimate) {
            vView.setY(DeviceUtils.getInstance().getScreenHeightPixels());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            vView.requestLayout();
        }
        // With a pulled margin of -120 the translation animates to -120, offsetting the margin;
        // the end listener then sets both to 0 with no visible jump.
        vView.animate()
                .setDuration(200)
                .translationY(0 + ((ViewGroup.MarginLayoutParams)vView.getLayoutParams()).bottomMargin)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        vView.setTranslationY(0);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vView.getLayoutParams();
                        layoutParams.bottomMargin = 0;
                        vView.requestLayout();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    public void dismiss(int dismissType) {
        // Slides the panel down by a screen height over 200 ms; only after it ends is the view
        // removed and dismissType reported (1 close button, 2 outside tap, 3 drag). If already
        // detached, nothing is reported.
        vView.animate()
                .setDuration(200)
                .translationY(DeviceUtils.getInstance().getScreenHeightPixels())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewParent parent = getParent();
                        if (parent == null) {
                            return;
                        }
                        ((ViewGroup) parent).removeView(CommentListView.this);
                        if (mDismissListener != null) {
                            mDismissListener.onDismiss(dismissType);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    /**
     * 根据类型创建列表项View
     */
    private UIRecyclerBase createRecyclerBase(Context context, int itemViewType, ViewGroup parent) {
        // Stays null for an unknown type; each known row view gets this panel as its parent action
        // listener.
        UIRecyclerBase entity = null;
        switch (itemViewType) {
            case LAYOUT_COMMENT_ITEM: {
                entity = new CommentItemView(context, parent, getStyle());
                ((CommentItemView)entity).setParentActionListener(this);
                break;
            }
            case LAYOUT_SUB_COMMENT_ITEM: {
                entity = new SubCommentItemView(context, parent, getStyle());
                ((SubCommentItemView)entity).setParentActionListener(this);
                break;
            }
            case LAYOUT_MORE: {
                entity = new SubCommentMoreItemView(context, parent, getStyle());
                ((SubCommentMoreItemView)entity).setParentActionListener(this);
                break;
            }
            default:
                break;
        }
        return entity;
    }

    /**
     * Optional; dismiss checks it for null before reporting.
     */
    private OnDismissListener mDismissListener;

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Called with the dismiss type after the panel has been removed from its parent.
     */
    public interface OnDismissListener {
        void onDismiss(int type);
    }
}
