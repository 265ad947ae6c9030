/*
 * Picks a login fragment, hosts it, and finishes with the user id and pass token once login
 * succeeds. In onCreate, a failed login check finishes the activity, and a skipped login sets
 * nothing up. Otherwise a set registered-but-not-recycled flag shows RecycledPhoneLoginFragment;
 * if it is not set, setupLoginFragment starts the device-id work through a LoginTask, chooses a
 * fragment by locale, and clears LoginDataHolder. Of the find-device callbacks, the blocking check
 * runs onSuccess at once and the others do nothing.
 */
package com.xiaomi.passport.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.ActivityLoginChecker;
import com.xiaomi.passport.PassportConfig;
import com.xiaomi.passport.Res;
import com.xiaomi.passport.data.LoginDataHolder;
import com.xiaomi.passport.task.DeviceIdTask;
import com.xiaomi.passport.utils.ActivityUtils;
import com.xiaomi.passport.utils.FragmentHelper;
import com.xiaomi.passport.utils.TaskExecutors;

import java.util.Locale;

public class LoginActivity extends BaseActivity implements LoginBaseFragment.LoginCallback, LoginCheckHelper.LoginCheckCallback {

    /**
     * Fixed at 1 by the constructor and passed to every LoginTask this activity builds.
     */
    private final int loginType;
    /**
     * The most recently built task; onRequestPermissionsResult forwards to it. Each
     * createLoginTask replaces it and onDestroy clears it.
     */
    private com.xiaomi.passport.utils.LoginTask loginTask;

    private boolean loggedIn;

    public LoginActivity() {
        this.loginType = 1;
    }

    /**
     * Must be called on the main thread; any other thread gets an IllegalStateException.
     */
    private com.xiaomi.passport.utils.LoginTask createLoginTask(Runnable runnable) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("newLoginRunnableWrapper should only be called from main thread.");
        }
        if (loginTask != null) {
            loginTask = null;
        }
        loginTask = new com.xiaomi.passport.utils.LoginTask.LoginTaskBuilder().setType(loginType).setRunnable(runnable).setActivity(this).build();
        return loginTask;
    }

    private void setupLoginFragment() {
        prepareDeviceId();
        LoginBaseFragment fragment = createLoginFragment();
        // The launching extras double as fragment arguments, or an empty Bundle when there are
        // none, and the default locale's country code (e.g. "CN") is added to them.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("extra_build_region_info", Locale.getDefault().getCountry());
        fragment.setArguments(args);
        // attachFragment may return a fragment other than the one passed in, so the callback is
        // set on the returned one.
        fragment = (LoginBaseFragment) FragmentHelper.attachFragment(getFragmentManager(), android.R.id.content, fragment);
        fragment.setLoginCallback(this);
    }

    private void returnResult(String userId, String passToken) {
        finishWithLoginResult(RESULT_OK, userId, passToken);
    }

    /**
     * Checks in order: the recycled flag, then whether the locale is outside China. For example,
     * en_US gives "US", which is not "CN", so it picks OverseasLoginFragment.
     */
    private LoginBaseFragment createLoginFragment() {
        LoginBaseFragment fragment;
        if (isRegisteredButNotRecycled()) {
            fragment = new RecycledPhoneLoginFragment();
        } else if (!TextUtils.equals(Locale.getDefault().getCountry(), Locale.CHINA.getCountry())) {
            fragment = new OverseasLoginFragment();
        } else {
            fragment = new ChinaLoginFragment();
        }
        return fragment;
    }

    /**
     * Reading the flag also removes it from the intent, so a second call returns false. onCreate
     * reads it first, which means the check inside createLoginFragment is always false on that
     * path.
     */
    private boolean isRegisteredButNotRecycled() {
        boolean isRegisteredButNotRecycledPhone = getIntent().getBooleanExtra("registered_but_not_recycled_phone", false);
        getIntent().removeExtra("registered_but_not_recycled_phone");
        return isRegisteredButNotRecycledPhone;
    }

    /**
     * Wraps the device-id job in a new LoginTask through onRequestDeviceId. The job runs on the
     * TaskExecutors executor and gets the Application context, not the activity.
     */
    private void prepareDeviceId() {
        onRequestDeviceId(new Runnable() {
            @Override
            public void run() {
                TaskExecutors.getExecutor().execute(new DeviceIdTask(LoginActivity.this.getApplication()));
            }
        });
    }

    @Override
    public void blockingForCheckFindDevice(Runnable onSuccess, String entrance) {
        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    @Override
    public void onCheckFindDeviceStatus(String entrance) {
    }

    @Override
    public void onCheckPhoneIsActivated(LoginBaseFragment.ActivatedCallback activatedCallback) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!new ActivityLoginChecker().check(this)) {
            finish();
        } else if (!shouldSkipLogin()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(Res.PassportStrings.passport_login_title);
            }
            Intent intent = getIntent();
            if (isRegisteredButNotRecycled()) {
                RecycledPhoneLoginFragment fragment = new RecycledPhoneLoginFragment();
                fragment.setArguments(intent.getExtras());
                fragment.setLoginCallback(this);
                FragmentHelper.addFragment(getFragmentManager(), android.R.id.content, fragment);
                return;
            }
            setupLoginFragment();
            // Cleared only on the normal path; the recycled-phone branch returns before this line.
            LoginDataHolder.setData(null);
        }
    }

    @Override
    protected void onDestroy() {
        if (loginTask != null) {
            loginTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess(String userId, String passToken) {
        // Read by onResume to decide whether to adjust the layout.
        loggedIn = true;
        returnResult(userId, passToken);
    }

    @Override
    public void onLoginSuccessByStep2(String userId, String passToken) {
        loggedIn = true;
        returnResult(userId, passToken);
    }

    public void onRequestDeviceId(Runnable runnable) {
        createLoginTask(runnable).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (loginTask != null) {
            loginTask.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips adjustLayout in dialog style, or when login is skipped and no login has happened
        // yet. For example, loggedIn false with shouldSkipLogin true returns here.
        if ((!loggedIn && shouldSkipLogin()) || PassportConfig.isDialogStyle) {
            return;
        }
        ActivityUtils.adjustLayout(this);
    }
}
