/*
 * Login prompt bar for play history that inflates a layout with a login button. A tap on that
 * button starts the account login flow from the hosting activity. Both login outcomes go to empty
 * callbacks, so the bar changes nothing itself after a login succeeds or fails.
 */
package com.pritenor.video.feature.mine.history.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.utils.LoginUtils;
import com.pritenor.video.framework.ui.UIBase;

public class UIHistoryPlayLoginBar extends UIBase {
    private TextView mLoginTv;

    public UIHistoryPlayLoginBar(Context context) {
        super(context);
    }

    public UIHistoryPlayLoginBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIHistoryPlayLoginBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_history_login);
        mLoginTv = (TextView) findViewById(R.id.login_btn);
    }

    @Override
    public void initViewsEvent() {

        mLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext must return an Activity here, or the cast throws ClassCastException,
                // so the bar must be inflated with an activity context.
                LoginUtils.loginAccount((Activity) getContext(), new UserManager.LoginResultListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        });
    }
}
