/*
 * Keeps a list of account-update listeners for any manager subclass; when the subclass calls
 * notifyAccountInfoUpdate, the current account is read once through user() and handed to each
 * listener in the order it was added.
 */
package com.midavia.apps.boss.account;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUserAccountManager implements UserAccountManager {

    List<UserAccountUpdateListener> mUserAccountUpdateListeners;

    public BaseUserAccountManager() {
        mUserAccountUpdateListeners = new ArrayList<>();
    }

    @Override
    public void addOnAccountUpdatedListener(UserAccountUpdateListener listener) {
        // Null is ignored, but duplicates are not filtered, so a listener added twice is called
        // twice per update.
        if (listener != null) {
            mUserAccountUpdateListeners.add(listener);
        }
    }

    @Override
    public void removeOnAccountUpdatedListener(UserAccountUpdateListener listener) {
        if (listener != null) {
            mUserAccountUpdateListeners.remove(listener);
        }
    }

    protected void notifyAccountInfoUpdate() {
        UserAccount user = this.user();
        for (UserAccountUpdateListener l : mUserAccountUpdateListeners) {
            l.onUserAccountUpdated(user);
        }
    }
}
