/*
 * Robolectric tests that start the manifest's application and follow it through launch routing,
 * the consent dialog, the server-fed main tabs, the update download, link and push routing,
 * connectivity tracking and job scheduling. setUp starts the work manager and stores the stub
 * server's address as base_url. It also makes a connected Wi-Fi network the active one, with its
 * type name written by reflection. endProcess undoes the static fields, singletons and settings
 * that outlive a test in the shared JVM. Tests let work reach the main thread through settle
 * (repeated idle and sleep) or startedClass (one idle, then the next started activity). startMain
 * gathers the settings, permissions and waits that get the main screen past its delayed start
 * step.
 */
package com.pritenor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.app.IntentActivity;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.feed.FeedChannelFragment;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.feature.h5.H5Activity;
import com.pritenor.video.feature.main.MainTabActivity;
import com.pritenor.video.feature.mine.history.HistoryPlayActivity;
import com.pritenor.video.feature.mine.setting.SettingActivity;
import com.pritenor.video.feature.mine.unline.UnlineMineActivity;
import com.pritenor.video.feature.poster.PosterActivity;
import com.pritenor.video.feature.search.SearchActivityOld;
import com.pritenor.video.feature.update.NewAppUpdateActivity;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.ext.BaseTabHost;
import com.pritenor.video.framework.utils.CipherUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EventUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.push.MediaPushMessageReceiver;
import com.pritenor.video.push.PushManager;
import com.pritenor.video.schedule.VideoJobScheduler;
import com.pritenor.video.ui.UITab;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;

