// Stand-in for the device's Xiaomi account sign-in screen (part of the account service, not rebuilt),
// which MiAccountManager.addAccount opens: "Sign in" signs in as a new local account of the asked type
// (added to the system AccountManager, a numeric user id made here) and answers the app's request
// with its name and type; Cancel or Back answers it as cancelled, as the device's screen does.
package com.xiaomi.account.signin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.passport.accountmanager.MiAccountManager;

public class SignInActivity extends Activity {
    public static final String EXTRA_ACCOUNT_TYPE = "account_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText("Xiaomi account");
        layout.addView(title);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiAccountManager.get(SignInActivity.this).signedIn(getIntent().getStringExtra(EXTRA_ACCOUNT_TYPE));
                finish();
            }
        });
        layout.addView(signIn);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    /** Left by Cancel or Back without signing in, the request ends as cancelled (after a sign-in it is answered already). */
    @Override
    public void finish() {
        MiAccountManager.get(this).signInLeft();
        super.finish();
    }
}
