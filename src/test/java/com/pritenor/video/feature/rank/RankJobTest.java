/*
 * Opens the ranking screen through its link and checks the list on the first category page, both
 * when the activity is first created and after it is recreated. list searches the fragment manager
 * for the RankFragment that is visible to the user and whose list has an adapter and laid-out
 * rows. waitForList polls list while moving the main looper's clock forward, because the rows
 * appear only after a delay. Both tests expect two category pages and four videos on the first.
 */
package com.pritenor.video.feature.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.ui.UIRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The rankings: one page per server category, each listing that category's videos by rank with their name, score and story. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankJobTest {

    /**
     * Returns the list of the first RankFragment that has a view, is visible to the user and whose
     * inner RecyclerView has an adapter and at least one child; otherwise returns null. Skipping
     * pages that are not visible means the list read is the one on screen.
     */
    private static UIRecyclerView list(RankActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RankFragment && fragment.getView() != null && fragment.getUserVisibleHint()) {
                UIRecyclerView list = fragment.getView().findViewById(R.id.ui_recyclerview);
                if (list.getRecyclerView().getAdapter() != null && list.getRecyclerView().getChildCount() > 0) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The list is applied 400 ms after the answer, so the clock is moved on while waiting. */
    private static void waitForList(RankActivity activity) throws InterruptedException {
        // At most 500 rounds: each sleeps 10 ms of real time so background work can progress, then
        // advances the main looper by 50 ms, so eight rounds pass the 400 ms delay. On timeout it
        // returns without failing, and the caller's list call gets null.
        for (int i = 0; i < 500 && list(activity) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theRankingLinkListsTheCategorysVideosByRank() throws Exception {
        Application app = CoreServerTestSupport.start();
        assertTrue(VUtils.getInstance().openLink(app, "fv://RankingList?category=movie&ranking_name=score", null, null, null, 0));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The Intent started by the link is used to build the activity, so the category and
        // ranking name reach it.
        RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        waitForList(activity);

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // One page per server category, two in all, with the first selected.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        UIRecyclerView list = list(activity);
        // The first category holds four ranked videos.
        assertEquals(4, list.getRecyclerView().getAdapter().getItemCount());
        // The first child is the top-ranked video, and its title, score and description are
        // checked.
        View first = list.getRecyclerView().getChildAt(0);
        assertEquals("Star Lantern", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("8.6", ((TextView) first.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("A lighthouse keeper signals a passing ship in orbit.",
                ((TextView) first.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void aRecreatedRankingPageStillListsItsCategory() throws Exception {
        Application app = CoreServerTestSupport.start();
        assertTrue(VUtils.getInstance().openLink(app, "fv://RankingList?category=movie&ranking_name=score", null, null, null, 0));
        // The controller is kept so the same activity can be recreated later.
        ActivityController<RankActivity> controller = Robolectric.buildActivity(RankActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitForList(controller.get());

        // as after a rotation: the pages are rebuilt by the fragment manager
        RankActivity activity = controller.recreate().get();
        waitForList(activity);

        UIRecyclerView list = list(activity);
        assertEquals(4, list.getRecyclerView().getAdapter().getItemCount());
        assertEquals("Star Lantern", ((TextView) list.getRecyclerView().getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
