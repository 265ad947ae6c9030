package com.pritenor.video.feature.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pritenor.video.R;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.ui.UIRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The rankings: one page per server category, each listing that category's ranked videos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankJobTest {

    private static int listed(RankActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RankFragment && fragment.getView() != null) {
                UIRecyclerView list = fragment.getView().findViewById(R.id.ui_recyclerview);
                if (list.getRecyclerView().getAdapter() != null) {
                    return list.getRecyclerView().getAdapter().getItemCount();
                }
            }
        }
        return 0;
    }

    @Test
    public void eachCategoryGetsAPageListingItsRankedVideos() throws Exception {
        CoreServerTestSupport.start();
        Intent intent = new Intent().putExtra("category", "movie").putExtra("ranking_name", "score");
        RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        // The list is applied 400 ms after the answer, so the clock is moved on while waiting.
        for (int i = 0; i < 500 && listed(activity) == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(4, listed(activity));
    }
}
