/*
 * Shows the replies under one comment in a pull-to-refresh list that loads further pages as the
 * user scrolls, and hosts an editor overlay for writing a reply. setData stores the parent comment
 * and the activity used for login, then fetchData requests page 1 through the Presenter.
 * setCommentList receives each page's result and either replaces or appends the adapter data. The
 * page counter mPn is shared by fetchData, loadMore, the retry listener and the failure path,
 * which rolls it back. Replying needs a logged-in account, and the header switches between an
 * activity back button and a dialog close bar via setTitleType.
 */
package com.pritenor.video.core.feature.comment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.account.LoginDialogUtils;
import com.pritenor.video.core.feature.comment.adapter.CommentAdapter;
import com.pritenor.video.core.feature.comment.adapter.CommentVH;
import com.pritenor.video.core.feature.comment.adapter.OnRvLoadMoreListener;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.comment.entity.CommentList;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.util.HashMap;

public class UICommentDetail extends UIBase implements Constract.CommentListView {

    private TextView vBack;
    private UICommentEditor vCommentEditor;

    private SwipeRefreshLayout vRefresh;
    private UIRecyclerView vSubCommentList;
    private TextView vEditComment;

    private Presenter mPresenter;
    private CommentAdapter mAdapter;

    /**
     * Parent comment whose replies are listed. fetchData skips work while it is null, but the
     * refresh listener, loadMore and showCommentEditor read its vid and id directly, so setData
     * must run before them.
     */
    private Comment mComment;//当前评论的评论
    /**
     * Reply being answered in the editor; null means the new reply targets mComment itself. Item
     * clicks set it, while the edit bar and a successful login clear it.
     */
    private Comment mCurrentFocusSubComment;//当前聚焦的评论
    /**
     * Copied from the latest successful page result and left unchanged on failure; onLoadMore
     * requests nothing while it is false.
     */
    private boolean mHasMore;//是否有更多
    /**
     * One-based number of the last page requested: fetchData resets it to 1, loadMore increments
     * it, a failed load-more decrements it, and mOnClickListener reads it to choose between
     * retrying a page and reloading.
     */
    private int mPn;//页数

    private LinearLayoutManager mLayoutManager;

