/*
 * Shows a QuickLoginFragment over the whole content view once a login check passes, and turns off
 * back presses through isBackPressEnabled. The fragment is looked up by tag first, so a recreated
 * activity reuses the restored fragment instead of adding a second copy.
 */
package com.xiaomi.passport.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.xiaomi.accountsdk.utils.ActivityLoginChecker;

public class QuickLoginActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "quick_login";

    @Override
    protected boolean isBackPressEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean checkResult = new ActivityLoginChecker().check(this);
        if (!checkResult) {
            finish();
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        // This is null only on first creation, because after recreation the fragment manager has
        // already restored the tagged fragment with its arguments.
        QuickLoginFragment fragment = (QuickLoginFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new QuickLoginFragment();
            fragment.setArguments(getIntent().getExtras());

            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(android.R.id.content, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }
}
