/*
 * An account exception fixed to type code 101 with a set message.
 */
package com.midavia.apps.boss.account.exception;

public class UserAccountAlreadyLoginException extends UserAccountException {

    public UserAccountAlreadyLoginException() {
        super(ACCOUNT_ERROR_ALREADY_LOGIN, "User account already login");
    }
}
