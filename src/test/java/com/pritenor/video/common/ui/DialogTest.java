/*
 * Shows each dialog or popup of common/ui on a real Activity under Robolectric, clicks its views
 * by resource id, then checks the listeners that ran, whether the dialog is still showing, and the
 * settings it stored. The framework and singletons are set up before the activity is built in each
 * test. ShadowDialog.getLatestDialog gives access to a dialog that a static helper opened. The V11
 * and V12 dialogs are never shown: their views are clicked directly, because only the wiring of
 * the click listeners is under test.
 */
package com.pritenor.video.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.pritenor.video.common.R;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.ui.dialogv11.UIDialogButton;
import com.pritenor.video.common.ui.dialogv11.UIDialogButtonItem;
import com.pritenor.video.common.ui.dialogv11.UIDialogCheck;
import com.pritenor.video.common.ui.dialogv11.UIDialogV11;
import com.pritenor.video.common.ui.dialogv11.UIDialogV12;
import com.pritenor.video.framework.FrameworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs of common/ui open and report the button the user pressed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogTest {
    private Application mApp;
    private Activity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(mApp, 0, "video", false, null, false);
        SingletonManager.init(mApp);
        // setup() takes the activity through create, start and resume, so it has a window for
        // dialogs and popups to attach to.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void netUsageDialogAcceptStoresConsent() throws Exception {
        final List<String> ran = new ArrayList<>();
        MiVAlertDialog dialog = MiVAlertDialog.showNetUsageDlg(mActivity, new Runnable() {
            @Override
            public void run() {
                ran.add("accepted");
            }
        });
        // getLatestDialog returns the most recently shown dialog, here the one showNetUsageDlg
        // opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ((CheckBox) shown.findViewById(R.id.vp_no_longer_tips)).setChecked(true);
        // The "no longer tips" box is ticked before accepting. That is what makes the dialog write
        // the network alert setting that is polled below.
        shown.findViewById(R.id.dlg_btn_positive).performClick();

        assertEquals(1, ran.size());
        assertFalse(dialog.isShowing());
        // The acceptance flag can be read back at once, but the network alert value is written
        // asynchronously.
        assertTrue(Settings.isUserDeclarationAccepted(mApp));
        String stored = null;
        // Polls up to 300 × 10 ms, about 3 seconds, until the setting has a value, and then
        // expects "0".
        for (int i = 0; i < 300 && stored == null; i++) {
            Thread.sleep(10);
            stored = VideoDataORM.getSettingValueSync(mApp, Settings.KEY_ALERT_NETWORK);
        }
        assertEquals("0", stored);
    }

    @Test
    public void netUsageDialogRefuseFinishes() {
        // The runnable is null because refusing does not use it. The negative button finishes the
        // host activity.
        MiVAlertDialog.showNetUsageDlg(mActivity, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_negative).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void alertButtonWithoutListenerCloses() {
        // Two classes are named MiVAlertDialog: one in feature.mine.setting, written out in full
        // here, and one in this package. Both must close on a positive button that has a null
        // listener.
        com.pritenor.video.feature.mine.setting.MiVAlertDialog dialog = new com.pritenor.video.feature.mine.setting.MiVAlertDialog.Builder(mActivity)
                .setMessage("Saved").setPositiveButton("OK", null).create();
        dialog.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_positive).performClick();
        assertFalse(dialog.isShowing());

        MiVAlertDialog common = new MiVAlertDialog.Builder(mActivity).setMessage("Saved").setPositiveButton("OK", null).create();
        common.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_positive).performClick();
        assertFalse(common.isShowing());
    }

    @Test
    public void dialogV11ReportsButtonWithCheck() {
        final List<Boolean> clicks = new ArrayList<>();
        UIDialogV11 dialog = new UIDialogV11(mActivity);
        UIDialogButtonItem ok = new UIDialogButtonItem(mActivity).setButton(R.string.v_ok, null)
                .setClickListener(new UIDialogButtonItem.IOnClickWithCheck() {
                    @Override
                    public void onClick(boolean isChecked) {
                        clicks.add(isChecked);
                    }
                });
        // The check is created ticked (last argument true) and is never touched, so the button
        // callback must receive true.
        dialog.addLayoutUI(new UIDialogCheck(mActivity).setCheck(0, R.string.vp_no_longer_tips, null, true))
                .addLayoutUI(new UIDialogButton(mActivity).setSingleLineButton(ok));
        // The click goes to the item's inner v_btn view, which forwards it together with the state
        // of the check.
        ok.findViewById(R.id.v_btn).performClick();
        assertEquals(1, clicks.size());
        assertTrue(clicks.get(0));
    }

    @Test
    public void dialogV12ReportsAgreeAndExit() {
        final List<String> clicks = new ArrayList<>();
        UIDialogV12 dialog = new UIDialogV12(mActivity);
        dialog.setTopButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("agree");
            }
        });
        dialog.setBottomButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("exit");
            }
        });
        // Exit is clicked before agree. The recorded order then shows that each button calls its
        // own listener and not the other one.
        dialog.findViewById(R.id.v_dialog_exit_btn).performClick();
        dialog.findViewById(R.id.v_dialog_agree_btn).performClick();
        assertEquals("[exit, agree]", clicks.toString());
    }

    @Test
    public void ctaPopupReportsOkAndStopsAsking() throws Exception {
        final List<String> clicks = new ArrayList<>();
        CtaPopupWindow popup = new CtaPopupWindow(mActivity, new CtaPopupWindow.onClickListener() {
            @Override
            public void onPositivePressed() {
                clicks.add("ok");
            }

            @Override
            public void onNegativePressed() {
                clicks.add("cancel");
            }
        });
        // showAtLocation needs a window token, which the decor view of the set-up activity
        // supplies.
        popup.showAtLocation(mActivity.getWindow().getDecorView(), 0, 0);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ok_btn).performClick();
        assertEquals("[ok]", clicks.toString());
        assertFalse(popup.isShowing());
        // Pressing OK also clears the local CTA alert flag, so the popup is not asked for again.
        assertFalse(Settings.isAlertLocalCta(mApp));
    }
}
