/*
 * Turns app chooser broadcasts into analytics events: a shown broadcast and an item-select
 * broadcast each produce one StatisticsEntity that is reported through StatisticsUtils2. Only
 * intents carrying a chooser id are tracked. Click events add the selected position, the chosen
 * package and whether that package is this app; show events are always marked as a miss.
 */
package com.pritenor.video.feature.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils2;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

/**
 * Analytics for AppChooser.
 */
public class AppChooserAnalyticsReceiver extends BroadcastReceiver {

    private static final String TAG = "AppChooserAnalyticsReceiver";

    /**
     * Both actions are prefixed with the application id, so broadcasts using another prefix fall
     * through onReceive untracked.
     */
    private static final String ACTION_SELECT = AppConfig.APPLICATION_ID + ".action_app_chooser_item_select";
    private static final String ACTION_SHOWN = AppConfig.APPLICATION_ID + ".action_app_chooser_shown";

    private static final int TYPE_CLICK = 1;
    private static final int TYPE_SHOW = 0;

    /**
     * Several of these keys double as field names in the reported event, so renaming one changes
     * both what is read from the intent and what is reported.
     */
    private static final String EXTRA_SELECTED_TYPE = "selectedType";
    private static final String ALWAYS = "always";
    private static final String ONCE = "once";
    private static final String EXTRA_OFFICAL_RECOMMENDATION = "hasOfficalRecommendation";
    private static final String EXTRA_CHOOSER_ID = "chooserId";
    private static final String EXTRA_RECOMMEND_FIRST = "recommendFirstItem";
    private static final String EXTRA_PAKCAGES = "displayPackages";
    private static final String EXTRA_SELECTED_POS = "selectedItem";
    private static final String EXTRA_REFAPP = "from";
    private static final String EXTRA_SELECTAPP = "name";
    private static final String EXTRA_MAX_COUNT_PER_SCREEN = "maxCountPerScreen";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than the two above are ignored without reporting anything.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_SELECT)) {
            track(intent, TYPE_CLICK);
        } else if (TextUtils.equals(action, ACTION_SHOWN)) {
            track(intent, TYPE_SHOW);
        }
    }

    private void track(Intent intent, int type) {
        // -1 is the default used when the extra is missing, so it doubles as the drop signal.
        int chooserId = intent.getIntExtra(EXTRA_CHOOSER_ID, -1);
        if (chooserId == -1) {
            // drop the unintended message who doesn't have id.
            return;
        }
        StatisticsEntity event = new StatisticsEntity();
        event.append(EXTRA_RECOMMEND_FIRST, String.valueOf(intent.getBooleanExtra(EXTRA_RECOMMEND_FIRST, false)))
                .append(EXTRA_CHOOSER_ID, String.valueOf(chooserId));
        if (type == TYPE_CLICK) {
            // A missing position is still reported as "-1", but the package lookup below is
            // skipped.
            int selectedItem = intent.getIntExtra(EXTRA_SELECTED_POS, -1);
            event.append(EXTRA_SELECTED_POS, String.valueOf(selectedItem));
            // If the selected type is neither "always" nor "once", no event key is set in this
            // branch.
            if (TxtUtils.equals(intent.getStringExtra(EXTRA_SELECTED_TYPE), ALWAYS)) {
                event.setEventKey("appcs_always_click");
            } else if (TxtUtils.equals(intent.getStringExtra(EXTRA_SELECTED_TYPE), ONCE)) {
                event.setEventKey("appcs_once_click");
            }
            List<String> pakcages = intent.getStringArrayListExtra(EXTRA_PAKCAGES);
            // Bounds check before indexing: with three packages and selectedItem 2, the third
            // package is reported as "name" and marked a hit if it equals this app's id.
            if (pakcages != null && selectedItem >= 0 && pakcages.size() > selectedItem) {
                event.append(EXTRA_SELECTAPP, pakcages.get(selectedItem));
                if (TxtUtils.equals(AppConfig.APPLICATION_ID, pakcages.get(selectedItem))) {
                    event.append("from_ref", "appcs_hit");
                } else {
                    event.append("from_ref", "appcs_miss");
                }
            }
        } else {
            // Show events carry no selection, so they are always tagged as a miss.
            event.setEventKey("video_appchooser_show");
            event.append("from_ref", "appcs_miss");
        }
        // The referring app comes from the "refApp" extra but is reported under the "from" field.
        event.append(EXTRA_REFAPP, intent.getStringExtra("refApp"));
        // Reported as "1" when the chooser flagged an official recommendation, otherwise "0".
        event.append("version", intent.getBooleanExtra(EXTRA_OFFICAL_RECOMMENDATION, false) ? "1" : "0");
        StatisticsUtils2.getInstance().reportEventStatistics(event);
    }
}
