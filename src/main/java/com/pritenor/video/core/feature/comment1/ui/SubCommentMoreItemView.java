/*
 * Draws the expand/collapse footer under a list of replies and turns its taps into load or close
 * actions for the parent. Binding a MoreEntity picks the state from clickType: 1 shows an open
 * button with the reply count, and 2 shows a close button plus an open-more button while more
 * replies remain. A tap on open hides the buttons and shows the progress bar until the next bind
 * resets them. A tap on close sends the close action and returns to the counted open button at
 * once. The listener is held weakly, so taps are ignored once it has been collected.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment1.entity.MoreEntity;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import java.lang.ref.WeakReference;

/**
 * 二级评论中打开更多的item
 */
public class SubCommentMoreItemView extends UIRecyclerBase implements View.OnClickListener {
    /**
     * 点击使用和加载布局的layer
     */
    private LinearLayout mButtonLayout;
    /**
     * ProgressBar
     */
    private ProgressBar mProgressBar;
    /**
     * 点击展开的View
     */
    private LinearLayout mOpenLayout;
    /**
     * 点击展开的文案
     */
    private TextView mOpenText;
    /**
     * 关闭的View
     */
    private LinearLayout mCloseLayout;
    /**
     * 上级使用的监听器
     */
    private WeakReference<IActionListener> mListener;
    /**
     * 传入的数据
     */
    private MoreEntity mEntity;

    public SubCommentMoreItemView(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.sub_comment_more_item_layout, viewType);
    }

    @Override
    public void initFindViews() {
        mButtonLayout = (LinearLayout) findViewById(R.id.button_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.v_progress);
        mOpenLayout = (LinearLayout) findViewById(R.id.open_layout);
        mOpenText = (TextView) findViewById(R.id.open_text);
        mCloseLayout = (LinearLayout) findViewById(R.id.close_layout);
        // The icons and texts inside the open and close groups get the listener too, so onClick
        // accepts all three ids of each group.
        mOpenLayout.setOnClickListener(this);
        mOpenText.setOnClickListener(this);
        mCloseLayout.setOnClickListener(this);
        findViewById(R.id.open_img).setOnClickListener(this);
        findViewById(R.id.close_img).setOnClickListener(this);
        findViewById(R.id.close_text).setOnClickListener(this);
        mCloseLayout.setOnClickListener(this);
        mOpenLayout.setOnClickListener(this);
        // 默认关闭按钮不显示
        mCloseLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        // Each bind first restores the buttons and hides the progress bar, ending any loading
        // state started in onClick. A clickType other than 1 or 2, or type 1 without a parent
        // comment, leaves the open and close groups as they were.
        if (TextUtils.equals(action, "ACTION_SET_VALUE") && object != null && object instanceof MoreEntity) {
            mButtonLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mEntity = (MoreEntity) object;
            if (mEntity.clickType == 1 && mEntity.parentCommentEntity != null) {
                mCloseLayout.setVisibility(View.GONE);
                mOpenLayout.setVisibility(View.VISIBLE);
                // subNum serves both as the plural selector and as the formatted count.
                mOpenText.setText(mContext.getResources().getQuantityString(R.plurals.open_comments, mEntity.parentCommentEntity.subNum, mEntity.parentCommentEntity.subNum));
            } else if (mEntity.clickType == 2) {
                // 判断是否有更多数据
                if (mEntity.commentListEntity != null && !mEntity.commentListEntity.hasMore) {
                    // INVISIBLE keeps the open group's space in the layout, while only the close
                    // button can be used.
                    mOpenLayout.setVisibility(View.INVISIBLE);
                    mCloseLayout.setVisibility(View.VISIBLE);
                } else {
                    // When hasMore is true or the list entity is missing, both open-more and close
                    // are offered.
                    mOpenLayout.setVisibility(View.VISIBLE);
                    mOpenText.setText(mContext.getResources().getString(R.string.open_more_comments));
                    mCloseLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        IActionListener listener = getParentActionListener();
        // Taps before a bind or after the listener has been collected are ignored.
        if (listener == null || mEntity == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.open_layout || id == R.id.open_text || id == R.id.open_img) {
            // Type 1 asks for the first list of replies, and any other type asks for more; both
            // pass the parent comment.
            if (mEntity.clickType == 1) {
                listener.runAction("action_get_sub_comment_list", getAdapterPosition(), mEntity.parentCommentEntity);
            } else {
                listener.runAction("action_get_sub_more_comment_list", getAdapterPosition(), mEntity.parentCommentEntity);
            }
            // The buttons stay hidden and the progress bar stays shown until the parent rebinds
            // this item, which resets them in onUIRefresh.
            mButtonLayout.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.close_layout || id == R.id.close_text || id == R.id.close_img) {
            // Closing updates this item right away instead of waiting for a rebind; it reads
            // parentCommentEntity.subNum, so the entity needs a parent comment here.
            listener.runAction("action_close_sub_comment_list", getAdapterPosition(), mEntity.parentCommentEntity);
            mCloseLayout.setVisibility(View.INVISIBLE);
            mOpenLayout.setVisibility(View.VISIBLE);
            mOpenText.setText(mContext.getResources().getQuantityString(R.plurals.open_comments, mEntity.parentCommentEntity.subNum, mEntity.parentCommentEntity.subNum));
        }
    }

    public void setParentActionListener(IActionListener listener) {
        // Wrapped in a WeakReference so this item does not keep the listener alive.
        mListener = new WeakReference<>(listener);
    }

    private IActionListener getParentActionListener() {
        if (mListener == null) {
            return null;
        } else {
            return mListener.get();
        }
    }
}
