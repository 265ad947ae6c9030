/*
 * Completion callback for login and logout, reporting success or a typed account exception.
 */
package com.midavia.apps.boss.account;

import com.midavia.apps.boss.account.exception.UserAccountException;

public interface UserAccountCallback {

    void onSuccess();

    void onFailure(UserAccountException e);
}
