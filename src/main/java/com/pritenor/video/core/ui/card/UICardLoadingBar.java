/*
 * Footer row for paged lists that shows one state at a time: a spinner, a retry prompt, a
 * no-more-data text, or a no-more-comments block. The state comes either from a FeedRowEntity's
 * show type through onUIRefresh, or from direct calls to the show methods. One TextView serves
 * both as the retry button and as the no-more text, so each state sets its visibility, text and
 * listener again.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UICardLoadingBar extends UIRecyclerBase {
    /**
     * 隐藏
     */
    public static final int SHOWTYPE_HIDE = 0;



    /**
     * 显示进度条
     */
    public static final int SHOWTYPE_PROGRESS = 1;
    /**
     * 显示"重新加载"
     */
    public static final int SHOWTYPE_RELOAD_MORE = 2;
    /**
     * 显示没有更多数据的文字
     */
    public static final int SHOWTYPE_NO_MORE_TEXT = 3;


    /**
     * 没有更多评论
     */
    public static final int SHOWTYPE_NO_MORE_COMMENTS = 4;

    /**
     * Doubles as the retry button and the no-more-data label. Its text color is set only by
     * showNoMoreText and setNoMoreTextColor, and it stays set for later states.
     */
    private ProgressBar vProgress;
    private TextView vRetry;
    private RelativeLayout mNoMoreCommentLayout;

    public UICardLoadingBar(Context mContext, ViewGroup vGroup, int resourceId) {
        super(mContext, vGroup, R.layout.ui_card_loadingbar, resourceId);
    }

    @Override
    public void initFindViews() {
        vProgress = (ProgressBar) findViewById(R.id.v_progress);
        vRetry = (TextView) findViewById(R.id.v_retry);
        mNoMoreCommentLayout = (RelativeLayout) findViewById(R.id.no_more_comments_layout);
    }

    @Override
    public void onUIRefresh(String action, int resourceId, Object value) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (value instanceof FeedRowEntity) {
                FeedRowEntity section = (FeedRowEntity) value;
                // Only this branch hides the no-more-comments block. The other branches leave it
                // as it was.
                if (SHOWTYPE_PROGRESS == section.getShowType()) {
                    mNoMoreCommentLayout.setVisibility(View.GONE);
                    vProgress.setVisibility(View.VISIBLE);
                    vRetry.setVisibility(View.GONE);
                    vRetry.setOnClickListener(null);
                } else if (SHOWTYPE_RELOAD_MORE == section.getShowType()) {
                    vProgress.setVisibility(View.GONE);
                    vRetry.setVisibility(View.VISIBLE);
                    vRetry.setText(mContext.getResources().getString(R.string.v_click_to_reload_more));
                    vRetry.setOnClickListener(mUIClickListener);
                } else {
                    vProgress.setVisibility(View.GONE);
                    vRetry.setVisibility(View.GONE);
                    vRetry.setOnClickListener(null);
                }
            }
        }
    }

    public void showProgress() {
        mNoMoreCommentLayout.setVisibility(View.GONE);
        vProgress.setVisibility(View.VISIBLE);
        vRetry.setVisibility(View.GONE);
        vRetry.setOnClickListener(null);
    }

    /**
     * Same as the reload branch of onUIRefresh, except that it also hides the comments block and
     * uses the caller's listener.
     */
    public void showRetry(View.OnClickListener listener) {
        mNoMoreCommentLayout.setVisibility(View.GONE);
        vProgress.setVisibility(View.GONE);
        vRetry.setVisibility(View.VISIBLE);
        vRetry.setText(mContext.getResources().getString(R.string.v_click_to_reload_more));
        vRetry.setOnClickListener(listener);
    }


    /**
     * The label is shown without a click listener, so tapping it does nothing.
     */
    public void showNoMoreText(int textColor) {
        mNoMoreCommentLayout.setVisibility(View.GONE);
        vProgress.setVisibility(View.GONE);
        vRetry.setVisibility(View.VISIBLE);
        vRetry.setText(mContext.getResources().getString(R.string.no_more_data));
        vRetry.setTextColor(textColor);
        vRetry.setOnClickListener(null);
    }

    /**
     * Changes only the color; visibility and text stay as they are.
     */
    public void setNoMoreTextColor(int textColor) {
        vRetry.setTextColor(textColor);
    }

    /**
     * The row's height is switched to WRAP_CONTENT so it grows to fit the block and its margins.
     * The margin casts require the block's parent to be a RelativeLayout.
     */
    public void showNoMoreComments() {
        vRetry.setVisibility(View.GONE);
        vProgress.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = vView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mNoMoreCommentLayout.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) mNoMoreCommentLayout.getLayoutParams()).topMargin = (int) mContext.getResources().getDimension(R.dimen.dp_32);
        ((RelativeLayout.LayoutParams) mNoMoreCommentLayout.getLayoutParams()).bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp_45);
        // Setting the row's params again makes the height and margin changes take effect in
        // layout.
        vView.setLayoutParams(params);
    }

    /**
     * An Animatable drawable is started here; other drawables are only set.
     */
    public void setProgressDrawable(Drawable drawable) {
        vProgress.setIndeterminateDrawable(drawable);
        if (drawable instanceof Animatable) {
            ((Animatable)drawable).start();
        }
    }
}
