package com.pritenor.video.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Signing in on a MIUI device through the account service's screens: leaving the sign-in screen
 * fails the request and signing in answers it; the server signs the account in with the token made
 * for it, keeps its favourites apart from the next account's and refuses a token made for another
 * account; the account settings' sign-out signs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSignInTest {
    private Application mApp;
    private boolean mMiuiSystem;

    @After
    public void tearDown() {
        AppConfig.IS_MIUI_SYSTEM = mMiuiSystem;
    }

    /** Builds the screen the app started (resolving an action as the system does) and taps its button. */
    private void tapOnStartedScreen(String button) throws Exception {
        Intent started = shadowOf(mApp).getNextStartedActivity();
        Activity screen = CoreServerTestSupport.buildStarted(mApp, started).setup().get();
        CoreServerTestSupport.withText(screen.getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static List<String> serverFavourites() throws Exception {
        List<String> ids = new ArrayList<>();
        for (FavouriteEntry entry : offMain(() -> CoreApi.get().getFavouriteList("short").execute().body().getData())) {
            ids.add(entry.getEid());
        }
        return ids;
    }

    /** As the account listener's re-login after a change: a new server session for the account there now. */
    private static boolean reLogin() throws Exception {
        ServerAccountApi.setSessionStatus(1);
        return offMain(() -> UserManager.getInstance().ensureLoginServer());
    }

    @Test
    public void signInKeepsEachAccountApartOnTheServerAndSignOutSignsOut() throws Exception {
        mApp = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        shadowOf(mApp).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SingletonManager.get(AppConfig.class);
        mMiuiSystem = AppConfig.IS_MIUI_SYSTEM;
        AppConfig.IS_MIUI_SYSTEM = true; // a MIUI device, where the account service is
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        UserManager.LoginResultListener listener = new UserManager.LoginResultListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFail() {
                results.add("fail");
            }
        };

        UserManager.getInstance().requestSystemLoginWithCallback(host, listener);
        tapOnStartedScreen("Cancel");
        assertEquals("[fail]", results.toString());
        assertFalse(UserManager.getInstance().isLoginXiaomiAccount());
        UserManager.getInstance().requestSystemLoginWithCallback(host, listener);
        tapOnStartedScreen("Sign in");
        OfflineTestSupport.waitFor(() -> results.size() == 2); // answered after the server login it starts
        assertEquals("[fail, success]", results.toString());
        Account first = XiaomiAccountApi.getAccount(mApp);

        assertTrue(reLogin());
        assertTrue(UserManager.getInstance().isLoginServer());
        FavouriteManager.getInstance(mApp).saveMiniFavourite("sv1", "Sunrise over the ridge", "120", null, "0:15", null);
        OfflineTestSupport.waitFor(() -> serverFavourites().contains("sv1"));
        assertEquals("[sv1]", serverFavourites().toString());

        // signed in, the account row opens the account settings, whose sign-out removes the account
        UserManager.getInstance().startAccountActivity(host);
        tapOnStartedScreen("Sign out");
        assertFalse(UserManager.getInstance().isLoginXiaomiAccount());

        UserManager.getInstance().requestSystemLogin(host, null);
        tapOnStartedScreen("Sign in");
        Account second = XiaomiAccountApi.getAccount(mApp);
        assertNotEquals(first.name, second.name);
        assertTrue(reLogin());
        assertEquals("[]", serverFavourites().toString());

        // the token made for this account does not sign in another
        String token = offMain(() -> XiaomiAccountApi.getNewAuthToken(mApp));
        assertEquals("", offMain(() -> ServerAccountApi.syncLoginRequest(
                AccountTypeContans.parseType2Int(AccountTypeContans.Type.TOKEN), token, first.name, mApp)));
    }
}
