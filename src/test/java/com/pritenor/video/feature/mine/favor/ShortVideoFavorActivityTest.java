package com.pritenor.video.feature.mine.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.feature.mine.ui.UIMineGridView;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Short-video favourites (link Favor): the signed-in user's list, opening one, removing one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoFavorActivityTest {

    private static boolean shows(View view, String text) {
        // Matches only a shown TextView whose text equals the given string exactly; hidden views
        // do not count, so the empty view passes only once it is visible.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof test in the loop condition ends the loop at once for plain views, so
        // leaves are checked only by the branch above.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listOpenAndRemove() throws Exception {
        Application app = startWithOneFavourite();
        // openLink returns true when the router handles the link; the activity it starts is then
        // taken from the application's shadow.
        assertTrue(VUtils.getInstance().openLink(app, "fv://Favor", null, null, null, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShortVideoFavorActivity.class.getName(), started.getComponent().getClassName());
        ShortVideoFavorActivity activity = Robolectric.buildActivity(ShortVideoFavorActivity.class, started).setup().get();
        UIMineGridView today = activity.findViewById(R.id.container_favor_today_view);
        OfflineTestSupport.waitFor(() -> today.getAdapter().getCount() == 1);
        assertEquals(1, today.getAdapter().getCount());
        View item = today.getAdapter().getView(0, null, today);
        assertEquals("Sunrise over the ridge", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());

        // a tap opens the short video by its target
        item.performClick();
        // The detail page is started from the favourites activity, so its intent is read from that
        // activity's shadow, not the application's.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertTrue(detail.getStringExtra("link").contains("sv1"));

        // long press selects it, delete removes it here and on the server
        item.performLongClick();
        activity.findViewById(R.id.v_edit_delete).performClick();
        // Deletion finishes asynchronously, so the test polls the store's "mini" category until it
        // is empty.
        OfflineTestSupport.waitFor(() -> FavouriteManager.getInstance(app).queryAllFavouriteWithCategory("mini").isEmpty());
        assertTrue(FavouriteManager.getInstance(app).queryAllFavouriteWithCategory("mini").isEmpty());
        // with nothing left, the empty view replaces the list
        assertTrue(shows(activity.getWindow().getDecorView(), app.getString(R.string.local_favorite_empty_title)));
        // Neither the long press nor the delete starts another screen; the detail intent was
        // already taken above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFavouritesGridIsAsTallAsItsRow() throws Exception {
        Application app = startWithOneFavourite();
        assertTrue(VUtils.getInstance().openLink(app, "fv://Favor", null, null, null, 0));
        ShortVideoFavorActivity activity = Robolectric.buildActivity(ShortVideoFavorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        UIMineGridView today = activity.findViewById(R.id.container_favor_today_view);
        OfflineTestSupport.waitFor(() -> today.getAdapter().getCount() == 1);
        // A positive height means the grid set its height from its loaded row instead of staying
        // unsized.
        assertTrue(today.getLayoutParams().height > 0);
    }

    /** Signs in with the server on and one short video, "sv1", in the favourites. */
    private static Application startWithOneFavourite() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        // Signing in and turning the server on come before the save; sv1 is saved with the title
        // that the first test later reads back from the grid.
        OfflineTestSupport.signIn(app);
        Settings.setOnlineServerOn(app, true);
        FavouriteManager.getInstance(app).saveMiniFavourite("sv1", "Sunrise over the ridge", "120", null, "0:15", null);
        return app;
    }
}
