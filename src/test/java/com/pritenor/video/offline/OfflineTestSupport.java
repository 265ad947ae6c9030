package com.pritenor.video.offline;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.Manifest;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.manager.OfflineSettingManager;
import com.pritenor.video.framework.utils.NotificationUtils;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The stand-in server, the offline table's provider, storage and a network for the offline tests. */
public final class OfflineTestSupport {
    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();

    public static Application start(int networkType) throws Exception {
        // The services a previous test ran end with its process, as on a device.
        for (ServiceController<? extends Service> service : sServices.values()) {
            service.destroy();
        }
        sServices.clear();
        Application app = CoreServerTestSupport.start();
        // As VApplication.attachBaseContext does for the running app.
        Field context = VApplication.class.getDeclaredField("mAppContext");
        context.setAccessible(true);
        context.set(null, app);
        NotificationUtils.getInstance().init(app);
        DataBaseORM.getInstance(app);
        Robolectric.setupContentProvider(OfflineProvider.class, DataBaseORM.AUTHORITY);
        // The app's singletons outlive a test; each test starts from an empty offline table.
        app.getContentResolver().delete(DataBaseORM.OFFLINE_URI, null, null);
        OfflineSettingManager.getInstance().setUserConfirm(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2 GB free (4 KB blocks), above the 80 MB downloads keep in reserve
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", networkType == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(cm).setNetworkInfo(networkType, network);
        return app;
    }

    /**
     * Lets the app's clock and the main looper run until done holds, for up to 30 s: a download
     * waits seconds on the app's clock for its turn, and its worker threads use the real one.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs the services the app has asked to start, as the system does: each intent goes to the
     * manifest's service that answers it, created on its first start and destroyed once it stops
     * itself (so ForegroundService hands its wrapped intent on to the download service).
     */
    public static void runStartedServices(Application app) throws Exception {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo resolved = app.getPackageManager().resolveService(started, 0);
            if (resolved == null) {
                throw new AssertionError("no service in the manifest answers " + started);
            }
            String name = resolved.serviceInfo.name;
            ServiceController<? extends Service> service = sServices.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
                sServices.put(name, service);
            }
            service.withIntent(started).startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                sServices.remove(name);
            }
        }
    }

    /** The view a user taps to reach the shown text under root: the text's nearest clickable holder. */
    public static View clickableWithText(View root, String text) {
        View found = CoreServerTestSupport.withText(root, text);
        while (found != null && !found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        return found;
    }

    /** A signed-in Xiaomi account, as favourites need one. */
    public static void signIn(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("u1", "com.xiaomi"));
    }

    /** The stand-in server's short video sv1 as the detail page and the search list hand it on. */
    public static MediaData.Media shortVideo() {
        MediaData.Episode episode = new MediaData.Episode();
        episode.id = "sv1_1";
        episode.name = "Sunrise over the ridge";
        episode.episode = 1;
        episode.downloadState = 1;
        MediaData.Media media = new MediaData.Media();
        media.id = "sv1";
        media.title = "Sunrise over the ridge";
        media.videoType = 1;
        media.episodes = new ArrayList<>();
        media.episodes.add(episode);
        return media;
    }
}
