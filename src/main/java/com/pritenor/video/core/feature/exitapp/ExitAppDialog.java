/*
 * Shows the exit confirmation dialog and reports its events to the statistics service.
 * showExitAppDialog builds a UIExitAppDialog from the card list and gives it a close action that
 * dismisses the dialog. It then reports the show event and displays the dialog full-screen under
 * KEY_EXITAPP. reportExitApp is also called by the dialog's view for its close, exit, shortcut and
 * uncheck events.
 */
package com.pritenor.video.core.feature.exitapp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.statistics.XiaomiStatistics;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.utils.DialogUtils;

import java.util.List;

public class ExitAppDialog extends CoreDialogUtils {
    public static final String KEY_EXITAPP = "KEY_EXITAPP";
    private static final String EVENT_EXIT_APP_DIALOG = "exit_app_dialog";

    public static final String EVENT_CLOSE_DIALOG = "close_dialog";
    public static final String EVENT_EXIT_APP = "exit_app";
    public static final String EVENT_CREATE_SHORTCUT = "create_shortcut";
    public static final String EVENT_UNCHECK_SHORTCUT = "uncheck_shortcut";
    public static final String EVENT_EXIT_APP_DIALOG_SHOW = "exit_app_dialog_show";
    /**
     * Deep link that the exit shortcut opens; UIExitAppDialog passes it to
     * ShortcutUtils.createIntent.
     */
    public static final String LINK_EXIT_APP_SHORTCUT = "fv://Feed?url=feed/op-tv-recom&title=快视频&ref=exit_shortcut&back_scheme=fv://Main?";

    /**
     * 退出App的弹窗
     *
     * @param context
     * @param tinyCardList
     */
    public static void showExitAppDialog(Context context, List<TinyCardEntity> tinyCardList) {
        UIExitAppDialog uiExitAppDialog = new UIExitAppDialog(context);
        uiExitAppDialog.setViews(tinyCardList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the close button and a tapped card run this action, so either one dismisses
                // the dialog through its context.
                DialogUtils.dismiss(context);
            }
        });

        reportExitApp(context, ExitAppDialog.EVENT_EXIT_APP_DIALOG_SHOW);
        Dialog dialog = initDialog(context, uiExitAppDialog,
                false);
        // Gravity.FILL stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setGravity(Gravity.FILL);
        showDialog(context, dialog, KEY_EXITAPP);
    }

    public static void reportExitApp(Context context, String event) {
        // Every event is reported under category v2_user and name exit_app_dialog, with the event
        // string as the "event" parameter.
        XiaomiStatistics.reportStatistics(context, "v2_user", EVENT_EXIT_APP_DIALOG, new XiaomiStatistics.StatisticsEntity().append("event", event));
    }
}
