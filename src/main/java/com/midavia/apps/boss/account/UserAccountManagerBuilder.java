/*
 * Collects account-manager settings through chainable setters, each returning the same builder,
 * and exposes them through getters. build hands the builder itself to a new
 * PassportUserAccountManager, which therefore sees whatever values were set before build was
 * called.
 */
package com.midavia.apps.boss.account;

import android.content.Context;
import android.support.annotation.IntDef;

import com.midavia.apps.boss.account.oauth.AccountService;
import com.midavia.apps.boss.account.passport.PassportUserAccountManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserAccountManagerBuilder {

    public static final int USER_ACCOUNT_MANAGER_TYPE_OAUTH = 0;
    public static final int USER_ACCOUNT_MANAGER_TYPE_SSO   = 1;

    /**
     * Source retention means this marker serves only compile-time lint checks of the two type
     * constants and leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            USER_ACCOUNT_MANAGER_TYPE_OAUTH,
            USER_ACCOUNT_MANAGER_TYPE_SSO
    })
    public @interface UserAccountManagerType {}

    private int           mType;

    private Context          mAppContext;
    private AccountService   mAccountService;
    /**
     * Stays 0 when setAppId is never called, just as the reference fields stay null until set.
     */
    private long           mAppId;
    private String         mApiBaseUrl;
    private String         mRedirectUrl;

    public UserAccountManagerBuilder setType(int type) {
        this.mType = type;
        return this;
    }

    public UserAccountManagerBuilder setAppContext(Context appContext) {
        this.mAppContext = appContext;
        return this;
    }

    public UserAccountManagerBuilder setApiClient(AccountService accountService) {
        this.mAccountService = accountService;
        return this;
    }

    public UserAccountManagerBuilder setAppId(long appId) {
        this.mAppId = appId;
        return this;
    }

    public UserAccountManagerBuilder setApiBaseUrl(String apiBaseUrl) {
        this.mApiBaseUrl = apiBaseUrl;
        return this;
    }

    public UserAccountManagerBuilder setRedirectUrl(String redirectUrl) {
        this.mRedirectUrl = redirectUrl;
        return this;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public AccountService getApiClient() {
        return mAccountService;
    }

    public long getAppId() {
        return mAppId;
    }

    public String getApiBaseUrl() {
        return mApiBaseUrl;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    /**
     * Returns true whatever has been set on the builder.
     */
    public boolean getDebugMode() {
        return true;
    }

    /**
     * Each call creates a separate manager, and every one of them receives this same builder
     * instance.
     */
    public UserAccountManager build() {
        return new PassportUserAccountManager(this);
    }
}
