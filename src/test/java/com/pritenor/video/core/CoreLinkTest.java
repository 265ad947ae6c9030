/*
 * Sends links to CUtils and reads, from the activity's shadow, which activity was started. Each
 * test sets up the framework and singletons and resets the router through CoreServerTestSupport
 * before building the activity. Links are built with CEntitys. The open helper asserts that a link
 * was handled and then takes the intent it produced. The last test checks that unhandled input
 * returns false and starts nothing.
 */
package com.pritenor.video.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.feed.FeedActivity;
import com.pritenor.video.core.feature.feed.FeedChannelActivity;
import com.pritenor.video.framework.FrameworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * CUtils.openLink routes fv:// links: Channel and Feed open their pages, ActionView starts the
 * named action, other hosts fall through to the common router.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreLinkTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        CoreServerTestSupport.resetRouter();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent open(String link) {
        // openLink returns true only when it handled the link. getNextStartedActivity removes the
        // intent it returns from the shadow's queue, so each call to open sees only its own start.
        assertTrue(CUtils.getInstance().openLink(mActivity, link, null, null, null, 0));
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void channelAndFeedOpenTheirPages() {
        // The link has host Channel and a title parameter, "Movies".
        String channel = CEntitys.createLinkHostTitleParam("Channel", "Movies");
        Intent intent = open(channel);
        assertEquals(FeedChannelActivity.class.getName(), intent.getComponent().getClassName());
        // The page receives the whole link as its "link" extra, unchanged.
        assertEquals(channel, intent.getStringExtra("link"));

        intent = open(CEntitys.createLinkHost("Feed"));
        assertEquals(FeedActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void actionViewStartsTheNamedAction() {
        // openActionViewLink starts an intent whose action is the given string, here the system
        // settings action.
        assertTrue(CUtils.getInstance().openActionViewLink(mActivity, "android.settings.SETTINGS", null, null, 0));
        assertEquals("android.settings.SETTINGS", shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void otherHostsFallThrough() {
        assertFalse(CUtils.getInstance().openLink(mActivity, CEntitys.createLinkHost("NoSuchPage"), null, null, null, 0));
        assertFalse(CUtils.getInstance().openLink(mActivity, null, null, null, null, 0));
        assertFalse(CUtils.getInstance().openLink(mActivity, "mailto:someone@example.com", null, null, null, 0));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
