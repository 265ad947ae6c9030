/*
 * Builds BoxChannelData with a listener from CoreServerTestSupport and a "ChannelFullScreen" link
 * for the hot channel, starts its tab-list request, and waits for the first callback. It then
 * checks that the channel-list action was reported and that two channels arrived.
 */
package com.pritenor.video.feature.thirdtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The third tab takes its channels (small video first) from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoxChannelDataTest {

    @Test
    public void channelsComeFromTheServer() throws Exception {
        Application app = CoreServerTestSupport.start();
        CoreServerTestSupport.Listener listener = new CoreServerTestSupport.Listener();
        // The channel URL comes from the intent's "link" extra, in the same form the third tab
        // receives.
        BoxChannelData data = new BoxChannelData(app, listener,
                new Intent().putExtra("link", "fv://ChannelFullScreen?url=channel/hot"));
        data.runTabList();
        // runTabList returns before the server answers, so the test waits for the listener to
        // record an action.
        CoreServerTestSupport.waitFor(() -> !listener.actions.isEmpty());

        assertEquals("com.pritenor.video.KEY_CHANNEL_LIST", listener.actions.get(0));
        assertFalse(data.isChannelListEmpty());
        assertEquals(2, data.getChannelListEntity().getList().size());
    }
}
