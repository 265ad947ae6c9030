/*
 * Top bar for the full-screen online player, holding the title and subtitle, a back control, a
 * clock, a battery icon and a notch spacer. onFinishInflate finds the child views and sizes the
 * bar for the current orientation; onConfigurationChanged repeats that sizing. Whenever the bar or
 * its parent changes visibility, the clock text is refreshed. When the bar becomes visible, a
 * one-shot BatteryController registers for battery broadcasts, updates the icon and unregisters
 * itself. The back click exits through an attached VideoProxy or finishes the hosting Activity.
 * getDisPlayCutPadding measures a side display cutout that overlaps the bar.
 */
package com.pritenor.videoplayer.ui.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.settings.PlayerSettings;
import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.menu.Menu;

public class OnlineTopBar extends LinearLayout {

    private View mNotchView;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private View mBackView;
    private Menu mMenu;
    private BatteryController mBatteryController;
    private BatteryStatusIconView mBatteryView;
    private TextView mCurrentTimeView;
    private VideoProxy mVideoProxy;

    public OnlineTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnlineTopBar(Context context) {
        super(context);
        init();
    }

    public void updateStatus(CharSequence title, CharSequence subTitle, boolean isLive, boolean isLiveNow) {
        // For live content the subTitle argument is ignored: the subtitle shows a live-now or
        // look-back label in the live color. Otherwise the subtitle text is set but the view is
        // hidden.
        if (isLive) {
            String text;
            if (isLiveNow) {
                text = getResources().getString(R.string.live_now);
            } else {
                text = getResources().getString(R.string.live_look_back);
            }
            mSubTitleView.setText(text);

            mTitleView.setText(title);
            mSubTitleView.setVisibility(VISIBLE);
            mSubTitleView.setTextColor(getResources().getColor(R.color.vp_full_screen_live_now));
        } else {
            mTitleView.setText(title);
            mSubTitleView.setText(subTitle);
            mSubTitleView.setVisibility(GONE);
        }
    }

    private void init() {
        // Only one controller exists per bar, so the release() call inside its onReceive acts on
        // this same receiver.
        mBatteryController = new BatteryController(getContext());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustNotchView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void adjustNotchView(boolean landscape) {
        // The bar's base height; on a notch screen the status bar height is added on top.
        int topbarHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.vp_topbar_height);

        // In landscape, or on a screen without a notch, the spacer is hidden and the bar keeps its
        // base height. In portrait on a notch screen, the spacer takes the status bar height and
        // the bar grows by the same amount; for example, 48 px plus a 30 px status bar gives 78
        // px.
        if (landscape || !DeviceUtils.isNotchScreen()) {
            mNotchView.setVisibility(GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, topbarHeight);
            // Both branches replace the bar's layout params with new ones, dropping any margins or
            // rules set in XML.
            setLayoutParams(params);
        } else {
            int statusBarHeight = DeviceUtils.getInstance().getStatusBarHeight(getContext());
            // LinearLayout params, because the spacer is a child of this LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight);
            mNotchView.setLayoutParams(params);
            mNotchView.setVisibility(VISIBLE);

            setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, topbarHeight + statusBarHeight));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNotchView = findViewById(R.id.vp_notch_view);
        mTitleView = findViewById(R.id.vp_top_title);
        mSubTitleView = findViewById(R.id.vp_top_sub_title);
        mBackView = findViewById(R.id.vp_top_back);
        // Only the back view gets the shared listener, which checks for it by identity.
        mBackView.setOnClickListener(mOnClickListener);
        mBatteryView = findViewById(R.id.vp_battery);
        mCurrentTimeView = findViewById(R.id.vp_current_time);
        mMenu = (Menu) findViewById(R.id.vp_menu);

