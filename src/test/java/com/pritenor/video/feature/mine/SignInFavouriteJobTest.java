/*
 * Drives a signed-out user through the Mine tab end to end under Robolectric. The tab is hosted in
 * a bare FragmentActivity, and its header row starts the account sign-in screen; after that screen
 * finishes, the test waits for the header to show the new account name. Two short-video detail
 * pages are then opened from links and favourited, and the My favourites row must open
 * ShortVideoFavorActivity listing both titles. The helpers find rows by their visible text and lay
 * out the RecyclerView by hand so that there are view holders to click.
 */
package com.pritenor.video.feature.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.detail.NewShortVideoDetailActivity;
import com.pritenor.video.feature.mine.favor.ShortVideoFavorActivity;
import com.pritenor.video.feature.mine.ui.UIMineGridView;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Sign in from Mine's header on the account service's screen, favourite two short videos, find both in My favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInFavouriteJobTest {

    /** Taps the row that shows this text, where its code listens (its v_layout), as a user does. */
    private static void tapRow(View root, String text) {
        View view = CoreServerTestSupport.withText(root, text);
        assertNotNull(text, view);
        // Climbs from the matched text view through its parents until one contains v_layout, since
        // findViewById also checks the view itself; the loop assumes that some ancestor holds that
        // id.
        while (view.findViewById(R.id.v_layout) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.v_layout).performClick();
    }

    private static View header(UIRecyclerView list) {
        // Without a measure and layout pass the RecyclerView creates no view holders, so
        // findViewHolderForAdapterPosition(0) would return null; 1080 by 4000 pixels is tall
        // enough for the header at position 0.
        list.getRecyclerView().measure(0, 0);
        list.getRecyclerView().layout(0, 0, 1080, 4000);
        return list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
    }

    private static String headerName(UIRecyclerView list) {
        // The header's v_title holds the signed-out text before sign-in and the account name after
        // it, which is what the test polls.
        return ((TextView) header(list).findViewById(R.id.v_title)).getText().toString();
    }

    /** The Mine tab as the main screen shows it, with its server rows' link. */
    public static ActivityController<FragmentActivity> mineTab() {
        ActivityController<FragmentActivity> main = Robolectric.buildActivity(FragmentActivity.class).setup();
        MineFragment mine = new MineFragment();
        Bundle args = new Bundle();
        args.putString("link", "fv://Mine?url=feed/op-mine");
        mine.setArguments(args);
        // commitNow attaches the fragment before returning, so the caller can look up its views at
        // once; the link argument points the fragment at its server rows.
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        return main;
    }

    @Test
    public void signInFavouriteTwoAndListThem() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS); // the user allowed the app's prompt
        Settings.setOnlineServerOn(app, true);
        VUtils.getInstance(); // the app's link router, as VApplication starts it
        ActivityController<FragmentActivity> main = mineTab();
        UIRecyclerView list = main.get().findViewById(R.id.ui_recyclerview);
        // The test waits for more than five rows so that the server rows have arrived and the
        // header at position 0 is bound.
        OfflineTestSupport.waitFor(() -> list.getRecyclerView().getAdapter() != null && list.getRecyclerView().getAdapter().getItemCount() > 5);
        assertEquals(app.getString(R.string.v_not_login), headerName(list));

        // the header opens the account service's sign-in screen over the app
        tapRow(header(list), app.getString(R.string.v_not_login));
        // The header tap only records the started intent in Robolectric, so the sign-in screen is
        // built from that intent by hand.
        Intent signInScreen = shadowOf(app).getNextStartedActivity();
        assertNotNull(signInScreen);
        // The Mine tab is paused and stopped while the sign-in screen is in front, then restarted
        // and resumed, so it goes through the lifecycle it would on returning to it and can
        // refresh its header.
        main.pause().stop();
        Activity signIn = CoreServerTestSupport.buildStarted(app, signInScreen).setup().get();
        CoreServerTestSupport.withText(signIn.getWindow().getDecorView(), "Sign in").performClick();
        assertTrue(signIn.isFinishing());
        main.restart().resume();
        // The expected name is the first account of that type in AccountManager after sign-in, so
        // the header is checked against whatever account was created.
        String account = AccountManager.get(app).getAccountsByType("com.xiaomi")[0].name;
        OfflineTestSupport.waitFor(() -> account.equals(headerName(list)));
        assertEquals(account, headerName(list));

        // favourite two short videos on their pages
        for (String id : new String[]{"sv1", "sv2"}) {
            Intent link = new Intent(Intent.ACTION_VIEW).putExtra("link", "fv://VideoShort?url=entity_md/" + id + "&video_id=" + id);
            ActivityController<NewShortVideoDetailActivity> detail = Robolectric.buildActivity(NewShortVideoDetailActivity.class, link).setup();
            TextView title = detail.get().findViewById(R.id.tv_video_title);
            // Waits for the page's title to load before tapping favourite, so the tap acts on a
            // loaded video.
            OfflineTestSupport.waitFor(() -> title.getText().length() > 0);
            detail.get().findViewById(R.id.iv_collect).performClick();
            // The favourite button shows its state by being selected.
            assertTrue(detail.get().findViewById(R.id.iv_collect).isSelected());
            // Destroying each page before opening the next leaves only one detail page alive at a
            // time.
            detail.pause().stop().destroy();
        }

        // My favourites lists both
        tapRow(main.get().getWindow().getDecorView(), app.getString(R.string.v_my_favorite));
        Intent favourites = shadowOf(app).getNextStartedActivity();
        assertEquals(ShortVideoFavorActivity.class.getName(), favourites.getComponent().getClassName());
        ShortVideoFavorActivity favor = Robolectric.buildActivity(ShortVideoFavorActivity.class, favourites).setup().get();
        UIMineGridView today = favor.findViewById(R.id.container_favor_today_view);
        // Both favourites are expected in the today grid before the titles are read.
        OfflineTestSupport.waitFor(() -> today.getAdapter().getCount() == 2);
        // Titles go into a set so that the check ignores the order in which the grid shows them.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < today.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position, so the title
            // can be read without any on-screen layout.
            titles.add(((TextView) today.getAdapter().getView(i, null, today).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Sunrise over the ridge", "Crossing the stream")), titles);
    }
}
