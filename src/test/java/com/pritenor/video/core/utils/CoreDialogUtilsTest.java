/*
 * Opens two dialogs from CoreDialogUtils on a set-up Activity, after initialising the framework
 * config and singleton registry, and reads them back through Robolectric's ShadowDialog. The edit
 * dialog is checked by setting its text and clicking both buttons in order, with each callback
 * recording what it saw. The page-more dialog is checked by building every cell of its grid
 * adapter and comparing the titles in order.
 */
package com.pritenor.video.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UIEditDialog;
import com.pritenor.video.framework.FrameworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shared edit dialog opens and reports which button was pressed, with the text entered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreDialogUtilsTest {

    @Test
    public void editDialogReportsTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final List<String> choices = new ArrayList<>();
        final UIEditDialog[] edit = new UIEditDialog[1];
        // The one-element array lets the ok lambda reach the dialog that showEditOkCancel returns,
        // since the lambda is created before the result exists and may only capture effectively
        // final locals; it reads the text at click time.
        edit[0] = CoreDialogUtils.showEditOkCancel(activity, "Rename", "name",
                v -> choices.add("cancel"),
                v -> choices.add("ok:" + edit[0].getEditText()), true);
        // The latest dialog known to the shadow must be the one just opened and showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        edit[0].setEditText("Living room");
        // The buttons are told apart by their labels, as the user sees them.
        TextView first = edit[0].findViewById(R.id.v_ok);
        TextView second = edit[0].findViewById(R.id.v_cancel);
        // firstIsOk is true when the view with id v_ok carries the ok string; when false the two
        // views swap roles, so ok is clicked first whichever id holds it.
        boolean firstIsOk = activity.getString(R.string.v_ok).contentEquals(first.getText());
        (firstIsOk ? first : second).performClick();
        (firstIsOk ? second : first).performClick();
        // Two entries show each click fired its own callback once, ok's first and carrying the
        // text set before it.
        assertEquals(2, choices.size());
        assertEquals("ok:Living room", choices.get(0));
        assertEquals("cancel", choices.get(1));
    }

    @Test
    public void pageMoreDialogNamesTheTextSizeEntry() {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Every operation bit set, the dialog's own default; no share app is installed here.
        CoreDialogUtils.showH5MoreOperation(activity, -1, new WebView(activity), "https://example.com/a", "A", v -> { });
        // The cell titles come only from the grid's adapter; each cell is built through getView
        // with no recycled view.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.v_content);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.findViewById(R.id.v_title)).getText().toString());
        }
        // Only two cells are expected, refresh first and text size second, so order is checked as
        // well as content.
        assertEquals(Arrays.asList(activity.getString(R.string.h5_refresh), activity.getString(R.string.h5_fontsize)), titles);
    }
}