    /**
     * 登录
     */
    private UserManager.LoginResultListener mLoginListenerForAddComment = new UserManager.LoginResultListener() {
        @Override
        public void onSuccess() {
            ToastUtils.getInstance().showToast(R.string.toast_login_success);
            vEditComment.setText(R.string.comment_write_comment);
            vEditComment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurrentFocusSubComment = null;
                    showCommentEditor();
                }
            }, 1000);
        }

        @Override
        public void onFail() {
        }
    };

    @Override
    public void initFindViews() {
        // The layout is inflated before any lookup, and refreshTitleView runs last because it
        // needs vBack and vTitleContentDialog.
        inflateView(R.layout.ui_comment_detail);
        vBack = findViewById(R.id.v_back);
        vTitleContentDialog = findViewById(R.id.layout_title_content_dialog);
        mViewDialogTitleClose = findViewById(R.id.v_dialog_title_close);

        vRefresh = findViewById(R.id.v_refresh);
        vSubCommentList = findViewById(R.id.v_sub_comment_list);
        vEditComment = findViewById(R.id.v_edit_comment);
        refreshTitleView();
    }

    /**
     * Activity type shows the back button and hides the dialog header, dialog type does the
     * reverse, and any other value leaves both as they are.
     */
    private void refreshTitleView() {
        switch (mCurrentTitleType) {
            case TITLE_TYPE_ACTIVITY:
                vBack.setVisibility(View.VISIBLE);
                vTitleContentDialog.setVisibility(View.GONE);
                break;

            case TITLE_TYPE_DIALOG:
                vBack.setVisibility(GONE);
                vTitleContentDialog.setVisibility(View.VISIBLE);
                break;

                default:
                    break;
        }
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(getContext(), true);
        mPresenter = new Presenter(this);
        mLayoutManager = new LinearLayoutManager(getContext());
        mAdapter = new CommentAdapter(getContext(), true);
        mAdapter.setOnEventListener(new CommentAdapter.OnEventListener() {
            @Override
            public void onItemClick(Comment comment, CommentVH vh) {
                // Focus is recorded before the login check, but the post-login path clears it
                // again. Only an already logged-in user opens a reply aimed at this item.
                mCurrentFocusSubComment = comment;
                if(!UserManager.getInstance().isLoginXiaomiAccount()) {
                    if(AppMagicConfig.isForMiUi) {
                        UserManager.getInstance().requestSystemLoginWithCallback(mActivity, mLoginListenerForAddComment);
                    } else {
                        LoginDialogUtils.showLoginDialog(mActivity, new AccountFactory.IAccountResultCallback() {
                            @Override
                            public void onLoginSuccess(int resultCode, UserInfo userInfo) {
                                mLoginListenerForAddComment.onSuccess();
                            }

                            @Override
                            public void onFailed(int resultCode, int errCode, String errMsg) {
                                mLoginListenerForAddComment.onFail();
                            }
                        });
                    }
                } else {
                    showCommentEditor();
                }
            }

            @Override
            public void onPraiseClick(Comment comment, CommentVH vh) {
                if(!UserManager.getInstance().isLoginXiaomiAccount()) {
                    // Here login uses the view's own context cast to Activity, not mActivity, and
                    // passes no callback, so the praise is not retried after login.
                    UserManager.getInstance().requestSystemLogin((Activity) getContext(), null);
                } else {
                    // Sends the negated current state: a comment with isPraised true becomes
                    // praise(false, comment).
                    mPresenter.praise(!comment.isPraised, comment);
                }
            }

            @Override
            public void onSubCommentBlockClick(Comment comment, CommentVH vh) {

            }

            @Override
            public void onItemLongClick(Comment comment, CommentVH vh) {

            }
        });
        vSubCommentList.getRecyclerView().setLayoutManager(mLayoutManager);
        vSubCommentList.getRecyclerView().setAdapter(mAdapter);
        vRefresh.setColorSchemeResources(R.color.c_blue);
        vRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh is tracked and then reloads from page 1 through fetchData, which
                // replaces the list.
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("eid", mComment.vid);
                extras.put("cid", mComment.id);
                TrackerUtils.trackMiDev("v2_comment",
                        "refresh_sub_comment_list", extras);
                fetchData();
            }
        });
    }

    @Override
    public void initViewsEvent() {
        vBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });

        // Both header buttons finish the host activity by default; setOnBackClickListener can
        // replace these handlers.
        mViewDialogTitleClose.setOnClickListener((v) -> ((Activity) getContext()).finish() );

        vSubCommentList.getRecyclerView().addOnScrollListener(new OnRvLoadMoreListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                // Scrolling near the end loads another page only while the last result reported
                // more.
                if(mHasMore) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Top of the first attached row; an empty list counts as 0. If the list is
                // scrolled 30 px into its first row, top is -30, refresh is disabled, and a
                // downward drag scrolls the list instead of refreshing.
                int top = recyclerView == null || recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                vRefresh.setEnabled(top >= 0);
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        vEditComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit bar always writes a reply to the parent comment, so any reply focus
                // left from an item click is dropped first.
                mCurrentFocusSubComment = null;
                if(!UserManager.getInstance().isLoginXiaomiAccount()) {
                    //帐号未登录
                    if(AppMagicConfig.isForMiUi) {
                        UserManager.getInstance().requestSystemLoginWithCallback(mActivity, mLoginListenerForAddComment);
                    } else {
                        LoginDialogUtils.showLoginDialog(mActivity, new AccountFactory.IAccountResultCallback() {
                            @Override
                            public void onLoginSuccess(int resultCode, UserInfo userInfo) {
                                mLoginListenerForAddComment.onSuccess();
                            }

                            @Override
                            public void onFailed(int resultCode, int errCode, String errMsg) {
                                mLoginListenerForAddComment.onFail();
                            }
                        });
                    }
                } else {
                    showCommentEditor();
                }
            }
        });
    }

    /**
     * Replaces the close handlers set in initViewsEvent on both header views. The null checks
     * allow calls before the views are found.
     */
    public void setOnBackClickListener(OnClickListener onClickListener) {
        if(vBack != null) {
            vBack.setOnClickListener(onClickListener);
        }

        if (mViewDialogTitleClose != null) {
            mViewDialogTitleClose.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置数据
     * @param comment 评论实体
     * @param activity 需要传入activity用来做登录操作
     */
    public void setData(Comment comment, Activity activity) {
        // mActivity is what both login flows receive, so it must be set here before any reply or
        // edit-bar click.
        mComment = comment;
        mActivity = activity;
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("eid", mComment.vid);
        extras.put("cid", mComment.id);
        TrackerUtils.trackMiDev("v2_comment", "show_sub_comment_list", extras);
        //未登录的时候文案显示登录加载中
        if(!UserManager.getInstance().isLoginXiaomiAccount()) {
            // A logged-out user sees the loading text until the login listener swaps in the normal
            // prompt.
            vEditComment.setText(R.string.comment_to_loading);
        } else {
            vEditComment.setText(R.string.comment_write_comment);
        }

        fetchData();

        // An editor left attached from an earlier comment is detached but kept, so
        // showCommentEditor can re-add and retarget it.
        if(vCommentEditor != null) {
            ViewGroup parent = (ViewGroup) vCommentEditor.getParent();
            if(parent != null) {
                parent.removeView(vCommentEditor);
            }
        }
    }

    public void fetchData() {
        if(mComment == null) {
            return;
        }
        // A fresh load always restarts at page 1, and setCommentList then replaces the whole list.
        mPn = 1;
        mPresenter.getSubCommentList(mComment.vid, mComment.id, mPn);
    }

    private void loadMore() {
        // The page advances before the request. A failed request rolls it back: on page 2,
        // loading page 3 fails, mPn returns to 2, and retry asks for page 3 again.
        mPn ++;
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("eid", mComment.vid);
        extras.put("cid", mComment.id);
        extras.put("pn", String.valueOf(mPn));
        TrackerUtils.trackMiDev("v2_comment",
                "load_more_sub_comment", extras);
        mPresenter.getSubCommentList(mComment.vid, mComment.id, mPn);
    }

    @Override
    public void setCommentList(CommentList.Data data, boolean isLoadMore, boolean hasMore) {
        // Null data means the fetch failed. Only offline failures show a retry bar; any other
        // failure returns silently. The loading view and the refresh spinner are stopped before
        // returning.
        if(data == null) {
            //拉取失败
            vSubCommentList.hideLoadingView();
            vRefresh.setRefreshing(false);
            if(!NetworkUtils.isNetworkConnected(getContext())) {
                //网络原因
                if(isLoadMore) {
                    // Undoes loadMore's increment so the retry bar requests the same page again.
                    mPn --;
                    vSubCommentList.showListLoadRetryBar(mOnClickListener);
                } else {
                    // A failed first page offline shows the full-screen retry; mPn is still 1, so
                    // the retry calls fetchData.
                    vSubCommentList.showNetWrokRetry(mOnClickListener);
                }
            } else if(isLoadMore) {
                // Online load-more failures roll back without a retry bar; mHasMore is unchanged,
                // so the next scroll to the end requests the same page.
                mPn --;
            }
            return;
        }

        vSubCommentList.hideLoadingView();
        // Each successful page overwrites the flag, so the last page's answer stops further
        // loading.
        mHasMore = hasMore;

        vRefresh.setRefreshing(false);
        if (isLoadMore) {
            mAdapter.addData(data.commentList);
        } else {
            // On a fresh load the parent's reply count comes from the server total, the adapter
            // gets both the list and the parent, and the list returns to the top.
            mComment.subNum = data.allCommentNum;
            mAdapter.setData(data.commentList, mComment);
            vSubCommentList.scrollToPosition(0);
        }
    }

    /**
     * data变化后的刷新adapter操作
     */
    @Override
    public void notifyDataSetChanged() {
        // Redraws every row of the adapter, not just the rows that changed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 显示当前的评论对象
     */
    private void showCommentEditor() {
        // The editor is built once. Its layout params fill the parent, or in dialog mode sit at
        // the bottom with the dp_200 height. Those params are fixed at creation, so a later
        // setTitleType does not resize an existing editor.
        DataUtils.getInstance().setInputShow(true);
        Comment current = mCurrentFocusSubComment;
        if(vCommentEditor == null) {
            vCommentEditor = new UICommentEditor(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if(mCurrentTitleType == TITLE_TYPE_DIALOG) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.height = this.getResources().getDimensionPixelOffset(R.dimen.dp_200);
            }
            vCommentEditor.setLayoutParams(params);
        }
        // Re-attaches an editor that removeSelf or setData detached earlier.
        if (vCommentEditor.getParent() == null) {
            this.addView(vCommentEditor);
        }
        if (current == null) {
            vCommentEditor.setTarget(mComment);//设置新评论
        } else {
            // The editor posts a reply with its target's vid, so the focused reply is given the
            // parent's vid first.
            current.vid = mComment.vid;
            vCommentEditor.setTarget(current);
        }
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("eid", mComment.vid);
        // The tracked cid is an empty string when the reply targets the parent.
        extras.put("cid", current == null ? "" : current.id);
        TrackerUtils.trackMiDev("v2_comment",
                "click_edit_sub_comment", extras);

        // Re-registered on every open. A non-null posted reply goes to the top of the list, which
        // scrolls there so it is visible.
        vCommentEditor.setOnCommentSuccessListener(new UICommentEditor.OnCommentSuccessListener() {
            @Override
            public void onCommentSuccess(Comment data) {
                if(data != null) {
                    ToastUtils.getInstance().showToast(R.string.t_comment_success);
                    mAdapter.addTop(data);
                    vSubCommentList.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Releases the presenter and drops the editor reference, so a later showCommentEditor would
     * build a new editor.
     */
    public void onDestroy() {
        if(mPresenter != null) {
            mPresenter.clean();
        }

        if(vCommentEditor != null) {
            vCommentEditor = null;
        }
    }

    public UICommentDetail(Context context) {
        super(context);
    }

    public UICommentDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UICommentDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A value above 1 means a load-more failed and was rolled back, so the next page is retried.
     * If page 3 failed, mPn is 2 and loadMore asks for 3. If page 2 failed, mPn is 1, so fetchData
     * reloads page 1 and replaces the list.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mPn > 1) {
                loadMore();
            } else {
                fetchData();
            }
        }
    };

    private View vTitleContentDialog;
    private View mViewDialogTitleClose;
    private Activity mActivity;

    public static final int TITLE_TYPE_ACTIVITY = 0;
    public static final int TITLE_TYPE_DIALOG = 1;

    /**
     * Defaults to the activity header; setTitleType reapplies visibility immediately, so it needs
     * the views already found.
     */
    private int mCurrentTitleType = TITLE_TYPE_ACTIVITY;

    public void setTitleType(int titleType) {
        mCurrentTitleType = titleType;
        refreshTitleView();
    }
}
