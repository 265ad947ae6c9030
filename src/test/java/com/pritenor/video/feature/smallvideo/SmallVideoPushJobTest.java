/*
 * Drives a push-notification link through the app's router and checks the small-video home it
 * starts. The test starts the server support, clears the router, opens the link with "Push" as its
 * source, then builds the activity from the intent the application recorded as started. Loading
 * and playback finish asynchronously, so it waits until the first row is a playing
 * SmallVideoContainer before reading that row's entity and checking the no-network layout.
 */
package com.pritenor.video.feature.smallvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoHomeActivity;
import com.pritenor.video.feature.smallvideo.ui.UICardSmallVideoItem;
import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pushed small-video link opens the small-video page on the pushed video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmallVideoPushJobTest {

    @Test
    public void aPushedLinkPlaysThePushedVideoFirst() throws Exception {
        Application app = CoreServerTestSupport.start();
        CoreServerTestSupport.resetRouter();
        // as the push receiver opens a notice's link
        assertTrue(VUtils.getInstance().openLink(app, "fv://VideoSmallSecPage?video_id=sv3&ref=Push", null, null, "Push", 0));
        // getNextStartedActivity returns the intent that openLink fired, so the built activity
        // receives the video_id=sv3 link.
        SmallVideoHomeActivity home = Robolectric.buildActivity(SmallVideoHomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = ((UIRecyclerView) home.findViewById(R.id.ui_recyclerview)).getRecyclerView();
        // The instanceof check comes first, so the cast in the second part runs only once position
        // 0 holds a container; a missing row gives null and fails the check.
        CoreServerTestSupport.waitFor(() -> list.getLayoutManager().findViewByPosition(0) instanceof SmallVideoContainer
                && ((SmallVideoContainer) list.getLayoutManager().findViewByPosition(0)).isPlaying());

        View first = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((SmallVideoContainer) first).isPlaying());
        // The expected title belongs to the pushed video, which shows that sv3 sits in the first
        // row rather than elsewhere in the list.
        assertEquals("Egg fried rice in 60 seconds", ((UICardSmallVideoItem) list.getChildViewHolder(first)).getSmallVideoEntity().getTitle());
        assertFalse(home.findViewById(R.id.small_video_no_network_lay).isShown());
    }
}
