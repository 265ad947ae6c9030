/*
 * Declares what an account manager offers: login with no arguments, through an Activity, or with
 * sender credentials and signature; logout with or without clearing the account; the current user;
 * listeners for account changes; and asset lookup, either with an explicit token and user id or
 * with no arguments.
 */
package com.midavia.apps.boss.account;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface UserAccountManager {

    void login(UserAccountCallback callback);

    void login(@NonNull Activity activity, UserAccountCallback callback);

    void login(String senderId, String account, String password, String signature,
               UserAccountCallback callback);

    void logout(boolean clearAccount, UserAccountCallback callback);

    void logout(UserAccountCallback callback);

    void addOnAccountUpdatedListener(@NonNull UserAccountUpdateListener listener);

    void removeOnAccountUpdatedListener(@NonNull UserAccountUpdateListener listener);

    UserAccount user();

    void getAsset(String accessToken, String userId, UserAssetsCallback callback);

    void getAsset(UserAssetsCallback callback);
}
