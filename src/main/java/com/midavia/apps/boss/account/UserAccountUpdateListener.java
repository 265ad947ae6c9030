/*
 * Receives the current user account each time a manager reports an account change.
 */
package com.midavia.apps.boss.account;

public interface UserAccountUpdateListener {

    void onUserAccountUpdated(UserAccount account);
}
