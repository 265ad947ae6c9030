/*
 * Builds a suggested password on a worker thread and hands it to a listener. doInBackground
 * fetches a suffix with XMPassport.fetchPwdSuffix, puts four random alphanumeric characters in
 * front of it, and redraws those four while the whole string is all digits or all letters.
 * onPreExecute shows a progress dialog on the activity that the user cannot cancel. onPostExecute
 * dismisses that dialog, shows a failure toast when the result is null, and passes the result to
 * the listener, even when it is null. The constructor is private, so instances come only from
 * Builder.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.Res;
import com.xiaomi.passport.ui.ProgressDialogFragment;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoGeneratePwdTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "AutoGeneratePwdTask";

    /**
     * Length of the random prefix only; the full password is this plus however many characters the
     * fetched suffix has.
     */
    private static final int PASSWORD_LENGTH = 4;
    private static final String NUMBERS = "0123456789";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String ALPHANUMERIC = NUMBERS + CHARS;
    /**
     * Matches a string of one or more ASCII letters and nothing else, e.g. "abCD" but not "ab1D"
     * or "".
     */
    private static final String PURE_ALPHA = "^[A-Za-z]+$";

    private final Activity activity;
    private final OnPwdGeneratedListener listener;
    /**
     * Set in onPreExecute and read in deliverResult; stays null if onPreExecute never ran.
     */
    private ProgressDialogFragment progressDialog;

    enum PwdMode {
        ALPHANUMERIC, NUMERIC, ALPHA;

        /**
         * Looks the name up without regard to case, e.g. "numeric" gives NUMERIC; an unknown name
         * such as "hex", or a null name that throws in toUpperCase, falls back to ALPHANUMERIC.
         */
        static PwdMode getByName(String name) {
            PwdMode result;
            try {
                result = PwdMode.valueOf(name.toUpperCase());
            } catch (Throwable t) {
                result = ALPHANUMERIC;
            }
            return result;
        }
    }

    private AutoGeneratePwdTask(Activity activity, OnPwdGeneratedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Draws strLength characters with replacement from the pool chosen by mode (62, 10 or 52
     * characters); a null or empty mode means alphanumeric, and a length of zero or less throws
     * IllegalArgumentException.
     */
    private String generateRandomString(int strLength, String mode) {
        String seedStr;

        if (strLength <= 0) {
            throw new IllegalArgumentException("input len error");
        }

        if (TextUtils.isEmpty(mode)) {
            mode = PwdMode.ALPHANUMERIC.name();
        }
        PwdMode pwdMode = PwdMode.getByName(mode);
        switch (pwdMode) {
            case ALPHANUMERIC:
                seedStr = ALPHANUMERIC;
                break;
            case NUMERIC:
                seedStr = NUMBERS;
                break;
            case ALPHA:
                seedStr = CHARS;
                break;
            default:
                seedStr = ALPHANUMERIC;
                break;
        }

        List<Character> charList = new ArrayList<>();
        for (char c : seedStr.toCharArray()) {
            charList.add(c);
        }
        Collections.shuffle(charList, new SecureRandom());

        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(strLength);
        for (int i = 0; i < strLength; i++) {
            // The bound is the pool length, which equals the list size, so each index is in range
            // and each draw is uniform over the pool.
            sb.append(charList.get(random.nextInt(seedStr.length())));
        }
        return sb.toString();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = null;
        try {
            String symbols = XMPassport.fetchPwdSuffix();
            String pwdSeed = generateRandomString(PASSWORD_LENGTH, PwdMode.ALPHANUMERIC.name());
            // Prefix first and then suffix, e.g. "a7Kq" followed by the fetched symbols.
            result = new StringBuffer(pwdSeed).append(symbols).toString();
            // regenerate until the password is neither digits only nor letters only
            while (TextUtils.isDigitsOnly(result) || isAlphabetic(result)) {
                pwdSeed = generateRandomString(PASSWORD_LENGTH, PwdMode.ALPHANUMERIC.name());
                result = new StringBuffer(pwdSeed).append(symbols).toString();
            }
        } catch (AccessDeniedException e) {
            Log.e(TAG, "access denied", e);
        } catch (AuthenticationFailureException e) {
            Log.e(TAG, "auth error", e);
        } catch (IOException e) {
            Log.e(TAG, "network error", e);
        } catch (InvalidResponseException e) {
            Log.e(TAG, "invalid response", e);
        }
        return result;
    }

    /**
     * The dialog is dismissed only while its host activity is alive, and dismissAllowingStateLoss
     * avoids the exception a commit would raise after state is saved. The toast and the listener
     * both depend on the activity not finishing, so a listener must accept null.
     */
    protected void deliverResult(String generatedPwd) {
        super.onPostExecute(generatedPwd);
        if (progressDialog != null && progressDialog.getActivity() != null && !progressDialog.getActivity().isFinishing()) {
            progressDialog.dismissAllowingStateLoss();
        }
        if (activity != null && !activity.isFinishing()) {
            if (generatedPwd == null) {
                Toast.makeText(activity, Res.PassportStrings.passport_pwd_generate_failure, Toast.LENGTH_LONG).show();
            }
            if (listener != null) {
                listener.onPwdGenerated(generatedPwd);
            }
        }
    }

    /**
     * Returns false for null or empty input.
     */
    public boolean isAlphabetic(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        return input.matches(PURE_ALPHA);
    }

    public interface OnPwdGeneratedListener {
        void onPwdGenerated(String pwd);
    }

    /**
     * The activity must be non-null, because onPreExecute dereferences it; the listener is
     * optional.
     */
    public static class Builder {
        private Activity activity;
        private OnPwdGeneratedListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setListener(OnPwdGeneratedListener listener) {
            this.listener = listener;
            return this;
        }

        public AutoGeneratePwdTask build() {
            return new AutoGeneratePwdTask(activity, listener);
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so it stays up until deliverResult dismisses it.
        progressDialog = new ProgressDialogFragment.ProgressDialogBuilder(2).setMessage(activity.getString(Res.PassportStrings.passport_pwd_generating)).build();
        progressDialog.setCancelable(false);
        progressDialog.show(activity.getFragmentManager(), "auto generating pwd");
    }

    @Override
    protected void onPostExecute(String pwd) {
        deliverResult(pwd);
    }
}