/** The start through the manifest's Application: consent, the launcher's routing, tabs, links, push and the jobs. */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {
    /**
     * The Robolectric application for the current test; the launcher test asserts it is a
     * VApplication.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Started before the app code runs, so work requests made during the test have a manager
        // to go to.
        CoreServerTestSupport.startWorkManager();
        // Written before any screen is built, so every request the app makes goes to the stub
        // server.
        VideoDataORM.addSettingSync(mApp, VideoDataORM.base_url, StubServer.start());
        // a device's Wi-Fi, named as a device names it (Robolectric's default network has no type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // mTypeName is a private framework field. If getDeclaredField cannot find it, setUp throws
        // and every test in the class fails.
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        typeName.set(wifi, "WIFI");
        // From here on, the shadow ConnectivityManager reports this Wi-Fi info as the active
        // network.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Robolectric gives each test a new Application in the same JVM; a new process starts with these unset. */
    @After
    public void endProcess() throws Exception {
        CoreServerTestSupport.endProcess();
        // Emptying the map makes the next SingletonManager.get build a fresh instance against the
        // next test's application, instead of reusing one bound to this test's application.
        ReflectionHelpers.<Map<?, ?>>getStaticField(SingletonManager.class, "sInstances").clear();
        Settings.setAlertNetworkOn(mApp, true); // the settings outlive the test: the next app starts without consent
        // A static, so it would otherwise keep this test's value into the next test.
        FeedChannelFragment.isNeedUpdateDialogShown = true;
        DataUtils.getInstance().removeUI(); // the test's screens stay alive: they must not hear the next test's actions
        // Zeroed for the same reason: a time recorded by this test's events would otherwise still
        // be in place for the next test.
        ReflectionHelpers.setStaticField(EventUtils.class, "sLastEventTime", 0L);
    }

    /** Lets background work and the server's answers reach the main thread. */
    static void settle() throws InterruptedException {
        // Fifteen rounds of idle plus a 100 ms sleep give background threads about 1.5 seconds to
        // post their results. The final idle runs whatever the last sleep let them post.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String startedClass() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(mApp).getNextStartedActivity();
        // Null when nothing was started or the intent names no component, so tests can assert that
        // a link opened nothing.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherRoutesByOnlineServerSetting() {
        assertTrue(mApp instanceof VApplication);
        // The same launcher is built twice. Only the online-server setting changes between the two
        // builds, and the setting alone picks the next screen.
        Settings.setOnlineServerOn(mApp, false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(UnlineMineActivity.class.getName(), startedClass());

        Settings.setOnlineServerOn(mApp, true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(MainTabActivity.class.getName(), startedClass());
    }

    @Test
    public void consentTapStartsTheModules() throws Exception {
        Settings.setOnlineServerOn(mApp, true);
        // Precondition: consent has not been given yet, so the main screen should show the
        // declaration dialog.
        assertFalse(Settings.isUserDeclarationAccepted(mApp));
        Robolectric.buildActivity(MainTabActivity.class).setup();
        settle();
        // step 5 may register push behind the dialog (the app's own flow); the modules wait for consent
        Field initModule = VApplication.class.getDeclaredField("isInitModule");
        initModule.setAccessible(true);
        assertFalse(initModule.getBoolean(null));

        // The latest dialog is expected to be the declaration. Its agree button is the only tap in
        // the test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.v_dialog_agree_btn).performClick();
        settle();
        // After the tap and a settle, both the stored consent and the module flag are checked.
        assertTrue(Settings.isUserDeclarationAccepted(mApp));
        assertTrue(initModule.getBoolean(null));
        // the online part registered with the push stand-in
        assertTrue(mApp.getSharedPreferences("mipush_stand_in", 0).contains("app_id"));
    }

    @Test
    public void mainTabsComeFromTheServerAndSwitch() throws Exception {
        Settings.setOnlineServerOn(mApp, true);
        // Both settings are written before the screen is built, so the main screen reads them when
        // it starts.
        Settings.setAlertNetworkOn(mApp, false);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        settle();
        BaseTabHost tabs = main.findViewById(R.id.v_tabhost);
        // The tab tags come from the stub server's answer, with Main selected first. Each tap
        // switches the current tag.
        assertEquals("Main", tabs.getCurrentTabTag());
        tabs.findViewWithTag("Hot").performClick();
        assertEquals("Hot", tabs.getCurrentTabTag());
        tabs.findViewWithTag("Mine").performClick();
        assertEquals("Mine", tabs.getCurrentTabTag());
    }

    private MainTabActivity startMain() throws InterruptedException {
        Settings.setOnlineServerOn(mApp, true);
        Settings.setAlertNetworkOn(mApp, false);
        // The two permissions are granted before the main screen is built, so the screen finds
        // them already held.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        settle();
        // idleFor advances the looper clock by three seconds, which runs the step delayed after
        // the tabs. The second settle then collects the work that step starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // step 5 runs a second after the tabs
        settle();
        return main;
    }

    @Test
    public void mineTabDotShowsTheServersUnreadMessagesUntilTapped() throws Exception {
        Comment.PostBody comment = new Comment.PostBody();
        comment.vid = "mv1";
        comment.content = "a reply waits";
        // execute is a blocking network call, so it runs on a separate thread and get waits for
        // it. The stub server then has an unread reply before the main screen asks.
        Executors.newSingleThreadExecutor().submit(() -> CoreApi.get().sendComment(comment).execute()).get();
        UITab mine = startMain().findViewById(R.id.v_tabhost).findViewWithTag("Mine");
        // The dot is shown after startMain and cleared by tapping the tab.
        assertTrue(mine.isDotShow());
        mine.performClick();
        assertFalse(mine.isDotShow());
    }

    @Test
    public void olderBuildIsOfferedTheUpdateFromMetaAppThenDownloadsAndOffersItsInstall() throws Exception {
        SingletonManager.get(AppConfig.class); // the app has read its installed version
        AppConfig.VersionCode -= 100; // the installed build is older than the server's release (the next app reads it anew)
        MainTabActivity main = startMain();
        // The update screen is started for a result, so it is read with
        // getNextStartedActivityForResult and not as a plain start.
        ShadowActivity.IntentForResult update = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewAppUpdateActivity.class.getName(), update.intent.getComponent().getClassName());
        // 101 is the request code the main screen uses when it starts the update screen.
        assertEquals(101, update.requestCode);

        NewAppUpdateActivity screen = Robolectric.buildActivity(NewAppUpdateActivity.class, update.intent).setup().get();
        screen.findViewById(R.id.btn_update_now).performClick();
        // The update screen finishes as soon as the button is tapped. The download continues in
        // the background, and settle waits for it.
        assertTrue(screen.isFinishing());
        settle();
        // the downloaded file matches the MD5 that meta/app states, so the system installer is offered it
        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named by the MD5 of the apk URL and placed under the framework's apk path. A
        // nonzero length shows bytes were written.
        File apk = new File(FrameworkConfig.getInstance().getApkPath(), CipherUtils.MD5(VEntitys.getAppUpdateEntity().getApkUrl()));
        assertTrue(apk.length() > 0);
        assertFalse(VEntitys.getAppUpdateEntity().isDownloading());
    }

    @Test
    public void backTwiceLeavesTheMainScreen() throws Exception {
        MainTabActivity main = startMain();
        // One ACTION_DOWN event is reused for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the exit toast. The second press, sent
        // without idling in between, finishes the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.t_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void linksOpenTheirScreens() {
        VUtils links = VUtils.getInstance();
        // Each openLink is followed by startedClass, which pops that link's intent, so every
        // assertion sees only the start from the link just opened.
        assertTrue(links.openLink(mApp, "fv://Poster?url=poster/p1", null, null, null, 0));
        assertEquals(PosterActivity.class.getName(), startedClass());
        assertTrue(links.openLink(mApp, "fv://Main", null, null, null, 0));
        assertEquals(MainTabActivity.class.getName(), startedClass());
        assertTrue(links.openLink(mApp, "fv://Setting", null, null, null, 0));
        assertEquals(SettingActivity.class.getName(), startedClass());
        assertTrue(links.openLink(mApp, "fv://History", null, null, null, 0));
        assertEquals(HistoryPlayActivity.class.getName(), startedClass());
        assertTrue(links.openLink(mApp, "fv://h5internal?url=http://127.0.0.1/page/about", null, null, null, 0));
        assertEquals(H5Activity.class.getName(), startedClass());
        // an unknown host, and Debug without the debug file, fall through to the base router, which opens nothing
        assertFalse(links.openLink(mApp, "fv://NoSuchScreen", null, null, null, 0));
        assertFalse(links.openLink(mApp, "fv://Debug", null, null, null, 0));
        // Null confirms that neither refused link left a started activity behind.
        assertNull(startedClass());
    }

    @Test
    public void outsideLinkGoesThroughIntentActivity() {
        Settings.setOnlineServerOn(mApp, true);
        Robolectric.buildActivity(IntentActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("midavia://video/search?kw=abc")).setClass(mApp, IntentActivity.class)).setup();
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SearchActivityOld.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("link").contains("abc"));
    }

    @Test
    public void pushedLinkOpensItsScreen() {
        MiPushMessage message = new MiPushMessage();
        message.setContent("fv://Setting");
        new MediaPushMessageReceiver().onNotificationMessageClicked(mApp, message);
        assertEquals(SettingActivity.class.getName(), startedClass());
    }

    @Test
    public void pushedVideoLinkWithNumberedTargetsOpensItsScreen() {
        Settings.setOnlineServerOn(mApp, true);
        // target_additional carries a URL-encoded list of numbers. The test checks only that the
        // video id survives into the started screen's link extra.
        Robolectric.buildActivity(IntentActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("midavia://video/player?id=123&ref=push&target_additional=%5B1%2C2%5D"))
                .setClass(mApp, IntentActivity.class)).setup();
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertTrue(next.getStringExtra("link").contains("123"));
    }

    @Test
    public void pushedNoticeWithoutALinkPostsNothing() {
        MiPushMessage message = new MiPushMessage();
        message.setTitle("New episodes tonight");
        // The message has a title but no content link. Processing it must leave no notification
        // posted.
        SingletonManager.get(PushManager.class).processVersion2Notification(message);
        assertTrue(shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void receiverTracksConnectivity() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The broadcast lets the app's connectivity
        // receiver read that state, and settle lets the update land.
        shadowOf(cm).setActiveNetworkInfo(null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("UNKNOWN", NetworkUtils.getNetworkType());
    }

    @Test
    public void settingsSyncIsScheduledAndCancelled() {
        JobScheduler scheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling adds exactly one job, and that job is periodic. Cancelling leaves no pending
        // jobs at all.
        VideoJobScheduler.scheduleJobs(mApp);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertTrue(scheduler.getAllPendingJobs().get(0).isPeriodic());
        VideoJobScheduler.cancel(mApp);
        assertEquals(0, scheduler.getAllPendingJobs().size());
    }
}
