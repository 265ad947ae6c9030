/*
 * Hosts the login dialog as a full-screen activity offering a single WX channel. Choosing a
 * channel creates an account action through AccountFactory and runs its login with the callback
 * stored statically by setAccountResultCallback. LoginDialogUtils stores that callback right after
 * starting this activity, which still works because the callback is read only at click time. The
 * dialog view is also kept statically so resetViewStatus can reach it from outside until onDestroy
 * clears it.
 */
package com.pritenor.video.core.feature.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;

import com.pritenor.video.common.account.AccountTypeContans;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.LoginChannelEntity;
import com.pritenor.video.core.ui.UILoginDialog;
import com.pritenor.video.framework.impl.IAccountAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginDialogActivity extends Activity {
    private static final String TAG = "LoginDialogActivity";
    /**
     * Static so that resetViewStatus can reach it from outside. It holds the view of the most
     * recently created dialog until that dialog is destroyed.
     */
    private static UILoginDialog uiLogin;
    /**
     * Weak, so the stored callback does not outlive its owner. If it has been collected, clicking
     * a channel does nothing.
     */
    private static WeakReference<AccountFactory.IAccountResultCallback> mAccountResultCallback;

    private LoginDialogActivity mContext;

    public static void setAccountResultCallback(AccountFactory.IAccountResultCallback accountResultCallback) {
        mAccountResultCallback = new WeakReference<>(accountResultCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Stretches the window to fill the whole screen instead of the default dialog size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        mContext = this;
        // A touch outside the window, a tap on the dialog view itself and the dialog's close
        // action all just finish the activity, without notifying the callback.
        setFinishOnTouchOutside(true);
        List<LoginChannelEntity> loginChannelEntities = new ArrayList<>();
        Bitmap bitmapWx = BitmapFactory.decodeResource(getResources(), R.drawable.ic_login_wx);
        loginChannelEntities.add(new LoginChannelEntity("", bitmapWx, AccountTypeContans.parseType2Int(AccountTypeContans.Type.WX)));
        uiLogin = (UILoginDialog) findViewById(R.id.ui_login);
        uiLogin.setOnClickListener(view -> mContext.finish());
        uiLogin.setViews(v -> finish(), loginChannelEntities, v -> {
            // getType maps the chosen channel back to an account type. create returns null for an
            // unmapped type, and that click is then ignored.
            IAccountAction iAccountAction = new AccountFactory().create(mContext, AccountTypeContans.getType(v.getChannel()));
            if (iAccountAction != null) {
                if (mAccountResultCallback != null && mAccountResultCallback.get() != null) {
                    iAccountAction.login(mContext, mAccountResultCallback.get());
                }
            }
        });
    }

    public LoginDialogActivity getContext() {
        return this.mContext;
    }

    @Override
    protected void onDestroy() {
        // Clears the static view only if it is still this instance's own view. This way, an older
        // instance destroyed after a newer one was created does not wipe the newer reference.
        if (uiLogin != null && uiLogin == findViewById(R.id.ui_login)) {
            uiLogin = null;
        }
        super.onDestroy();
    }

    public static void resetViewStatus() {
        if (uiLogin != null) {
            // Does nothing when no dialog is currently alive.
            uiLogin.resetViewStatus();
        }
    }
}
