package com.pritenor.video.core.feature.feed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.feature.main.MainTabActivity;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.impl.IActivityListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Points the app at the stand-in server and waits for its answers on the main looper. */
public final class CoreServerTestSupport {

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        VideoDataORM.addSetting(app, VideoDataORM.base_url, StubServer.start());
        nameNetwork(app);
        return app;
    }

    /**
     * The main screen on a later start, made and set up: the app points at the stand-in server, the user agreed
     * and allowed the permissions at an earlier start. The caller sets the network first.
     */
    public static ActivityController<MainTabActivity> laterStart(Application app) throws Exception {
        return startMain(app, true);
    }

    /**
     * The main screen made and set up, the app pointed at the stand-in server and the permissions allowed; on a
     * first start (not agreed) the agreement dialog shows. The caller sets the network first.
     */
    public static ActivityController<MainTabActivity> startMain(Application app, boolean agreed) throws Exception {
        startWorkManager();
        VideoDataORM.addSettingSync(app, VideoDataORM.base_url, StubServer.start());
        Settings.setOnlineServerOn(app, true);
        Settings.setAlertNetworkOn(app, !agreed);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        return Robolectric.buildActivity(MainTabActivity.class).setup();
    }

    /** Robolectric gives each test a new Application in the same JVM; a new process starts with the app's init flags unset. */
    public static void endProcess() {
        ReflectionHelpers.setStaticField(VApplication.class, "isInitBase", false);
        ReflectionHelpers.setStaticField(VApplication.class, "isInitModule", false);
    }

    /** The link router is a singleton that its first caller picks (VApplication picks VUtils): start with none. */
    public static void resetRouter() {
        ReflectionHelpers.setStaticField(com.pritenor.video.common.CUtils.class, "mInstance", null);
    }

    /** Robolectric's default network has no type name, which a device's always has. */
    public static void nameNetwork(Application app) {
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    }

    /** A device creates the manifest's providers at start; Robolectric doesn't: WorkManager's, as a device does. */
    public static void startWorkManager() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.pritenor.video.androidx-startup");
    }

    /** The first view under root, depth first, that matches; null if none does. */
    public static View first(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first visible view with this id under root. */
    public static View find(View root, int id) {
        return first(root, view -> view.getId() == id && view.getVisibility() == View.VISIBLE);
    }

    /** The first shown text view under root that reads this text, as a user finds it on screen. */
    public static View withText(View root, String text) {
        return first(root, view -> view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()));
    }

    /**
     * Builds the activity the app started, resolving an intent with no component as the system does;
     * null if no activity answers it.
     */
    public static ActivityController<? extends Activity> buildStarted(Application app, Intent started) throws Exception {
        if (started.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(started, 0);
            if (info == null) {
                return null;
            }
            started.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
    }

    /** Lets the server's answers arrive and the main thread run what they post, its clock going on as on a device. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On Wi-Fi, so no mobile-data dialog holds the play back. */
    public static void useWifi(Application app) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        nameNetwork(app);
    }

    /** Waits up to a minute of the machine's time (a loaded machine answers late), the main thread running what is posted. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An activity listener that records the actions its data object refreshes it with. */
    public static class Listener implements IActivityListener {
        public final List<String> actions = new ArrayList<>();

        @Override
        public void runAction(String action, int what, Object data) {
        }

        @Override
        public void onUIRefresh(String action, int what, Object obj) {
            actions.add(action);
        }

        @Override
        public void onThemeChanged() {
        }
    }
}
