/*
 * Background service that handles intents with ACTION_INSTALL_COMPLETED_NTF. It reads a JSON
 * LauncherInfoEntity from the "params" extra and passes its target and additional targets to
 * CommonLauncher.launchIntenterWithRetry. IntentService runs onHandleIntent on a worker thread,
 * one intent at a time, and intents with other actions are ignored.
 */
package com.pritenor.video.common.launcher;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.framework.log.LogUtils;

public class LauncherIntentService extends IntentService {

    private static final String TAG = "LauncherIntentService";

    public static final String ACTION_INSTALL_COMPLETED_NTF = "video.ad.ACTION_INSTALL_COMPLETED";

    private static final String KEY_PARAMS = "params";

    public LauncherIntentService(String name) {
        super(name);
    }

    /**
     * No-argument constructor that names the worker thread after TAG, so the system can
     * instantiate the service.
     */
    public LauncherIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals(LauncherIntentService.ACTION_INSTALL_COMPLETED_NTF)) {
            String params = intent.getStringExtra(KEY_PARAMS);
            doLaunch(params);
        }
    }

    private void doLaunch(String params) {

        if (TextUtils.isEmpty(params)) {
            return;
        }

        // Any parse or launch exception is printed and swallowed, and so are a null entity and
        // empty params. In each of these cases nothing is launched.
        try {

            LauncherInfoEntity entity = GlobalGson.get().fromJson(params, LauncherInfoEntity.class);

            if (entity == null) {
                return;
            }

            LogUtils.d(TAG, "launchIntenterWithRetry");
            CommonLauncher.launchIntenterWithRetry(LauncherIntentService.this,
                    entity.getTarget(),
                    entity.getTargetAddition(),
                    1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
