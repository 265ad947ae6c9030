/*
 * Opens the History screen right after a bare stub-server start, with no sign-in and no saved
 * history, and waits for the empty-history text to be shown. Before building the activity, it
 * points VApplication's static context at this test's application and clears three static
 * singletons, so the history manager and database are created anew for this test.
 */
package com.pritenor.video.feature.mine.history;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.DataBaseHelper;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The History link's screen: signed out with no local history, the empty view replaces the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryPlayActivityTest {

    private static boolean shows(View view, String text) {
        // Only a shown TextView with exactly this text counts; the search recurses through every
        // child of each ViewGroup.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void emptyHistoryShowsEmptyView() throws Exception {
        Application app = CoreServerTestSupport.start();
        // As VApplication.attachBaseContext does for the running app, and a fresh start: no history
        // store left open by an earlier test in this JVM.
        ReflectionHelpers.setStaticField(VApplication.class, "mAppContext", app);
        // Each mInstance is nulled so the next getInstance builds a new object against the reset
        // context instead of reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(PlayHistoryManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataBaseORM.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "mInstance", null);
        final HistoryPlayActivity activity = Robolectric.buildActivity(HistoryPlayActivity.class,
                HistoryPlayActivity.createIntent(app, "2")).setup().get();
        final String empty = app.getString(R.string.history_empty);

        // The list loads asynchronously, so the test polls for the empty view before the final
        // assert.
        CoreServerTestSupport.waitFor(() -> shows(activity.getWindow().getDecorView(), empty));
        assertTrue(shows(activity.getWindow().getDecorView(), empty));
    }
}
