/*
 * A cover layer for a message list that switches between an empty-messages notice and a login
 * prompt for either comments or likes. initFindViews inflates the layout and caches the four child
 * views that the show methods toggle. A tap on the login text is forwarded to an optional
 * OnEventListener. The show methods assume initFindViews has already run.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIBase;

public class MessageListFragmentCoverView extends UIBase {

    /**
     * The click handler reads mEventListener when the tap happens, so this setter can be called
     * before or after initFindViews.
     */
    public void setEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public MessageListFragmentCoverView(Context context) {
        super(context);
    }

    public MessageListFragmentCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListFragmentCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Single callback for a tap on the login text shown by showLoginView.
     */
    public interface OnEventListener {
        void onLoginClicked();
    }

    private OnEventListener mEventListener;

    private View mLayoutNoMessage;
    private View mLayoutLoginComment;
    private View mLayoutLoginPraise;
    private TextView mTvLogin;

    /**
     * The four views found here are dereferenced by both show methods without null checks, so this
     * must run before either of them.
     */
    @Override
    public void initFindViews() {
        inflateView(R.layout.fragment_messagelist_cover_view);
        mLayoutNoMessage = findViewById(R.id.layout_no_message);
        mLayoutLoginComment = findViewById(R.id.layout_login_comment);
        mLayoutLoginPraise = findViewById(R.id.layout_login_praise);
        mTvLogin = (TextView) findViewById(R.id.tv_login);

        mTvLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set is silently ignored.
                if (null == mEventListener) return;
                mEventListener.onLoginClicked();
            }
        });
    }


    /**
     * Shows only the no-message layout; the login text is hidden too, so no login tap can fire in
     * this state.
     */
    public void showEmptyView() {
        mLayoutNoMessage.setVisibility(View.VISIBLE);
        mLayoutLoginComment.setVisibility(View.GONE);
        mLayoutLoginPraise.setVisibility(View.GONE);
        mTvLogin.setVisibility(View.GONE);
    }


    /**
     * 未登录时显示登录提示
     */
    public void showLoginView(String type) {
        // Constant-first equals makes a null type safe; any value other than "comment" or "like",
        // null included, changes no visibility and leaves the previous state on screen.
        if("comment".equals(type)) {
            mLayoutLoginComment.setVisibility(View.VISIBLE);
            mTvLogin.setVisibility(View.VISIBLE);
            mLayoutNoMessage.setVisibility(View.GONE);
            mLayoutLoginPraise.setVisibility(View.GONE);
        } else if ("like".equals(type)) {
            mLayoutLoginPraise.setVisibility(View.VISIBLE);
            mTvLogin.setVisibility(View.VISIBLE);
            mLayoutNoMessage.setVisibility(View.GONE);
            mLayoutLoginComment.setVisibility(View.GONE);
        }
    }
}