        // Sizes the bar once at inflation, because onConfigurationChanged fires only on later
        // changes.
        adjustNotchView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public Menu getmMenu() {
        return mMenu;
    }

    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBackView) {
                // With a proxy attached, the player exits and two play reports are sent. Without
                // one, the context must be an Activity, which is then finished.
                if (mVideoProxy != null) {
                    mVideoProxy.exitPlayer();
                    PlayReport.reportChangeOrientation(PlayReport.getPlayId(), "1"
                            , "1", GlobalValueUtil.getStringValue("video_type"), GlobalValueUtil.getStringValue("play_position"));
                    PlayReport.reportPlayBack(PlayReport.getPlayId(), GlobalValueUtil.getStringValue("video_type"),
                            "1");
                } else {
                    ((Activity) getContext()).finish();
                }
                // Recorded in both cases, under the hosting context's class name.
                Statistics.recordOnlineControllerAction(getContext().getClass().getSimpleName(), "Fullscreen_back", null);
            }
        }
    };

    public void attachVideoProxy(VideoProxy videoProxy) {
        mVideoProxy = videoProxy;
    }

    public int getDisPlayCutPadding(Activity activity, boolean isLeft) {
        // Returns 0 below Android Q, when no activity is given, when notch support is off in
        // PlayerSettings, or when there is no display or cutout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || activity == null
                || !SingletonManager.get(PlayerSettings.class).isNotchEnable()) {
            return 0;
        }
        Display display = activity.getWindow().getDecorView().getDisplay();
        if (display == null) {
            return 0;
        }
        DisplayCutout cutout = display.getCutout();
        if (cutout == null) {
            return 0;
        }
        Rect rect = new Rect(0, 0, getWidth(), getHeight());

        // Before layout the bar has zero width, so the display width and the base bar height are
        // used instead.
        if (rect.width() == 0) {
            rect.right = display.getWidth();
            rect.bottom = getResources().getDimensionPixelSize(R.dimen.vp_topbar_height);
        }

        int[] location = new int[2];
        getLocationOnScreen(location);
        // Only the horizontal screen offset is applied; the vertical position stays at 0.
        rect.offset(location[0], 0);

        // Returns that side's cutout width only when its bounding rect overlaps the bar. For
        // example, a 90 px left cutout that overlaps gives 90, and one outside the bar gives 0.
        if (isLeft) {
            if (cutout.getBoundingRectLeft().intersect(rect)) {
                return cutout.getBoundingRectLeft().width();
            }
        } else {
            if (cutout.getBoundingRectRight().intersect(rect)) {
                return cutout.getBoundingRectRight().width();
            }
        }
        return 0;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Also reacts to the parent, because showing or hiding the parent leaves this bar's own
        // visibility unchanged.
        if (changedView == this || changedView == getParent()) {
            String date = FormatUtils.formatDate(FormatUtils.DATE_21);
            mCurrentTimeView.setText(date);

            if (visibility == VISIBLE) {
                // The battery is read only on becoming visible; hiding just refreshes the clock.
                mBatteryController.update(mBatteryView);
            }
        }
    }

    public class BatteryController extends BroadcastReceiver {
        /**
         * Keeps the last charging state between broadcasts, so a change can be detected.
         */
        private boolean mPlugged = false;
        private int mLevel = 0;
        private BatteryStatusIconView mBatteryView;
        private final Context mContext;

        public BatteryController(Context context) {
            mContext = context;
        }

        public void update(BatteryStatusIconView batteryView) {
            mBatteryView = batteryView;
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state right away.
            mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                boolean oldPlugged = mPlugged;
                mPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                if (oldPlugged != mPlugged) {
                    // Switching between plugged and unplugged clears the BatteryIcon state before
                    // the icon is redrawn.
                    BatteryIcon.getInstance(mContext).clear();
                }
                mLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                mBatteryView.setImageLevel(mLevel);
                mBatteryView.updateCharging(mPlugged);
                // Unregisters after the first broadcast, so the icon refreshes each time the bar
                // becomes visible rather than continuously.
                mBatteryController.release();
            }
        }

        public void release() {
            // unregisterReceiver throws when the receiver is not registered, for example on a
            // release before any update; that exception is swallowed.
            try {
                mContext.unregisterReceiver(this);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }
}
