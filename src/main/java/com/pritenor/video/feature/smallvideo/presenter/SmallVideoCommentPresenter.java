/*
 * Drives the small-video comment panel on top of CommentPresenterBase, supplying user identity
 * from an OAuth entity and reporting comment-panel statistics. The entity lives in one static
 * field shared by all instances. Construction starts a background load from the local database, a
 * successful OAuth login replaces the entity and saves it there, and any account change clears it.
 * A version counter guarded by the class lock makes those later writes win over a slower disk
 * read. Callers must call destroy to undo the listener registration made in the constructor.
 */
package com.pritenor.video.feature.smallvideo.presenter;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritenor.video.common.account.AccountTypeContans;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.core.feature.comment1.presenter.CommentPresenterBase;
import com.pritenor.video.feature.smallvideo.data.OAuthData;
import com.pritenor.video.feature.smallvideo.database.SmallVideoDbManager;
import com.pritenor.video.feature.smallvideo.network.OAuthEntity;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.framework.impl.IAccountAction;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.MiStringUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.lang.ref.WeakReference;

public class SmallVideoCommentPresenter extends CommentPresenterBase {

    /**
     * Entry point of the current input, sent with comment statistics: -1 until set, 1 after the
     * emoji button or the edit box, 2 when the keyboard is shown, 3 after a comment is clicked.
     */
    private int mPosition = -1;

    /**
     * Page level from setPageLevel, passed as the type of send and dismiss reports.
     */
    private int mType;

    /**
     * Set by a send so the text callback that follows skips the dismiss report once.
     */
    private boolean mHasClickSendCommentButton;

    /**
     * Static and volatile so every presenter and getOuid see the latest entity written by any
     * thread.
     */
    private static volatile OAuthEntity mOAuthEntity;

    /**
     * Bumped under the class lock on each successful login and each account change;
     * OauthEntityProvider compares against it to drop stale disk reads.
     */
    private static int sEntityVersion;

    private OnTextChangeListener mOnTextChangeListener;


    /**
     * On success, stores the new entity and bumps the version in one locked step, then saves the
     * entity to the database on an IO thread. A failure leaves the current entity untouched.
     */
    private OAuthData.LoginCallback mLoginCallback = new OAuthData.LoginCallback() {
        @Override
        public void loginCompleted(boolean isSuccess, OAuthEntity oAuthEntity) {
            if (isSuccess) {
                synchronized (SmallVideoCommentPresenter.class) {
                    mOAuthEntity = oAuthEntity;
                    sEntityVersion++;
                }
                AsyncTaskUtils.exeIOTask(new UserInfoRunnable(oAuthEntity));
            }
        }
    };

    /**
     * The disk load runs in the background, so loginCheck can return false until it finishes.
     */
    public SmallVideoCommentPresenter() {
        UserManager.getInstance().registAccountUpdateListener(mAccountUpdateListener);
        AsyncTaskUtils.exeIOTask(new OauthEntityProvider(this));
    }

    /**
     * Writes without bumping the version; the disk loader calls it only after its own version
     * check.
     */
    public void setOAuthEntity(OAuthEntity oAuthEntity) {
        mOAuthEntity = oAuthEntity;
    }


    public void setPageLevel(int pageLevel) {
        mType = pageLevel;
    }

    @Override
    public void getSubMoreCommentList(int commentType, CommentEntity entity) {
        super.getSubMoreCommentList(commentType, entity);
    }

    /**
     * Needs both a signed-in Xiaomi account and an OAuth entity; when the account is signed out
     * the old entity is cleared as well.
     */
    @Override
    protected boolean loginCheck() {
        if (!UserManager.getInstance().isLoginXiaomiAccount()) {
            mOAuthEntity = null;
            return false;
        }

        return mOAuthEntity != null;
    }


    @Override
    protected void login() {
        // With an account present, only the OAuth step runs. Otherwise the account login starts
        // with no callback, so OAuth waits for a later login call.
        if (UserManager.getInstance().isLoginXiaomiAccount()) {
            new OAuthData().login((Activity) mContext, mLoginCallback);
        } else {
            IAccountAction accountAction = new AccountFactory().create(mContext, AccountTypeContans.Type.MI);
            if (accountAction != null) {
                accountAction.login((Activity) mContext, null);
            }
        }
    }

    @Override
    protected String getUserId() {
        // The empty-string concatenation turns the numeric user id into a string, for example 42
        // becomes "42".
        return mOAuthEntity == null ? null : ("" + mOAuthEntity.getUserInfo().getUserId());
    }

