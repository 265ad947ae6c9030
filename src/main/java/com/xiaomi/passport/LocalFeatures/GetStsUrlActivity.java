/*
 * Shows one GetStsUrlFragment filling the activity's content area and hands it the launching
 * intent's extras as its arguments.
 */
package com.xiaomi.passport.LocalFeatures;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.PassportSettings;

public class GetStsUrlActivity extends Activity {
    private static final String STS_URL_TAG = "sts_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the application with PassportSettings before any fragment work runs.
        PassportSettings.setApplication(getApplication());
        FragmentManager fm = getFragmentManager();
        GetStsUrlFragment fragment = (GetStsUrlFragment) fm.findFragmentByTag(STS_URL_TAG);
        // The fragment is added only when none with this tag exists. When the activity is
        // recreated, the fragment manager restores the old fragment, so this check keeps a second
        // copy from being stacked on top.
        if (fragment == null) {
            fragment = new GetStsUrlFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(android.R.id.content, fragment, STS_URL_TAG)
                    .commit();
        }
    }
}
