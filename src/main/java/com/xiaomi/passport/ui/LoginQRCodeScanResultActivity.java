/*
 * Hosts the QR code scan screen: once a login check passes, it gives the launching intent's extras
 * to a new LoginQRCodeScanFragment and puts it in the content view.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;

import com.xiaomi.accountsdk.utils.ActivityLoginChecker;
import com.xiaomi.passport.utils.FragmentHelper;

public class LoginQRCodeScanResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On failure the activity finishes without adding any fragment.
        boolean checkResult = new ActivityLoginChecker().check(this);
        if (!checkResult) {
            finish();
            return;
        }

        LoginQRCodeScanFragment fragment = new LoginQRCodeScanFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentHelper.replaceFragment(getFragmentManager(), android.R.id.content, fragment);
    }
}
