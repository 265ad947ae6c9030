/*
 * Tests sign-in and sign-out through the core account screens. Each test sets up the framework and
 * singletons, stores the stub server as base_url, builds a resumed Activity and reports a
 * connected Wi-Fi network through the shadow ConnectivityManager. The first test follows
 * LoginDialogUtils to LoginDialogActivity, clicks the only channel in the selector grid and
 * expects one onFailed call to the IAccountResultCallback. The second test stores a session
 * through UserManager.loginSuccess and logs out from AccountActivity.
 */
package com.pritenor.video.core.feature.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.FrameworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Login through the sign-in stand-ins: the dialog opens, picking a channel ends not signed in
 * (WeChat is not installed), and logout from the account page clears the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTest {
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        VideoDataORM.addSetting(app, VideoDataORM.base_url, StubServer.start());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // A connected Wi-Fi network, named as on a device.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is not among newInstance's arguments, so it is written into the private
        // field by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // This network becomes what ConnectivityManager reports as active for the app.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @Test
    public void loginAttemptEndsNotSignedIn() {
        final List<String> results = new ArrayList<>();
        AccountFactory.IAccountResultCallback callback = new AccountFactory.IAccountResultCallback() {
            @Override
            public void onLoginSuccess(int type, UserInfo userInfo) {
                results.add("signed in");
            }

            @Override
            public void onFailed(int code, int type, String msg) {
                results.add("failed");
            }
        };
        LoginDialogUtils.showLoginDialog(mActivity, callback);
        // showLoginDialog starts LoginDialogActivity rather than showing a dialog, and the shadow
        // records the intent it used.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), started.getComponent().getClassName());

        // The activity is built from the recorded intent, so it receives whatever extras
        // showLoginDialog put on it.
        LoginDialogActivity login = Robolectric.buildActivity(LoginDialogActivity.class, started).setup().get();
        GridView channels = login.findViewById(R.id.v_login_selector);
        // Exactly one sign-in channel is offered.
        assertEquals(1, channels.getAdapter().getCount());
        // A null view and id 0 are passed; the grid's item listener is expected to need only the
        // position.
        channels.performItemClick(null, 0, 0);
        // The result is posted to the main looper, so the callback runs only once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback arrives, and it is onFailed, not onLoginSuccess.
        assertEquals(1, results.size());
        assertEquals("failed", results.get(0));
        assertFalse(UserManager.getInstance().isLoginXiaomiAccount());
    }

    @Test
    public void logoutClearsTheSession() {
        // Only the third argument, the session, is read back here.
        UserManager.getInstance().loginSuccess("2", "token", "session-1", "user-1");
        assertEquals("session-1", UserManager.getInstance().getSavedSession());

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.v_logout).performClick();
        // After logout the saved session is the empty string, not null.
        assertEquals("", UserManager.getInstance().getSavedSession());
        assertTrue(account.isFinishing());
    }
}