    @Override
    protected String getUserName() {
        return mOAuthEntity == null ? null : mOAuthEntity.getUserInfo().getUserName();
    }

    @Override
    protected String getAvatarUrl() {
        return mOAuthEntity == null ? null : mOAuthEntity.getUserInfo().getAvatarUrl();
    }

    @Override
    public void likeFailed(boolean like, CommentEntity commentEntity, int resultCode) {
        // Result code 1 from a like is treated as an expired token and starts login again; other
        // failures are ignored.
        if (isOuidExpireInLike(resultCode)) {
            login();
        }
    }

    @Override
    public void sendCommentFailed(CommentEntity commentEntity, int resultCode) {
        // For sending, code 1000 plays that role.
        if (isOuidExpireInSendComment(resultCode)) {
            login();
        }
    }

    @Override
    public void clickAvatar(final String id, final String homePage) {
        jumpToAuthorPage(id, homePage);
    }


    @Override
    public void clickName(String id, String homePage) {
        jumpToAuthorPage(id, homePage);
    }

    UserManager.AccountUpdateListener mAccountUpdateListener = new UserManager.AccountUpdateListener() {

        @Override
        public void changeListener(Account account) {
            // Any account change drops the OAuth entity, forcing OAuth again before the next
            // authenticated action; VApplication's own account listener clears it on disk.
            synchronized (SmallVideoCommentPresenter.class) {
                mOAuthEntity = null;
                sEntityVersion++;
            }
        }
    };

    @Override
    public void receiveSoftKeyboardInputText(String comment) {
        super.receiveSoftKeyboardInputText(comment);
        if (mOnTextChangeListener != null) {
            mOnTextChangeListener.onTextChange(comment);
        }
        // A send is followed by this text callback. The flag makes it skip the dismiss report
        // once, so a sent comment is not also counted as dismissed.
        if (mHasClickSendCommentButton) {
            mHasClickSendCommentButton = false;
            return;
        }

        AsyncTaskUtils.exeIOTask(new StatisticsRunnable(comment, mType, mPosition, mClickEntity, false));
    }

    @Override
    public boolean clickSendCommentButton(String comment) {
        // The send report is queued whatever the base class returns.
        boolean result = super.clickSendCommentButton(comment);
        AsyncTaskUtils.exeIOTask(new StatisticsRunnable(comment, mType, mPosition, mClickEntity, true));
        mHasClickSendCommentButton = true;
        return result;
    }

    @Override
    public void clickEmojiButton() {
        super.clickEmojiButton();
        mPosition = 1;
    }

    @Override
    public void clickComment(CommentEntity commentEntity) {
        super.clickComment(commentEntity);
        mPosition = 3;
    }

    @Override
    public void clickCommentEdit() {
        super.clickCommentEdit();
        mPosition = 1;
    }

    @Override
    public void showInputKeyboardView() {
        super.showInputKeyboardView();
        mPosition = 2;
    }

    @Override
    public void showEmojiLayout(boolean showLayout) {
        // Does not call super and only reports, and only when the layout is shown: entry type 1
        // for a new comment, 2 when replying to mClickEntity.
        boolean state = showLayout;
        if (state) {
            int entryType = mClickEntity == null ? 1 : 2;
            String replyToUid = mClickEntity == null ? "" : mClickEntity.uid;
            SmallVideoStatics.reportEmojiShow(mPosition, entryType, replyToUid);
        }
    }

    @Override
    public void like(boolean firstLike, int position, CommentEntity commentEntity) {
        // Reports after the base class handles the like; a null entity skips the report. firstLike
        // maps to 1, otherwise 2.
        super.like(firstLike, position, commentEntity);
        if (commentEntity == null) {
            return;
        }

        int entryType = commentEntity.isFirstLevelComment() ? 1 : 2;
        String replyToUid = commentEntity.uid;
        int firstLikeInt = firstLike ? 1 : 2;
        SmallVideoStatics.reportCommentLike(entryType, replyToUid, firstLikeInt);
    }

    /**
     * Undoes the account-listener registration made in the constructor.
     */
    public void destroy() {
        UserManager.getInstance().unregistAccountUpdateListener(mAccountUpdateListener);
    }

