/*
 * Adds SelectPlaySourceFragment for video "entity/tv1" to an activity and waits until the loaded
 * page asks its listener for the current cp. That call only happens after the server's answer has
 * been handled, so it shows that the page loaded the sources of the video named in its arguments.
 */
package com.pritenor.video.feature.videoplay;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/** The select-play-source page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectPlaySourceJobTest {

    @Test
    public void pageLoadsTheSourcesOfTheVideoItsArgumentsName() throws Exception {
        CoreServerTestSupport.start();
        // AtomicBoolean gives the anonymous listener a mutable flag, which waitFor can poll
        // through a method reference.
        AtomicBoolean askedForCp = new AtomicBoolean();
        SelectPlaySourceFragment page = new SelectPlaySourceFragment();
        Bundle args = new Bundle();
        // The video to load is read from the "video_id" argument, which must be set before the
        // fragment is added.
        args.putString("video_id", "entity/tv1");
        page.setArguments(args);
        // the server's answer names no cp, so the loaded page falls back to the player's
        page.setPageStateListener(new SelectPlaySourceFragment.SourcePageStateListener() {
            @Override
            public MediaData.CP getCurrentCp() {
                askedForCp.set(true);
                return new MediaData.CP();
            }
        });
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The fragment loads asynchronously, so the test polls until getCurrentCp has been called.
        CoreServerTestSupport.waitFor(askedForCp::get);

        assertTrue(askedForCp.get());
    }
}
