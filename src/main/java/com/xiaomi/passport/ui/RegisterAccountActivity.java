/*
 * Chooses a registration or password fragment from a register type index in the launching intent
 * and shows it once a login check passes. The same index sets the action bar title, and the
 * intent's extras become the fragment's arguments. An intent flag can make both the back key and
 * the home button do nothing.
 */
package com.xiaomi.passport.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.xiaomi.accountsdk.utils.ActivityLoginChecker;
import com.xiaomi.passport.Res;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.utils.ActivityUtils;
import com.xiaomi.passport.utils.FragmentHelper;

public class RegisterAccountActivity extends BaseActivity {

    /**
     * Read from the launching intent in onCreate, and false unless that extra is set.
     */
    private boolean disableBackKey;

    @Override
    public void onBackPressed() {
        if (!disableBackKey) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean checkResult = new ActivityLoginChecker().check(this);
        if (!checkResult) {
            finish();
            return;
        } else if (shouldSkipSetup()) {
            return;
        }
        ActivityUtils.setup(this);

        Intent intent = getIntent();
        disableBackKey = intent.getBooleanExtra("extra_disable_back_key", false);

        int registerTypeIndex = intent.getIntExtra("register_type_index", 0);
        // The index is an ordinal into the RegisterType constants. The default of 0 picks the
        // first declared constant, and an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        RegisterType registerType = RegisterType.values()[registerTypeIndex];
        int titleResId = Res.PassportStrings.passport_title_reg;
        Fragment fragment;
        if (registerType == RegisterType.DOWN_LINK_PHONE) {
            fragment = new PhoneRegisterFragment();
        } else if (registerType == RegisterType.SET_PASSWORD) {
            fragment = new PasswordRegisterFragment();
        } else if (registerType == RegisterType.RESET_PASSWORD) {
            // Only RESET_PASSWORD changes the title, and it shares PasswordRegisterFragment with
            // SET_PASSWORD.
            titleResId = Res.PassportStrings.passport_reset_password_title;
            fragment = new PasswordRegisterFragment();
        } else if (registerType == RegisterType.POSSIBLY_RECYCLED_PHONE) {
            fragment = new RecycledPhoneRegisterFragment();
        } else if (registerType == RegisterType.EMAIL_REG) {
            fragment = new EmailRegisterFragment();
        } else {
            fragment = new PhoneRegisterFragment();
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }

        fragment.setArguments(getIntent().getExtras());
        FragmentHelper.replaceFragment(getFragmentManager(), android.R.id.content, fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routing the home button through onBackPressed makes it obey disableBackKey too.
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onPause() {
        PageTracker.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldSkipSetup()) {
        }
    }
}
