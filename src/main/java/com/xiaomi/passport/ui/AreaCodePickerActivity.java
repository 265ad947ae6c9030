/*
 * In dialog style it applies the dialog theme, otherwise it locks the screen to portrait. Once the
 * login check passes, it titles the action bar and shows an AreaCodePickerFragment in the content
 * area.
 */
package com.xiaomi.passport.ui;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.xiaomi.accountsdk.utils.ActivityLoginChecker;
import com.xiaomi.passport.PassportConfig;
import com.xiaomi.passport.Res;
import com.xiaomi.passport.utils.FragmentHelper;

public class AreaCodePickerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PassportConfig.isDialogStyle) {
            setTheme(Res.Style.Passport_Theme_Light_Dialog);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        if (!(new ActivityLoginChecker().check(this))) {
            finish();
            return;
        }
        
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(Res.PassportStrings.passport_area_code_title);
        }
        // Added only on first creation; after recreation the fragment manager restores the
        // existing one, so checking here avoids a duplicate.
        if (savedInstanceState == null) {
            FragmentHelper.addFragment(getFragmentManager(), android.R.id.content, new AreaCodePickerFragment());
        }
    }
}
