/*
 * Mounts FeedChannelFullScreenFragment for the hot channel in a plain FragmentActivity and checks
 * the channel tab bar that the server data fills. The helper showHotTab adds the fragment with
 * commitNow and waits until the tab indicator is visible, which marks the channels as loaded. One
 * test checks the tab labels and the small-video home at page 0. The other delivers the more-menu
 * action and then selects the right-hand tab.
 */
package com.pritenor.video.feature.thirdtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoHomeFragment;
import com.pritenor.video.framework.ui.UIViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The third tab: its two tabs come from the server's channels, the first shows the small-video home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThirdTabScreensTest {

    @Test
    public void channelTabsFromTheServerShowSmallVideoHome() throws Exception {
        CoreServerTestSupport.start();
        // A bare FragmentActivity is enough because the fragment supplies the whole layout under
        // android.R.id.content.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FeedChannelFullScreenFragment tab = showHotTab(activity);
        UITopChannelTab channelTab = activity.findViewById(R.id.v_indicator1);

        assertEquals("Hot", ((TextView) channelTab.findViewById(R.id.left_tab)).getText().toString());
        assertEquals("Live", ((TextView) channelTab.findViewById(R.id.right_tab)).getText().toString());
        UIViewPager pager = activity.findViewById(R.id.ui_viewpager);
        // The first child fragment of the tab is the small-video home, and the pager starts on it
        // at index 0.
        assertTrue(tab.getChildFragmentManager().getFragments().get(0) instanceof SmallVideoHomeFragment);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void liveTabOpensAfterTheMoreMenuDataArrived() throws Exception {
        CoreServerTestSupport.start();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FeedChannelFullScreenFragment tab = showHotTab(activity);
        UITopChannelTab channelTab = activity.findViewById(R.id.v_indicator1);

        // Passes a one-entry channel list through the same runAction entry the more-menu data
        // uses; the right tab is clicked only after this.
        tab.runAction("com.pritenor.video.KEY_REFRESH_MAIN_BAEICONS", 0, Collections.singletonList(new ChannelEntity()));
        channelTab.findViewById(R.id.right_tab).performClick();
        // The click's follow-up work is posted to the main looper, so idling it lets the selection
        // and the more-menu visibility settle before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(channelTab.findViewById(R.id.right_tab).isSelected());
        assertEquals(View.VISIBLE, channelTab.getMoreMenu().getVisibility());
    }

    /** Adds the third tab for the server's hot channel and waits until its channel tabs show. */
    private static FeedChannelFullScreenFragment showHotTab(FragmentActivity activity) throws Exception {
        // The link is passed in the "link" argument, the same key BoxChannelData reads from its
        // intent.
        FeedChannelFullScreenFragment tab = new FeedChannelFullScreenFragment();
        Bundle args = new Bundle();
        args.putString("link", "fv://ChannelFullScreen?url=channel/hot");
        tab.setArguments(args);
        // commitNow attaches the fragment at once, so its views can be found right after this
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        UITopChannelTab channelTab = activity.findViewById(R.id.v_indicator1);
        // The tab bar becomes visible only after the channels arrive, which makes its visibility
        // the signal to wait for.
        CoreServerTestSupport.waitFor(() -> channelTab.getVisibility() == View.VISIBLE);
        return tab;
    }
}
