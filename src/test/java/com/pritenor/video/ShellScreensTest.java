package com.pritenor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.common.data.DataBaseHelper;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.h5.H5Activity;
import com.pritenor.video.feature.h5.H5_MyGoldActivity;
import com.pritenor.video.feature.h5.H5_RedPackageActivity;
import com.pritenor.video.feature.h5.H5_TaskListActivity;
import com.pritenor.video.feature.mcc.activity.MCCFeedChannelActivity;
import com.pritenor.video.feature.mcc.activity.MCCFilterActivity;
import com.pritenor.video.feature.mcc.activity.MCCHistoryPlayActivity;
import com.pritenor.video.feature.mcc.activity.MCCOfflineVideoPlayerActivity;
import com.pritenor.video.screenshot.ScreenShotActivity;
import com.pritenor.video.utils.NotificationForOfflineToOnlineUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MCC screens and history provider, the H5 pages, the offline-to-online notification and the screenshot screen. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
    /**
     * The Robolectric application for the current test, set again in each setUp.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Stored before any link is opened, so every screen built later reads the stub server's
        // address.
        VideoDataORM.addSettingSync(mApp, VideoDataORM.base_url, StubServer.start());
        CoreServerTestSupport.nameNetwork(mApp);
    }

    @After
    public void endProcess() {
        // Runs after every test, so no shared support state carries into the next test's setUp.
        CoreServerTestSupport.endProcess();
    }

    /**
     * Idles the main looper so a start that was posted there runs, then pops the next started
     * intent. Robolectric returns null when nothing was started, and the callers here dereference
     * the result directly.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mccLinksOpenTheirScreensWithTheirFragment() throws Exception {
        VUtils links = VUtils.getInstance();
        // Each row pairs a link with the activity class name that the link must start.
        String[][] cases = {{"fv://MccFeedChannel?url=channel/c1", MCCFeedChannelActivity.class.getName()},
                {"fv://MccFilterChannel?url=filter/movie", MCCFilterActivity.class.getName()},
                {"fv://MccHistory", MCCHistoryPlayActivity.class.getName()}};
        for (String[] c : cases) {
            assertTrue(links.openLink(mApp, c[0], null, null, null, 0));
            Intent next = started();
            assertEquals(c[1], next.getComponent().getClassName());
            // The activity is built from the very intent the link produced, so the link's url
            // parameter reaches the screen. The unchecked cast from Class.forName is why the
            // method suppresses the warning.
            Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(c[1]), next).setup().get();
            if (screen instanceof MCCFeedChannelActivity || screen instanceof MCCFilterActivity) {
                // The channel and filter screens both host their content in fragment_layout. The
                // history screen is only checked for its class.
                assertNotNull(((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_layout));
            }
            if (screen instanceof MCCFeedChannelActivity) { // one channel page, not one per setContentView
                assertEquals(1, ((FragmentActivity) screen).getSupportFragmentManager().getFragments().size());
            }
            if (screen instanceof MCCFilterActivity) {
                // the filter link's answer lists the categories as tabs, each a filter page of its videos
                ViewPager tabs = screen.findViewById(R.id.ui_viewpager);
                // The tabs arrive from the server after setup, so the pager can have no adapter or
                // zero pages for a while.
                CoreServerTestSupport.waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() > 0);
                // The stub server's answer for filter/movie yields four category tabs.
                assertEquals(4, tabs.getAdapter().getCount());
                View page = screen.getWindow().getDecorView();
                // The first tab's videos load after the tabs themselves, so the title is awaited
                // separately before the assertion.
                CoreServerTestSupport.waitFor(() -> CoreServerTestSupport.withText(page, "Little Comet") != null);
                assertNotNull(CoreServerTestSupport.withText(page, "Little Comet")); // the first tab: anime
            }
        }
    }

    @Test
    public void historyProviderAnswersWithPlayableLinks() {
        // Three history rows. The online row (eid e1, played at 2) has an http video_uri. The
        // local row (e2) copies it, then changes vid to v2, uses a file path and sets the play
        // time to 1. The gallery row (e3) copies the online row but has the ref com.miui.gallery.
        ContentValues online = new ContentValues();
        online.put("eid", "e1");
        online.put("vid", "v1");
        online.put("ref", "app");
        online.put("video_uri", "http://host/v1.mp4");
        online.put("last_play_time", 2L);
        ContentValues local = new ContentValues(online);
        local.put("eid", "e2");
        local.put("vid", "v2");
        local.put("video_uri", "/sdcard/v2.mp4");
        local.put("last_play_time", 1L);
        ContentValues gallery = new ContentValues(online);
        gallery.put("eid", "e3");
        gallery.put("ref", "com.miui.gallery");
        DataBaseHelper db = DataBaseHelper.getInstance(mApp);
        for (ContentValues v : new ContentValues[]{online, local, gallery}) {
            // Rows go straight into the helper's history table, so the provider's query below is
            // the only code under test.
            db.getWritableDatabase().insert("history", null, v);
        }
        Cursor cursor = mApp.getContentResolver().query(Uri.parse("content://com.pritenor.video.mcc.history"),
                null, null, null, null);
        // Three rows are inserted but two come back, so the provider leaves one out.
        assertEquals(2, cursor.getCount());
        int uri = cursor.getColumnIndex("video_uri");
        cursor.moveToFirst();
        assertTrue(cursor.getString(uri), cursor.getString(uri).startsWith("fv://VideoLong?url=entity/v1"));
        cursor.moveToNext();
        // The second row's link is saved and opened later, after the download row exists.
        String offline = cursor.getString(uri);
        cursor.close();
        // the offline link opens the MCC offline player once the episode is downloaded
        ContentValues done = new ContentValues();
        // The offline row uses the same eid and vid as the local history row, so the second row's
        // link resolves to it.
        done.put("eid", "e2");
        done.put("vid", "v2");
        done.put("cp", "app");
        done.put("sub_value", "{}");
        done.put("poster", "{}");
        done.put("download_status", 6);
        db.getWritableDatabase().insert("offline", null, done);
        // Opening the saved link succeeds only once this row is present. The assertion message is
        // the link itself.
        assertTrue(offline, VUtils.getInstance().openLink(mApp, offline, null, null, null, 0));
        assertEquals(MCCOfflineVideoPlayerActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * Depth-first search of a view tree for the first WebView; returns null if there is none. The
     * loop condition re-checks instanceof ViewGroup, so a leaf view that is not a WebView ends the
     * loop at once.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void h5LinksLoadTheServersPageUnderTheirTitle() throws Exception {
        // One stub-server page serves every H5 case. Each link passes it as url, with Rules as the
        // title.
        String page = "http://" + StubServer.baseUrl() + "/page/vip.protocol";
        // Rows are link host, expected activity and expected title. The red-package screen shows
        // its own string resource instead of the link's title.
        String[][] cases = {{"h5internal", H5Activity.class.getName(), "Rules"},
                {"UserCoin", H5_MyGoldActivity.class.getName(), "Rules"},
                {"UserRedPackage", H5_RedPackageActivity.class.getName(), mApp.getString(R.string.redpacgage)},
                {"UserTask", H5_TaskListActivity.class.getName(), "Rules"}};
        for (String[] c : cases) {
            assertTrue(VUtils.getInstance().openLink(mApp, "fv://" + c[0] + "?url=" + page + "&title=Rules", null, null, null, 0));
            Intent next = started();
            assertEquals(c[1], next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(c[1]), next).setup().get();
            // The WebView shadow records the last URL given to it. The activity name is the
            // assertion message, so a failure names the screen.
            assertEquals(c[1], page, shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl());
            // title_top_name is the header view these screens share.
            assertEquals(c[2], ((TextView) screen.findViewById(R.id.title_top_name)).getText().toString());
        }
    }

    @Test
    public void offlineToOnlineNotificationIsPosted() throws Exception {
        // The user's opt-in is set first, then a notification is requested.
        VPreference.getInstance().setNotificationOfflineToOnlineOperationByUser(true);
        final NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        NotificationForOfflineToOnlineUtils.getInstance().showNotification();
        // The notification is posted after a delay, so its presence under NOTIFICATION_ID is
        // polled before the assertion.
        CoreServerTestSupport.waitFor(() -> shadowOf(nm).getNotification(NotificationForOfflineToOnlineUtils.NOTIFICATION_ID) != null);
        assertNotNull(shadowOf(nm).getNotification(NotificationForOfflineToOnlineUtils.NOTIFICATION_ID));
    }

    @Test
    public void screenShotAsksForCaptureAndEndsWhenRefused() {
        // With storage already granted, the first result request the screen makes is expected to
        // be the media-projection one.
        shadowOf(mApp).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ScreenShotActivity screen = Robolectric.buildActivity(ScreenShotActivity.class,
                new Intent(mApp, ScreenShotActivity.class).putExtra(ScreenShotActivity.KEY_IS_ONLINE_VIDEO, true)).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ScreenShotActivity.REQUEST_MEDIA_PROJECTION, request.requestCode);
        // Answering that request with RESULT_CANCELED, as a user refusal would, must leave the
        // screen finishing.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
