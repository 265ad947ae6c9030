/*
 * Forwards login results from both interfaces to the detail activity. Either success notifies it,
 * then after 100 ms opens the comment editor; failures are ignored.
 */
package com.pritenor.video.feature.detail;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.core.feature.account.AccountFactory;

/** The login dialog's answer, or the system account's (MIUI builds). */
class LoginCallback implements AccountFactory.IAccountResultCallback, UserManager.LoginResultListener {
    final NewShortVideoDetailActivity activity;

    LoginCallback(NewShortVideoDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginSuccess(int loginMode, final UserInfo userInfo) {
        activity.notifyLoginSuccess();
        activity.mTvAddComment.postDelayed(() -> activity.showCommentEditor(), 100);
    }

    @Override
    public void onFailed(int loginMode, int errorCode, String msg) {
    }

    @Override
    public void onSuccess() {
        // The account callback has no mode or user, so it reuses the success path with 0 and null.
        onLoginSuccess(0, null);
    }

    @Override
    public void onFail() {
    }
}
