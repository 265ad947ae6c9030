/*
 * Shows a full-screen splash ad described by a SplashEntity.Item that arrives through the
 * launching intent. createIntent packs the item, and onCreate reads it back, makes a UISplash the
 * whole content view, fills it and wires its listener. The page closes when the countdown reaches
 * zero or skip is tapped, while tapping the image opens the item's target link instead. Each exit
 * reports a reason to FReport, and onDestroy always tells SplashFetcher the splash is gone.
 */
package com.pritenor.video.core.feature.ad.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritenor.video.common.launcher.SplashEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.framework.statistics.FReport;

public class SplashActivity extends CoreOnlineAppCompatActivity {
    private static final String TAG = "Splash-Activity";
    private static final String INTENT_KEY_DATA = "intent_key_data";
    //Views
    private UISplash vSplash;
    //Data
    private SplashEntity.Item mData;

    /**
     * processIntent reads the item back under the same key with getSerializableExtra.
     */
    public static Intent createIntent(Context context,
                                      SplashEntity.Item data) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(INTENT_KEY_DATA, data);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processIntent();
        // processIntent has already called finish when no item was sent, and returning here keeps
        // the view setup from dereferencing a null item.
        if (mData == null) {
            return;
        }
        vSplash = new UISplash(this);
        vSplash.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(vSplash);
        initBase();
        initFindViews();
        initViewsValue();
        initViewsEvent();
        UITracker.tracePage(this);
    }

    private void processIntent() {
        Intent intent = getIntent();
        mData = (SplashEntity.Item) intent.getSerializableExtra(INTENT_KEY_DATA);
        if (mData == null) {
            finish();
        }
    }

    @Override
    public void initFindViews() {
    }

    @Override
    public void initViewsValue() {
        vSplash.updateView(this, mData);
    }

    @Override
    public void initViewsEvent() {
        vSplash.setAdOnCLickListener(new UISplash.AdOnClickListener() {
            @Override
            public void onImageClick() {
                // Unlike the other two exits this does not call finish. The second
                // reportSplashDisappear code tells the exits apart: 1 for skip, 2 for image tap, 3
                // for countdown end.
                SplashFetcher.clearSplashDissmissListener();
                CUtils.getInstance().openLink(SplashActivity.this, mData.target, null, null, null, 0);
                FReport.reportSplashDisappear(2, 2);
                SplashFetcher.logSplashClick("op", mData.target);
            }

            @Override
            public void onCountDown(long mMilisUtilFinish) {
                // Receives the remaining milliseconds on every tick, and 0 from the timer's
                // onFinish. The 0 arrives either when time runs out or when UISplash's image load
                // fails, and only that 0 closes the page.
                if (mMilisUtilFinish <= 0) {
                    finish();
                    FReport.reportSplashDisappear(2, 3);
                }
            }

            @Override
            public void onJumpClick() {
                finish();
                FReport.reportSplashDisappear(2, 1);
                SplashFetcher.logSplashSkip("op", mData.target);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Runs on every destruction, whichever exit led here.
        SplashFetcher.notifySplashDismiss(this);
        super.onDestroy();
    }

    @Override
    public void onUIRefresh(String name, int status, Object extra) {
    }

    @Override
    public void runAction(String action, int status, Object extra) {
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Left empty so the back key cannot dismiss the splash.
     */
    @Override
    public void onBackPressed() {
    }
}