    private void jumpToAuthorPage(String user_id, String avatarId) {
        // When not logged in, starts login instead of navigating. If both ids are empty, or the id
        // is the user's own, nothing happens. mOAuthEntity is read right after loginCheck returned
        // true.
        if (!loginCheck()) {
            login();
            return;
        }
        if (TxtUtils.isEmpty(user_id) && TxtUtils.isEmpty(avatarId)) {
            return;
        }

        if (TextUtils.equals(user_id, "" + mOAuthEntity.getUserInfo().getUserId())) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("home_page", avatarId);
        CUtils.getInstance().openLink(mContext, "fv://VideoSmallAuthorPage", null, bundle, "0", 0);
    }

    private OAuthEntity getOauthEntityFromDisk() {
        SmallVideoDbManager smallVideoDbManager = new SmallVideoDbManager();
        return smallVideoDbManager.queryUserInfo();
    }

    /**
     * Returns the OAuth token of the shared entity, or "" when none is loaded.
     */
    public static String getOuid() {
        if (mOAuthEntity == null) {
            return "";
        }
        return mOAuthEntity.getoAuthToken();
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    private boolean isOuidExpireInLike(int errorCode) {
        return errorCode == 1;
    }

    private boolean isOuidExpireInSendComment(int errorCode) {
        return errorCode == 1000;
    }


    /**
     * Clears stored user info before inserting the new entity, replacing the previous user.
     */
    private static class UserInfoRunnable implements Runnable {

        private OAuthEntity mOAuthEntity;

        UserInfoRunnable(OAuthEntity oAuthEntity) {
            mOAuthEntity = oAuthEntity;
        }

        @Override
        public void run() {
            SmallVideoDbManager smallVideoDbManager = new SmallVideoDbManager();
            smallVideoDbManager.clearUserInfo();
            smallVideoDbManager.insertUserInfo(mOAuthEntity);
        }
    }

    private static class OauthEntityProvider implements Runnable {

        /**
         * Weak, so a queued load does not keep a discarded presenter alive; if the presenter is
         * gone, the load is skipped.
         */
        WeakReference<SmallVideoCommentPresenter> mWeak;

        int mVersion;

        OauthEntityProvider(SmallVideoCommentPresenter presenter) {
            mWeak = new WeakReference<>(presenter);
            // Captures the version at creation. For example, 4 is captured and a login during the
            // disk read bumps it to 5, so the read value is discarded and the login's entity
            // stays.
            synchronized (SmallVideoCommentPresenter.class) {
                mVersion = sEntityVersion;
            }
        }

        @Override
        public void run() {
            SmallVideoCommentPresenter presenter = mWeak.get();
            if (presenter != null) {
                OAuthEntity entity = presenter.getOauthEntityFromDisk();
                synchronized (SmallVideoCommentPresenter.class) {
                    if (mVersion == sEntityVersion) {
                        presenter.setOAuthEntity(entity);
                    }
                }
            }
        }
    }

    /**
     * Copies the values when queued, so later changes to mPosition or mClickEntity do not alter a
     * pending report.
     */
    static class StatisticsRunnable implements Runnable {

        int type;
        int position;
        CommentEntity clickEntity;
        String text;
        boolean send;

        StatisticsRunnable(String text, int type, int position, CommentEntity clickEntity, boolean send) {
            this.type = type;
            this.position = position;
            this.clickEntity = clickEntity;
            this.text = text;
            this.send = send;
        }

        @Override
        public void run() {
            int entryType = clickEntity == null ? 1 : 2;
            String replyToUid = clickEntity == null ? "" : clickEntity.uid;

            // 0: empty, 1: text only, 2: emoji only, 3: mixed
            int contentType = 0;
            // Scans each char and stops once both kinds are seen: "hi" gives 1, only emoji gives
            // 2, "hi" plus an emoji gives 3, and null or empty text stays 0.
            if (!TextUtils.isEmpty(text)) {
                boolean hasEmoji = false;
                boolean hasOther = false;
                for (int i = 0; i < text.length(); i++) {
                    if (MiStringUtils.isEmojiCharacter(text.charAt(i))) {
                        hasEmoji = true;
                    } else {
                        hasOther = true;
                    }
                    if (hasEmoji && hasOther) {
                        break;
                    }
                }
                if (!hasEmoji && hasOther) {
                    contentType = 1;
                } else if (hasEmoji && !hasOther) {
                    contentType = 2;
                } else {
                    contentType = 3;
                }
            }

            // send selects the send report; otherwise the input view was closed without sending.
            if (send) {
                SmallVideoStatics.reportCommentSend(type, position, entryType, replyToUid, contentType);
            } else {
                SmallVideoStatics.reportCommentSendViewDismiss(type, position, entryType, replyToUid, contentType);
            }
        }
    }

    public interface OnTextChangeListener {
        public void onTextChange(String text);
    }
}
