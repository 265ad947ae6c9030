/*
 * Starts FeedChannelActivity with the channel/main link and waits until its ViewPager has an
 * adapter with pages. It then expects exactly four pages, each a FeedListFragment.
 */
package com.pritenor.video.core.feature.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.adapter.FragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The channel page asks the server for its channels and shows one tab page per channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedChannelTabsTest {

    @Test
    public void eachChannelFromTheServerGetsAFeedTab() throws Exception {
        Application app = CoreServerTestSupport.start();
        Intent intent = new Intent(app, FeedChannelActivity.class).putExtra("link", "fv://Channel?url=channel/main");
        FeedChannelActivity activity = Robolectric.buildActivity(FeedChannelActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.ui_viewpager);
        // The channel list arrives asynchronously; polling for a non-empty adapter keeps the test
        // from counting before the pager is filled.
        CoreServerTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);

        // channel/main serves Home, Movies, Series and Anime, each a feed link.
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Each of the four indexes must map to a FeedListFragment, whatever the channel's
            // title.
            assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(i) instanceof FeedListFragment);
        }
    }
}
