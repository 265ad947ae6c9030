// Stand-in for the device's Xiaomi account settings screen (action
// android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS, part of the account service, not rebuilt): it shows
// the signed-in account and signs out by removing it from the system AccountManager, as the
// device's screen does. The sign-in stand-in (MiAccountManager) adds that account.
package com.xiaomi.account.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.passport.accountmanager.MiAccountManager;

public class AccountSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account account = MiAccountManager.get(this).getXiaomiAccount();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(this);
        name.setTextSize(20);
        name.setText(account == null ? "Not signed in" : "Xiaomi account " + account.name);
        layout.addView(name);
        if (account != null) {
            Button signOut = new Button(this);
            signOut.setText("Sign out");
            signOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountManager.get(AccountSettingsActivity.this).removeAccountExplicitly(account);
                    finish();
                }
            });
            layout.addView(signOut);
        }
        setContentView(layout);
    }
}
