/*
 * Starts the local test server, opens CategoryActivity, waits until its recycler list adapter has
 * items and then expects exactly four cells.
 */
package com.pritenor.video.feature.category;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pritenor.video.R;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.framework.ui.UIRecyclerListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The category grid lists the server's categories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryJobTest {

    @Test
    public void theGridShowsOneCellPerServerCategory() throws Exception {
        CoreServerTestSupport.start();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        UIRecyclerListView list = activity.findViewById(R.id.ui_recycler_listview);
        // Waiting for any item first means the count is read only after the server's answer is
        // bound; four then rules out both extra and missing cells.
        CoreServerTestSupport.waitFor(() -> list.getRefreshableView().getAdapter().getItemCount() > 0);

        // movie, tv, variety and anime
        assertEquals(4, list.getRefreshableView().getAdapter().getItemCount());
    }
}
