package com.pritenor.video.feature.mine.history;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The History link's screen: signed out with no local history, the empty view replaces the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryPlayActivityTest {

    private static boolean shows(View view, String text) {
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
        // As VApplication.attachBaseContext does for the running app; the history store reads it.
        Field context = VApplication.class.getDeclaredField("mAppContext");
        context.setAccessible(true);
        context.set(null, app);
        final HistoryPlayActivity activity = Robolectric.buildActivity(HistoryPlayActivity.class,
                HistoryPlayActivity.createIntent(app, "2")).setup().get();
        final String empty = app.getString(R.string.history_empty);

        CoreServerTestSupport.waitFor(() -> shows(activity.getWindow().getDecorView(), empty));
        assertTrue(shows(activity.getWindow().getDecorView(), empty));
    }
}
