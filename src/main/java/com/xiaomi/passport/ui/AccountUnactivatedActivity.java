/*
 * Shows an UnactivatedFragment over the whole content area and passes it the skip-login flag and
 * package name from the launching intent. If ActivityLoginChecker rejects the start, the activity
 * finishes before reading any extras. Both Back and the action bar Home button finish with
 * RESULT_CANCELED, but Back does so only when extra_disable_back_key is false.
 */
package com.xiaomi.passport.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.xiaomi.accountsdk.utils.ActivityLoginChecker;
import com.xiaomi.passport.PassportConfig;
import com.xiaomi.passport.Res;
import com.xiaomi.passport.utils.ActivityUtils;

public class AccountUnactivatedActivity extends BaseActivity {

    private static final String TAG = "unactivated";

    /**
     * When true, onBackPressed does nothing at all, so Back neither finishes the activity nor
     * reaches the default handling.
     */
    private boolean disableBackKey;
    private String packageName;
    private boolean showSkipLogin;

    /**
     * Uses replace rather than add, so a fragment the manager restores after recreation is swapped
     * for a new one instead of stacked under it.
     */
    private void showFragment(FragmentManager fm) {
        Fragment fragment = new UnactivatedFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_skip_login", showSkipLogin);
        bundle.putString("androidPackageName", packageName);
        fragment.setArguments(bundle);
        fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(android.R.id.content, fragment, TAG)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (!disableBackKey) {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to apply to the window.
        if (PassportConfig.isDialogStyle) {
            setTheme(Res.Style.Passport_Theme_Light_Dialog_FixedSize);
        }
        super.onCreate(savedInstanceState);

        if (!(new ActivityLoginChecker().check(this))) {
            finish();
            return;
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(Res.PassportStrings.passport_title_reg);
        }
        Intent intent = getIntent();
        disableBackKey = intent.getBooleanExtra("extra_disable_back_key", false);
        packageName = intent.getStringExtra("androidPackageName");
        showSkipLogin = intent.getBooleanExtra("extra_show_skip_login", false);

        FragmentManager fm = getFragmentManager();
        showFragment(fm);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only updates what getIntent returns; the extras are read in onCreate alone, so the
        // fragment on screen does not change.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult(Activity.RESULT_CANCELED);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is adjusted only in the full-screen style.
        if (!PassportConfig.isDialogStyle) {
            ActivityUtils.adjustLayout(this);
        }
    }
}
