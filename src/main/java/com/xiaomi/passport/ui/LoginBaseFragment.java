/*
 * Runs the shared login screen: it reads launch arguments, builds the form, checks the input and
 * starts a password login through AccountTaskLauncher. On success it adds or updates the account,
 * then gives the user id and an auth token to the host's LoginCallback. A failure becomes an error
 * dialog and an error-type report, except three server demands: a captcha fills the captcha area,
 * a second step opens Step2LoginFragment, and a notification check opens an activity under
 * REQUEST_LOGIN. A separate uplink path activates a SIM slot, runs a RegisterTask and opens the
 * registration activity. Pending futures and tasks are kept in fields so onDestroy can cancel
 * them, and the last account name, country code and phone number are stored in private shared
 * preferences for the next visit.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.CloudServiceFailureException;
import com.xiaomi.accountsdk.activate.OperationCancelledException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.Res;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.SimManager;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.task.CaptchaTask;
import com.xiaomi.passport.task.RegisterTask;
import com.xiaomi.passport.task.UpLinkActivateTask;
import com.xiaomi.passport.uicontroller.AccountTaskLauncher;
import com.xiaomi.passport.uicontroller.PassportFuture;
import com.xiaomi.passport.uicontroller.UIControllerFutures.AddAccountCallback;
import com.xiaomi.passport.uicontroller.UIControllerFutures.AddAccountTask;
import com.xiaomi.passport.uicontroller.UIControllerFutures.PasswordCallback;
import com.xiaomi.passport.uicontroller.UIControllerFutures.PasswordTask;
import com.xiaomi.passport.utils.ActivityUtils;
import com.xiaomi.passport.utils.ErrorReporter;
import com.xiaomi.passport.utils.LoginStateTracker;
import com.xiaomi.passport.utils.NotificationIntents;
import com.xiaomi.passport.utils.SmsReceiver;
import com.xiaomi.passport.utils.TaskExecutors;
import com.xiaomi.passport.widget.MessageDialog;
import com.xiaomi.passport.widget.SmsCodeHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class LoginBaseFragment extends PassportBaseFragment implements View.OnClickListener {

    private static final String TAG = "LoginBaseFragment";

    /**
     * Name of the private shared-preferences file. saveLastLoginInfo writes to it and the three
     * getLastLogin getters read from it, so the key names below must stay the same on both sides.
     */
    private static final String PREFS_NAME = "passport_login_account";
    private static final String LAST_LOGIN_ACCOUNT_NAME_KEY = "last_login_account_name";
    private static final String LAST_LOGIN_COUNTRY_ISO_KEY = "last_login_country_iso";
    private static final String LAST_LOGIN_PHONE_NUM_KEY = "last_login_phone_num";

    /**
     * Argument key. When it is true, the account field hint changes to the email-or-id text.
     * onCreate removes the key from the arguments after reading it, so a later onCreate on the
     * same arguments reads false.
     */
    protected static final String EXTRA_LOGIN_EXCEPT_PHONE = "login_except_phone";
    /**
     * Request code for the notification verification activity, and the only code matched by
     * onActivityResult here.
     */
    protected static final int REQUEST_LOGIN = 1;
    /**
     * Request code for every registration activity started here. The switch in onActivityResult
     * does not match it.
     */
    protected static final int REQUEST_REG = 16;
    protected static final int REQUEST_CODE_256 = 256;
    /**
     * Shifting 256 left by 4 gives 4096.
     */
    protected static final int REQUEST_CODE_4096 = REQUEST_CODE_256 << 4;

    /**
     * Keys for runningRequests. Each kind has one slot, so at most one password login and one
     * account add/update are tracked at a time.
     */
    private enum UIControllerType {
        PASSWORD, ADD_OR_UPDATE_ACCOUNT_MANAGER
    }

    protected TextView loginPrompt;

    protected PassportGroupEditText accountNameEdit;
    protected PassportGroupEditText passwordEdit;
    protected PassportGroupEditText captchaCodeEdit;
    protected ImageView captchaImage;
    protected View captchaArea;

    protected ImageView showPasswordImg;
    protected Button loginButton;
    protected TextView forgotPassword;
    protected View showPasswordArea;

    /**
     * Checking dialog built by showCheckingProgress. Each call replaces it, so dismissProgress can
     * only hide the most recent one.
     */
    private AlertDialogFragment progressDialog;

    /**
     * Futures started through AccountTaskLauncher, keyed by kind. isTaskRunning reads this map to
     * ignore a second request while one is pending, and cancelRunningRequests cancels and clears
     * it.
     */
    private Map<UIControllerType, PassportFuture> runningRequests = new HashMap<>();

    /**
     * Host hooks. While this is null, a finished login is not reported, runAfterDeviceCheck runs
     * nothing and canShowUpLink returns false.
     */
    protected LoginCallback callback;

    /**
     * Token paired with the last captcha image that loaded. The login runnable reads it when it
     * runs and sends it with the typed code.
     */
    protected String captchaToken;

    /**
     * Last non-empty URL given to updateCaptcha. Tapping the captcha image loads a fresh image
     * from it.
     */
    protected String captchaUrl;

    /**
     * Latest captcha download. onDestroy cancels it if it has not finished.
     */
    private CaptchaTask captchaTask;

    /**
     * Stays true until the first captcha demand, which shows the captcha without an error dialog.
     * A wrong password that arrives with a captcha URL also sets it to false.
     */
    private boolean firstCaptchaAttempt = true;

    /**
     * Show-password state. The eye icon toggles it, and onCreateView applies it again when the
     * view is rebuilt.
     */
    protected boolean passwordVisible;

    /**
     * Service id from the arguments. It is sent as the sid of password logins and passed to the
     * find-device callbacks.
     */
    protected String serviceId;
    /**
     * Ticket token from the arguments, added to every password login's parameters.
     */
    protected String ticketToken;

    /**
     * @see AppConfigure.ConfigureId#UP_LINK_REGISTER_BUTTON
     */
    protected int[] upLinkSlots;

    /**
     * Activation and register tasks started here. RegisterTask objects are added through trackTask
     * too, so onDestroy cancels both kinds if they are unfinished.
     */
    private final List<UpLinkActivateTask> activeTasks = new ArrayList<>();

    /**
     * Set from the extra_auto_login argument. When true, onCreate logs in at once with credentials
     * handed over by registration, and trackLoginSuccess records the from-registration action.
     */
    private boolean autoLoginFromReg = false;

    /**
     * Unboxed in onCreateView. It stays false unless the arguments set it.
     */
    private Boolean loginExceptPhone = false;

    protected EditText phoneEdit;
    protected View phoneAccountNameArea;
    protected TextView phoneRegionIso;
    /**
     * Region code for phone login. It defaults to the China country code when the argument is
     * missing, and it stays null in the auto-login branch of onCreate, in which case
     * saveLastLoginInfo skips it.
     */
    protected String countryIso;

    /**
     * When true, tapping forgot password shows a dialog offering to skip login instead of opening
     * the forgot-password page.
     */
    private boolean findPwdOnPc;

    /**
     * Registered in onResume only in provisioning mode and unregistered in onPause. It is null
     * whenever no receiver is registered, and onPause relies on that.
     */
    private SmsReceiver smsReceiver;

    /**
     * Results of the uplink activation. The task's action writes them and the success callback
     * reads them to start registration.
     */
    private String activatePhone;
    private String activateHashedSimId;
    private String vKey2;
    private String vKey2Nonce;

    @Override
    protected String getLogTag() {
        return "LoginBaseFragment";
    }

    public interface ActivatedCallback {
        /**
         * Notify the activate result, and handle the activate result
         *
         * @param shouldReg the activate is failed, whether continue
         */
        void onPhoneActivatedResult(boolean shouldReg);
    }

    /**
     * Host hooks. This class calls blockingForCheckFindDevice, onCheckFindDeviceStatus and
     * onLoginSuccess, each only when the callback field is set.
     */
    public interface LoginCallback {
        /**
         * run the runnable after a blocking for find device
         *
         * @param runnable action to do
         * @param sid account sid
         */
        void blockingForCheckFindDevice(Runnable runnable, String sid);

        /**
         * notify that check the find device status
         *
         * @param sid account sid
         */
        void onCheckFindDeviceStatus(String sid);

        /**
         * check the phone is or not is activated
         *
         * @param callback the activate result handler
         */
        void onCheckPhoneIsActivated(ActivatedCallback callback);

        /**
         * Called when login succeeds
         *
         * @param userId  user id
         * @param authToken auth token
         */
        void onLoginSuccess(String userId, String authToken);
    }

    /**
     * Null tasks are ignored, so cancelActiveTasks only sees tasks that were actually built.
     */
    private void trackTask(UpLinkActivateTask task) {
        if (task != null) {
            activeTasks.add(task);
        }
    }

    /**
     * Registers the phone and hashed SIM id produced by uplink activation. The main callback opens
     * the registration activity with PasswordRegisterFragment arguments. The fallback callback
     * opens it with RecycledPhoneRegisterFragment arguments. The dialog's negative button switches
     * to downlink registration. All of these start under REQUEST_REG.
     */
    private void startRegisterTask(final String phone, final String hashedSimId,
                                   String vKey2, String vKey2Nonce) {
        RegisterTask registerTask =
                new RegisterTask.Builder(getActivity(), true, isProvision ,getExtraData())
                        .setPhone(phone)
                        .setHashedSimId(hashedSimId)
                        .setVKey2(vKey2)
                        .setVKey2Nonce(vKey2Nonce)
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openDownLinkRegister();
                            }
                        })
                        .setCallback(new RegisterTask.Callback() {
                            @Override
                            public void onResult(com.xiaomi.accountsdk.account.data.h regResult) {
                                // The fragment's own arguments are passed along, so registration
                                // gets the same launch extras this screen received.
                                Bundle args = PasswordRegisterFragment.createArguments(phone,
                                        regResult.e(), true, getArguments());
                                Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
                                intent.putExtras(args);
                                // setPackage limits resolution to this app's package, so the
                                // registration action starts this app's own activity.
                                intent.setPackage(getActivity().getPackageName());
                                startActivityForResult(intent, REQUEST_REG);
                            }
                        })
                        .setFallbackCallback(new RegisterTask.Callback() {
                            @Override
                            public void onResult(com.xiaomi.accountsdk.account.data.h regResult) {
                                Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
                                intent.putExtras(
                                        RecycledPhoneRegisterFragment.createArguments(regResult.d(),
                                                regResult.b(), regResult.e(), phone,
                                                true,
                                                getArguments()));
                                intent.setPackage(getActivity().getPackageName());
                                startActivityForResult(intent, REQUEST_REG);
                            }
                        })
                        .build();
        // Runs on the shared executor, then is tracked so onDestroy can cancel it if unfinished.
        registerTask.executeOnExecutor(TaskExecutors.getExecutor(), new Void[] {});
        trackTask(registerTask);
    }

    /**
     * True only while a future of that kind exists and is not done. A completed or cancelled
     * future counts as not running, so a new request of that kind may start.
     */
    private boolean isTaskRunning(UIControllerType type) {
        PassportFuture task = runningRequests.get(type);
        return task != null && !task.isDone();
    }

    /**
     * Saves the logged-in account through AccountTaskLauncher. Only after that task completes does
     * it record success, report the token to the callback and save the form values. A call while
     * an earlier save is pending is logged and dropped.
     */
    private void addOrUpdateAccount(final AccountInfo info) {
        if (isTaskRunning(UIControllerType.ADD_OR_UPDATE_ACCOUNT_MANAGER)) {
            com.xiaomi.accountsdk.utils.d.g(TAG, "add or update AccountManager has not finished");
            return;
        }
        AddAccountCallback addAccountCallback = new AddAccountCallback() {
            @Override
            protected void onComplete(AddAccountTask task) {
                // The add task's result is not read here, so these three steps follow any
                // completion of it.
                trackLoginSuccess();

                notifyLoginSuccess(info);

                saveLastLoginInfo();
            }
        };
        AddAccountTask addAccountTask = AccountTaskLauncher.with(getActivity())
                .launch(info, addAccountCallback);
        runningRequests.put(UIControllerType.ADD_OR_UPDATE_ACCOUNT_MANAGER, addAccountTask);
    }

    /**
     * Added only in provisioning mode. While the password field is empty the forgot-password link
     * shows; once text is typed the show-password toggle area replaces it.
     */
    final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            setPasswordAreaVisible(TextUtils.isEmpty(passwordEdit.getText().toString()));
        }
    };

    /**
     * The two views are mutually exclusive: true shows the forgot-password link and hides the
     * toggle area, false does the reverse.
     */
    private void setPasswordAreaVisible(boolean shouldShow) {
        forgotPassword.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        showPasswordArea.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Called from onCreate when registration hands over a name and password. The three auto-login
     * keys are removed from the arguments first, so if the fragment is created again with the same
     * arguments, extra_auto_login reads false and the login is not repeated.
     */
    private void loginAfterRegister() {
        recordEvent("visit_login_page_from_reg_success");

        Bundle extras = getArguments();

        String autoLoginName = extras.getString("extra_auto_login_name");
        String autoLoginPwd = extras.getString("extra_auto_login_pwd");
        extras.remove("extra_auto_login");
        extras.remove("extra_auto_login_name");
        extras.remove("extra_auto_login_pwd");

        loginWithCredentials(autoLoginName, autoLoginPwd, null, null, serviceId);
    }

    /**
     * Offers to skip login instead of opening a page. The positive button finishes with RESULT_OK;
     * the negative button only closes the dialog.
     */
    private void showFindPasswordDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(1)
                .setTitle(getString(Res.PassportStrings.passport_forget_password))
                .setMessage(getString(Res.PassportStrings.passport_find_password_on_web_msg))
                .build();
        dialog.setNegativeButton(Res.PassportStrings.passport_relogin, null);
        dialog.setPositiveButton(Res.PassportStrings.passport_skip_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(Activity.RESULT_OK);
            }
        });
        dialog.show(getFragmentManager(), "FindPassword");
    }

    /**
     * Cancels every unfinished future, with interruption, and empties the map, so isTaskRunning
     * reports nothing pending afterwards.
     */
    private void cancelRunningRequests() {
        for (UIControllerType key : runningRequests.keySet()) {
            PassportFuture task = runningRequests.get(key);
            if (task != null && !task.isDone()) {
                task.cancel(true);
            }
        }
        runningRequests.clear();
    }

    private void showCheckingProgress() {
        progressDialog = new AlertDialogFragment.Builder(2)
                .setMessage(getString(Res.PassportStrings.passport_checking_account)).build();
        progressDialog.show(getFragmentManager(), "LoginProgress");
    }

    /**
     * dismissAllowingStateLoss lets this run after the state is saved without throwing. If no
     * dialog was ever shown, the field is null and nothing happens.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Tasks that are already finished are left alone; the list is cleared either way.
     */
    private void cancelActiveTasks() {
        for (UpLinkActivateTask task : activeTasks) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        activeTasks.clear();
    }

    /**
     * Stores whichever of the account name, country code and phone number are available. A null
     * view or null code is skipped, so the value saved for it earlier stays. apply writes in the
     * background. This is called after the account is saved, after notification verification
     * succeeds and when step-two login starts.
     */
    private void saveLastLoginInfo() {
        SharedPreferences preferences = getActivity()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (accountNameEdit != null) {
            editor.putString(LAST_LOGIN_ACCOUNT_NAME_KEY, accountNameEdit.getText().toString());
        }
        if (countryIso != null) {
            editor.putString(LAST_LOGIN_COUNTRY_ISO_KEY, countryIso);
        }
        if (phoneEdit != null) {
            editor.putString(LAST_LOGIN_PHONE_NUM_KEY, phoneEdit.getText().toString());
        }
        editor.apply();
    }

    /**
     * Provisioning skip flow. Confirming records an event and finishes the activity with
     * RESULT_OK; cancel only closes the dialog.
     */
    private void showSkipLoginDialog() {
        recordEvent("provision_click_skip_login_btn");
        AlertDialogFragment dialog =
                new AlertDialogFragment.Builder(1)
                        .setTitle(getString(Res.PassportStrings.passport_skip_setup_account_title))
                        .setMessage(getString(Res.PassportStrings.passport_skip_setup_account_msg))
                        .build();
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordEvent("provision_click_confirm_skip_login_btn");

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        dialog.show(getFragmentManager(), "SkipAlert");
    }

    /**
     * Activates the given SIM slot on the task's action, then stores the activated phone, hashed
     * SIM id and the vkey2 pair in fields for the success callback, which starts registration. The
     * action returns 0 on success, 11 for an empty result, missing key values, cancellation or an
     * unmapped cloud code, 1 for an IOException, and the mapped cloud codes below.
     */
    protected void startUpLinkActivation(final int slot) {
        recordEvent("click_upLink_reg_btn", true);
        recordAction("click_reg_btn");
        // The background action uses the application context taken here, not the fragment's
        // activity.
        final Context appContext = getActivity().getApplicationContext();
        UpLinkActivateTask uplinkTask = new UpLinkActivateTask.Builder(getActivity())
                .setMessage(getString(Res.PassportStrings.passport_activing_account))
                .setAction(new UpLinkActivateTask.ActivateAction() {
                    @Override
                    public int execute() {
                        ActivateManager.b_2<Bundle> future = ActivateManager.a(appContext)
                                .b(slot, 2, null, false, null, 32);
                        try {
                            // Waits at most 60000 ms, which is one minute, for the activation
                            // result. A null result returns 11 without touching the fields.
                            Bundle activateResult = future.a(60000L,
                                    TimeUnit.MILLISECONDS);
                            if (activateResult == null) {
                                return 11;
                            }

                            recordEvent("upLink_activate_success", true);

                            // Written on the task's action and read later by the success runnable,
                            // which must therefore run after this step.
                            activatePhone = activateResult.getString(
                                    "activate_phone");
                            activateHashedSimId = activateResult.getString(
                                    "activate_hashed_sim_id");

                            // The vkey2 pair is fetched for the same slot. A null bundle leaves
                            // the two fields unset by this run.
                            Bundle vKey2Bundle = (Bundle) ActivateManager.a(appContext)
                                    .g(slot)
                                    .b();

                            if (vKey2Bundle != null) {
                                vKey2 = vKey2Bundle.getString(
                                        "vkey2");
                                vKey2Nonce = vKey2Bundle.getString(
                                        "vkey2_nonce");
                            }

                            // Both values must be non-empty for success. Example: a non-empty
                            // vkey2 with an empty nonce returns 11, so registration does not
                            // start.
                            if (TextUtils.isEmpty(vKey2) || TextUtils.isEmpty(vKey2Nonce)) {
                                com.xiaomi.accountsdk.utils.d.j(TAG,
                                        "empty vKey2 or nonce value");
                                return 11;
                            }

                            return 0;
                        } catch (IOException e) {
                            com.xiaomi.accountsdk.utils.d.j(TAG, "activate error", e);
                            return 1;
                        } catch (CloudServiceFailureException e) {
                            com.xiaomi.accountsdk.utils.d.j(TAG, "activate error", e);
                            int errorCode = e.getErrorCode();
                            // Only cloud error codes 3 and 11 are remapped, to 3 and 6. Any other
                            // code returns 11, whether it is thrown before the activation result
                            // arrives or while fetching vKey2.
                            switch (errorCode) {
                                case 3:
                                    return 3;
                                case 11:
                                    return 6;
                            }
                            return 11;
                        } catch (OperationCancelledException e) {
                            com.xiaomi.accountsdk.utils.d.j(TAG, "activate error", e);
                            return 11;
                        }
                    }
                })
                .setOnSuccess(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the fields filled by the action above.
                        startRegisterTask(activatePhone, activateHashedSimId,
                                vKey2, vKey2Nonce);
                    }
                })
                .setOnError(new UpLinkActivateTask.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        // The message comes from the task. The only button switches to downlink
                        // registration.
                        new MessageDialog.Builder(getActivity())
                                .setTitle(Res.PassportStrings.passport_reg_failed)
                                .setMessage(error)
                                .setPositiveButton(
                                        Res.PassportStrings.passport_reg_btn_using_other_phone,
                                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openDownLinkRegister();
                            }
                        }).create().show();
                    }
                })
                .build();
        uplinkTask.executeOnExecutor(TaskExecutors.getExecutor(), new Void[0]);
        trackTask(uplinkTask);
    }

    /**
     * Builds the auth token from the account's service token and security value, then passes it
     * with the user id to the callback. Without a callback nothing is built or reported.
     */
    protected void notifyLoginSuccess(AccountInfo info) {
        if (callback != null) {
            String authToken = com.xiaomi.accountsdk.account.data.d
                    .a(info.getServiceToken(), info.getSecurity()).a();
            callback.onLoginSuccess(info.getUserId(), authToken);
        }
    }

    /**
     * Must be set before a login finishes, or the success is not passed on.
     */
    public void setLoginCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * do some works after check find device.
     *
     * @param runnable The task that should be run.
     */
    protected void runAfterDeviceCheck(Runnable runnable) {
        // The runnable is never run here directly; it is handed to the host together with the
        // service id. With no callback, or a null runnable, the action is dropped.
        if (runnable != null && callback != null) {
            callback.blockingForCheckFindDevice(runnable, serviceId);
        }
    }

    /**
     * Only REQUEST_LOGIN results, which come back from notification verification, are handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // With RESULT_OK, the user id and token come from the result extras, or are null
                // if no data intent came back. Any other result code, including a cancel, shows
                // the re-login notice.
                if (Activity.RESULT_OK == resultCode) {
                    trackLoginSuccess();

                    // notify caller
                    if (callback != null) {
                        String userId = data != null ? data.getStringExtra("extra_user_id") : null;
                        String authToken = data != null
                                ? data.getStringExtra("extra_authtoken")
                                : null;
                        callback.onLoginSuccess(userId, authToken);
                    }
                    saveLastLoginInfo();
                    recordEvent("do_identification_success");
                } else {
                    String error = getString(Res.PassportStrings.passport_relogin_notice);
                    showLoginError(error);
                }
                break;
        }
    }

    /**
     * Downloads the captcha. A non-null result shows the bitmap and keeps the paired token for the
     * next login; a null result leaves the old image and token in place. The previous task
     * reference is replaced.
     */
    protected void loadCaptcha(String captchaUrl) {
        captchaTask = new CaptchaTask.Builder()
                .setUrl(captchaUrl)
                .setCallback(new CaptchaTask.Callback() {
                    @Override
                    public void onCaptchaLoaded(Pair<Bitmap, String> result) {
                        if (result != null) {
                            captchaImage.setImageBitmap(result.first);
                            captchaToken = result.second;
                        }
                    }
                })
                .build();
        captchaTask.executeOnExecutor(TaskExecutors.getExecutor(), new Void[0]);
    }

    /**
     * Opens the notification page under REQUEST_LOGIN, so its outcome comes back through
     * onActivityResult.
     */
    protected void startNotificationVerify(String notificationUrl, String sid) {
        recordEvent("need_notification");

        startActivityForResult(NotificationIntents.createIntent(getActivity(), notificationUrl,
                sid, true, null, isProvision), REQUEST_LOGIN);
    }

    /**
     * Replaces this fragment inside its parent container with Step2LoginFragment, passing the
     * sign, qs and callback values from the meta login data. The hosting activity must implement
     * Step2LoginFragment.Callback or the cast throws. The form values are saved right after the
     * switch is requested.
     */
    protected void startStep2Login(String userId, String sid,
                                   MetaLoginData data, String step1Token) {
        recordEvent("need_step2");
        Step2LoginFragment step2LoginFragment = Step2LoginFragment.create(userId, sid,
                data.sign, data.qs, data.callback, step1Token,
                (Step2LoginFragment.Callback) getActivity(), isProvision);
        ActivityUtils.startFragment(getActivity(), step2LoginFragment, false,
                ((ViewGroup) getView().getParent()).getId());
        saveLastLoginInfo();
    }

    /**
     * Hook that subclasses can override; the base version goes straight to doPasswordLogin.
     */
    protected void loginWithCredentials(String name, String pw, String captchaCode,
                                      String captchaToken, String sid) {
        doPasswordLogin(name, pw, captchaCode, captchaToken, sid);
    }

    /**
     * Applies the visibility to both the password field and the eye icon through ActivityUtils.
     */
    protected void setPasswordVisible(boolean visible) {
        ActivityUtils.togglePasswordVisibility(passwordEdit, showPasswordImg, visible,
                getResources());
    }

    /**
     * Always clears the typed code. An empty URL hides the captcha area and keeps captchaUrl as it
     * was. A non-empty URL is remembered, loaded and shown. Example: tapping the image calls this
     * with the stored URL and fetches a fresh image and token.
     */
    protected void updateCaptcha(String captchaUrl) {
        captchaCodeEdit.setText(null);
        if (TextUtils.isEmpty(captchaUrl)) {
            captchaArea.setVisibility(View.GONE);
        } else {
            this.captchaUrl = captchaUrl;
            loadCaptcha(captchaUrl);
            captchaArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs one password login at a time; a call while one is pending is logged and ignored. It
     * shows the checking dialog and builds the login parameters from the name, captcha code,
     * captcha token, password, sid and ticket token. The callback hides the dialog, then either
     * saves the account or turns the failure into a message and an error type.
     */
    protected void doPasswordLogin(String name, String pw, String captchaCode, String captchaToken,
                                   final String sid) {
        if (isTaskRunning(UIControllerType.PASSWORD)) {
            com.xiaomi.accountsdk.utils.d.g(TAG, "password login has not finished");
            return;
        }
        showCheckingProgress();
        PasswordLoginParams parameter = new PasswordLoginParams.a_2()
                .a(name)
                .d(captchaCode).
                        e(captchaToken)
                .b(pw)
                .c(sid)
                .g(ticketToken)
                .a();
        // This is matched by LoginStateTracker.end in the callback's finally block, which runs
        // whatever reading the result throws.
        LoginStateTracker.begin();
        PasswordCallback passwordCallback = new PasswordCallback() {

            @Override
            protected void onComplete(PasswordTask task) {
                String errorMessage = null;
                String errorType = null;
                dismissProgress();
                // On success both error values stay null, so no dialog or report follows.
                try {
                    AccountInfo accountInfo = (AccountInfo) task.get();
                    addOrUpdateAccount(accountInfo);
                } catch (InterruptedException e) {
                    com.xiaomi.accountsdk.utils.d.j(TAG, "interrupted", e);
                    errorMessage = getString(Res.PassportStrings.passport_error_unknown);
                } catch (ExecutionException e) {
                    try {
                        // handleError throws the task's underlying failure again so that each type
                        // can be caught below. Each branch sets the message to show and, where
                        // given, the type to report.
                        task.handleError(e);
                    } catch (IOException ex) {
                        com.xiaomi.accountsdk.utils.d.j(TAG, "network error", ex);
                        errorMessage = getString(Res.PassportStrings.passport_error_network);
                        errorType = "network_error";
                    } catch (NeedCaptchaException ex) {
                        com.xiaomi.accountsdk.utils.d.j(TAG, "need captcha");
                        errorMessage = getString(Res.PassportStrings.passport_wrong_captcha);
                        errorType = "captcha_error";
                        // Example: the first demand shows the captcha silently and sets the flag
                        // to false. The next demand, after a bad code, shows the wrong-captcha
                        // dialog, reports captcha_error and loads a new captcha.
                        if (firstCaptchaAttempt) {
                            errorMessage = null;
                            errorType = null;
                            firstCaptchaAttempt = false;
                        }
                        updateCaptcha(ex.getCaptchaUrl());
                    } catch (InvalidUserNameException ex) {
                        com.xiaomi.accountsdk.utils.d.j(TAG, "nonExist user name", ex);
                        errorMessage = getString(Res.PassportStrings.passport_error_user_name);
                    } catch (InvalidResponseException ex) {
                        com.xiaomi.accountsdk.utils.d.j(TAG, "invalid response", ex);
                        errorMessage = getString(Res.PassportStrings.passport_error_server);
                        errorType = "server_error";
                    } catch (AccessDeniedException ex) {
                        com.xiaomi.accountsdk.utils.d.j(TAG, "access denied", ex);
                        errorMessage = getString(Res.PassportStrings.passport_access_denied);
                        errorType = "access_denied";
                    } catch (InvalidCredentialException ex) {
                        com.xiaomi.accountsdk.utils.d.j(TAG, "wrong password", ex);
                        errorMessage = getString(Res.PassportStrings.passport_bad_authentication);
                        errorType = "password_error";
                        // A captcha URL that comes with a wrong password also ends the silent
                        // first attempt, so a later captcha demand is shown as an error.
                        if (!TextUtils.isEmpty(ex.getCaptchaUrl())) {
                            firstCaptchaAttempt = false;
                            updateCaptcha(ex.getCaptchaUrl());
                        }
                    } catch (NeedVerificationException ex) {
                        // The second-step and notification cases are not errors. Both values are
                        // cleared and the flow moves to another screen.
                        errorMessage = null;
                        errorType = null;
                        com.xiaomi.accountsdk.utils.d.j(TAG, "need step2 login", ex);
                        startStep2Login(ex.getUserId(), sid, ex.getMetaLoginData(),
                                ex.getStep1Token());
                    } catch (NeedNotificationException ex) {
                        errorMessage = null;
                        errorType = null;
                        com.xiaomi.accountsdk.utils.d.j(TAG, "need notification", ex);
                        startNotificationVerify(ex.getNotificationUrl(), sid);
                    } catch (IllegalDeviceException ex) {
                        com.xiaomi.accountsdk.utils.d.j(TAG, "illegal device id ", ex);
                        errorMessage = getString(Res.PassportStrings.passport_error_device_id);
                        errorType = "illegal_device_id";
                    } catch (RemoteException ex) {
                        com.xiaomi.accountsdk.utils.d.j(TAG, "remote exception", ex);
                        errorMessage = getString(Res.PassportStrings.passport_error_unknown);
                    }
                } finally {
                    LoginStateTracker.end();
                }

                // The message and the type are independent. The invalid user name, interrupt and
                // remote-exception cases show a dialog but report no type.
                if (errorMessage != null) {
                    showLoginError(errorMessage);
                }

                if (errorType != null) {
                    ErrorReporter.report(errorType);
                }
            }
        };

        PasswordTask passwordTask = AccountTaskLauncher.with(getActivity())
                .launch(parameter, passwordCallback);
        runningRequests.put(UIControllerType.PASSWORD, passwordTask);
    }

    /**
     * When the subclass intercepts back, the screen finishes with RESULT_CANCELED and the press
     * counts as handled; otherwise the parent decides.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (shouldInterceptBack()) {
            finishWithResult(Activity.RESULT_CANCELED);
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    /**
     * The base class never intercepts; subclasses override this to close on back.
     */
    protected boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Compares the clicked view by identity against the four views that onCreateView registered
     * with this listener.
     */
    @Override
    public void onClick(View v) {
        if (v == showPasswordImg) {
            passwordVisible = !passwordVisible;
            setPasswordVisible(passwordVisible);
        } else if (v == loginButton) {
            trackLoginClick();
            validateAndLogin();
        } else if (v == forgotPassword) {
            recordEvent("click_forgot_password_btn");
            // findPwdOnPc comes from the arguments and picks the dialog over the forgot-password
            // page.
            if (findPwdOnPc) {
                showFindPasswordDialog();
            } else {
                PageTracker.openForgotPasswordPage(getActivity());
            }
        } else if (v == captchaImage) {
            updateCaptcha(captchaUrl);
        }
    }

    protected void trackLoginClick() {
        recordEvent("click_login_btn");
        recordAction("click_login_btn");
    }

    /**
     * Reads the launch arguments. In the auto-login case it logs in at once and skips the
     * email-only flag, the country code and the find-password flag, so they keep their defaults:
     * false, null and false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            serviceId = extras.getString("extra_service_id");
            ticketToken = extras.getString("extra_ticket_token");

            autoLoginFromReg = extras.getBoolean("extra_auto_login", false);
            if (autoLoginFromReg) {
                loginAfterRegister();
            } else {
                loginExceptPhone = extras.getBoolean(EXTRA_LOGIN_EXCEPT_PHONE, false);
                extras.remove(EXTRA_LOGIN_EXCEPT_PHONE);

                // Falls back to the China country code when the argument is missing.
                countryIso = extras.getString("extra_build_region_info", Locale.CHINA.getCountry());
                findPwdOnPc = extras.getBoolean("extra_find_pwd_on_pc", false);
            }
        }
    }

    /**
     * Inflates the provisioning or the normal layout and binds the form views. The saved account
     * name, the configures and the show-password area are handled later in onViewCreated.
     * setPasswordVisible applies passwordVisible again so a rebuilt view keeps the toggle state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(isProvision ?
                Res.PassportLayouts.passport_miui_provision_base_login_fragment :
                Res.PassportLayouts.passport_base_login_fragment, container, false);
        loginPrompt = (TextView) v.findViewById(Res.PassportIds.login_prompt);
        accountNameEdit = (PassportGroupEditText) v.findViewById(Res.PassportIds.et_account_name);
        phoneAccountNameArea = v.findViewById(Res.PassportIds.phone_account_name_area);
        phoneRegionIso = (TextView) v.findViewById(Res.PassportIds.phone_region_iso);
        phoneEdit = (EditText) v.findViewById(Res.PassportIds.phone_account_name);
        accountNameEdit.setStyle(PassportGroupEditText.Style.FirstItem);
        if (loginExceptPhone) {
            recordEvent("visit_email_login_page");
            accountNameEdit.setHint(Res.PassportStrings.passport_email_or_id_hint_text);
        }

        passwordEdit = (PassportGroupEditText) v.findViewById(Res.PassportIds.et_account_password);
        passwordEdit.setStyle(PassportGroupEditText.Style.LastItem);

        captchaCodeEdit = (PassportGroupEditText) v.findViewById(Res.PassportIds.et_captcha_code);
        captchaCodeEdit.setStyle(PassportGroupEditText.Style.SingleItem);

        captchaImage = (ImageView) v.findViewById(Res.PassportIds.et_captcha_image);
        captchaImage.setOnClickListener(this);

        captchaArea = v.findViewById(Res.PassportIds.et_captcha_area);

        showPasswordImg = (ImageView) v.findViewById(Res.PassportIds.show_password_img);
        showPasswordImg.setOnClickListener(this);
        setPasswordVisible(passwordVisible);

        forgotPassword = (TextView) v.findViewById(Res.PassportIds.forgot_pwd);
        forgotPassword.setOnClickListener(this);

        loginButton = (Button) v.findViewById(Res.PassportIds.btn_login);
        loginButton.setOnClickListener(this);

        return v;
    }

    /**
     * Cancels pending futures, activation and register tasks and an unfinished captcha download,
     * and resets PageTracker, before the parent's teardown.
     */
    @Override
    public void onDestroy() {
        cancelRunningRequests();

        cancelActiveTasks();

        PageTracker.reset();

        if (captchaTask != null && captchaTask.getStatus() != AsyncTask.Status.FINISHED) {
            captchaTask.cancel(true);
            captchaTask = null;
        }
        super.onDestroy();
    }

    /**
     * Unregisters the SMS receiver registered in onResume, if there is one, and clears the field
     * so the next onResume starts fresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (smsReceiver != null) {
            getActivity().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Only provisioning mode listens for incoming SMS, and received messages go to SmsCodeHandler.
     * Registration happens on every resume and is undone on every pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isProvision) {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            smsReceiver = new SmsReceiver(new SmsCodeHandler(getActivity()));
            getActivity().registerReceiver(smsReceiver, filter);
        }
    }

    /**
     * Prefills the saved account name with the cursor at its end, then applies the configures.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String accountName = getLastLoginAccountName();
        if (!TextUtils.isEmpty(accountName) && accountNameEdit != null) {
            accountNameEdit.setText(accountName);
            accountNameEdit.setSelection(accountName.length());
        }
        applyConfigures();
        // Looked up here rather than in onCreateView. The watcher touches this view, so the
        // watcher is added only when it and the password field exist. In provisioning mode the
        // form starts with the forgot-password link shown and the toggle hidden.
        showPasswordArea = view.findViewById(Res.PassportIds.show_password_img_area);
        if (isProvision && passwordEdit != null && showPasswordArea != null) {
            setPasswordAreaVisible(true);
            passwordEdit.addTextChangedListener(passwordWatcher);
        }
    }

    /**
     * The skip dialog appears only once the host's find-device check runs the runnable; with no
     * callback it never appears.
     */
    protected void showSkipLoginConfirm() {
        runAfterDeviceCheck(new Runnable() {
            @Override
            public void run() {
                showSkipLoginDialog();
            }
        });
    }

    /**
     * Only notifies the host; with no callback it does nothing.
     */
    protected void checkFindDeviceStatus() {
        if (callback != null) {
            callback.onCheckFindDeviceStatus(serviceId);
        }
    }

    /**
     * Checks the fields in order and stops at the first failure: empty name, then empty password,
     * then an empty code while the captcha area is visible. Example: a name with an empty password
     * sets only the password error. Valid input logs in after the host's find-device check.
     */
    protected void validateAndLogin() {
        final String accountName = accountNameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        String captchaCode = null;
        // The code is read only when the edit itself is visible; otherwise null is sent as the
        // captcha code.
        if (captchaCodeEdit.getVisibility() == View.VISIBLE) {
            captchaCode = captchaCodeEdit.getText().toString();
        }
        if (TextUtils.isEmpty(accountName)) {
            accountNameEdit.setError(getString(Res.PassportStrings.passport_error_empty_username));
        } else if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(Res.PassportStrings.passport_error_empty_pwd));
        } else if (captchaArea.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(captchaCode)) {
            captchaCodeEdit.setError(getString(Res.PassportStrings.passport_error_empty_captcha_code));
        } else {
            final String finalCaptchaCode = captchaCode;
            runAfterDeviceCheck(new Runnable() {
                @Override
                public void run() {
                    loginWithCredentials(accountName, password, finalCaptchaCode, captchaToken, serviceId);
                }
            });
        }
    }

    /**
     * Shows a failure dialog whose only button, OK, closes it.
     */
    protected void showLoginError(String message) {
        MessageDialog.Builder messageDialog = new MessageDialog.Builder(getActivity());
        messageDialog.setTitle(Res.PassportStrings.passport_login_failed);
        messageDialog.setMessage(message);
        messageDialog.setPositiveButton(android.R.string.ok, null);
        messageDialog.show();
    }

    /**
     * Shows or hides the prompt, the forgot-password link and the login button by their configure
     * ids, using the inherited applyConfigure.
     */
    protected void applyConfigures() {
        applyConfigure(loginPrompt, AppConfigure.ConfigureId.LOGIN_PROMPT, true);
        applyConfigure(forgotPassword, AppConfigure.ConfigureId.FORGOT_PASSWORD, true);
        applyConfigure(loginButton, AppConfigure.ConfigureId.LOGIN_BUTTON, true);
    }

    /**
     * The action name tells auto-login after registration apart from a normal login.
     */
    protected void trackLoginSuccess() {
        recordEvent("login_success");
        recordAction(autoLoginFromReg ? "auto_login_success_from_reg_success"
                : "login_success");
    }

    /**
     * A null SimManager counts as no SIM card. The result is also recorded as an event.
     */
    protected boolean hasSimCard() {
        boolean hasSimCard = SimManager.getInstance() != null &&
                SimManager.getInstance().isAvailable();
        recordEvent(hasSimCard ? "has_sim_card" : "no_sim_card", hasSimCard);
        return hasSimCard;
    }

    /**
     * Refreshes upLinkSlots before the checks, so the field is updated even when false is
     * returned. Because of short-circuiting, hasSimCard and its event run only when the configure
     * allows the button. A non-null but empty slot array still passes.
     */
    protected boolean canShowUpLink() {
        upLinkSlots = getActiveSimSlots();
        return getDisplay(AppConfigure.ConfigureId.UP_LINK_REGISTER_BUTTON, true)
                && hasSimCard()
                && callback != null
                && upLinkSlots != null;
    }

    /**
     * Collects the indexes of active slots in ascending order, or returns null without a
     * SimManager. Example: with 2 slots of which only slot 1 is active, activeSlotCount is 1 and
     * the result is {1}.
     */
    protected int[] getActiveSimSlots() {
        if (SimManager.getInstance() == null) {
            return null;
        }

        int activeIndex = 0;
        int activeSlotCount = SimManager.getInstance().getActiveSlotCount();
        int slotCount = SimManager.getInstance().getSlotCount();
        int[] activeSlotIndex = new int[activeSlotCount];
        for (int simIndex = 0; simIndex < slotCount; simIndex++) {
            if (SimManager.getInstance().isSlotActive(simIndex)) {
                activeSlotIndex[activeIndex++] = simIndex;
            }
        }

        return activeSlotIndex;
    }

    /**
     * Forwards all of this fragment's arguments, plus the downlink register type index, to the
     * registration activity under REQUEST_REG.
     */
    protected void openDownLinkRegister() {
        recordEvent("visit_downLink_reg_page", false);
        recordAction("click_reg_btn");

        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
        intent.putExtras(getArguments());
        intent.putExtra("register_type_index", RegisterType.DOWN_LINK_PHONE.ordinal());
        intent.setPackage(getActivity().getPackageName());
        startActivityForResult(intent, REQUEST_REG);
    }

    /**
     * Returns null when no account name has been saved yet.
     */
    protected String getLastLoginAccountName() {
        SharedPreferences preferences = getActivity()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(LAST_LOGIN_ACCOUNT_NAME_KEY, null);
    }

    /**
     * Returns null when no phone number has been saved yet.
     */
    protected String getLastLoginPhoneNum() {
        SharedPreferences preferences = getActivity()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(LAST_LOGIN_PHONE_NUM_KEY, null);
    }

    /**
     * Returns null when no country code has been saved yet, for example after logins where
     * countryIso was null.
     */
    protected String getLastLoginCountryIso() {
        SharedPreferences preferences = getActivity()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(LAST_LOGIN_COUNTRY_ISO_KEY, null);
    }
}
