package com.pritenor.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.app.IntentActivity;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * The program's start on its host here: `mvn test -Dtest=AppStart [-Dlink=fv://...] [-Dtap=OK,Mine]`. Starts the
 * stand-in content server, points the base_url setting at it, boots the manifest's Application and
 * launcher (or sends the link to IntentActivity as the system would), follows the screens the app
 * opens, taps the words of -Dtap="OK,Mine" in turn (the open dialog first, then the screen; "#controller"
 * touches the view of that printed id), turns the screen to the orientation an activity asks for, prints
 * the last screen's views and saves it as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreServerTestSupport.startWorkManager();
        CoreServerTestSupport.nameNetwork(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // storage as a phone has: 2 GB free
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        String host = StubServer.start();
        VideoDataORM.addSettingSync(app, VideoDataORM.base_url, host);
        NetConfig.updateServerUrl("http://" + host + NetConfig.API);
        System.out.println("Application: " + app.getClass().getName() + ", server: " + host);

        String link = System.getProperty("link");
        STACK.push(link == null || link.isEmpty()
                ? Robolectric.buildActivity(HomeActivity.class).setup()
                : Robolectric.buildActivity(IntentActivity.class,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, IntentActivity.class)).setup());
        Activity screen = follow(app);
        String missing = null;
        for (String word : System.getProperty("tap", "").split(",")) {
            if (word.trim().isEmpty()) {
                continue;
            }
            if (word.trim().startsWith("#")) { // a view by its printed id, touched as a finger does (the player's video area hears touches, not clicks)
                View touched = CoreServerTestSupport.find(screen.getWindow().getDecorView(),
                        screen.getResources().getIdentifier(word.trim().substring(1), "id", screen.getPackageName()));
                if (touched == null || !touched.isShown()) {
                    missing = word.trim();
                    break;
                }
                touch(touched);
                System.out.println("touched: " + word.trim());
                screen = follow(app);
                continue;
            }
            View target = findText(topDialog(), word.trim());
            if (target == null) {
                target = findText(screen.getWindow().getDecorView(), word.trim());
            }
            if (target == null) {
                missing = word.trim();
                break;
            }
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            boolean held = target.getParent() instanceof View;
            System.out.println("tapped: \"" + word.trim() + "\" ("
                    + (held ? target.getClass().getSimpleName() : "no clickable view holds it") + ")");
            if (held) {
                target.performClick();
            }
            screen = follow(app);
        }

        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root, "");
        View top = topDialog();
        if (top != null) {
            System.out.println("Dialog:");
            print(top, "");
        }
        save(root, top, new File(System.getProperty("build.dir", "target"), "app-start.png"));
        if (missing != null) {
            throw new AssertionError("tap: \"" + missing + "\" is not on screen (printed above), nothing more was tapped");
        }
    }

    private static ShadowActivity.PermissionsRequest sAnswered;

    /** The activities on screen, as the system keeps them: the top one first. */
    private static final Deque<ActivityController<? extends Activity>> STACK = new ArrayDeque<>();

    /**
     * Lets the screen settle, answers its permission prompt as a user tapping Allow, builds each activity
     * it starts over it and brings the one under a finished activity back, as the system would; returns
     * the top one.
     */
    private static Activity follow(Application app) throws Exception {
        for (int i = 0; i < 5; i++) {
            CoreServerTestSupport.settle();
            OfflineTestSupport.runStartedServices(app);
            turn(STACK.peek());
            render(STACK.peek().get().getWindow().getDecorView());
            Activity screen = STACK.peek().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            if (asked != null && asked != sAnswered) {
                sAnswered = asked;
                System.out.println("allowed: " + String.join(", ", asked.requestedPermissions));
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                CoreServerTestSupport.settle();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            ActivityController<? extends Activity> started = next == null ? null : CoreServerTestSupport.buildStarted(app, next);
            if (started != null) {
                System.out.println("started: " + next);
                if (!screen.isFinishing()) {
                    STACK.peek().pause().stop();
                }
                STACK.push(started.setup());
            } else if (!closeFinished()) {
                break;
            }
        }
        closeFinished();
        CoreServerTestSupport.settle();
        return STACK.peek().get();
    }

    /**
     * Turns the screen when the top activity asks for an orientation it is not in, as a device does: the
     * configuration changes and the activity hears of it, or is made anew if its manifest entry does not
     * declare the change.
     */
    private static void turn(ActivityController<? extends Activity> top) throws Exception {
        Activity activity = top.get();
        boolean land = ActivityInfo.isFixedOrientationLandscape(activity.getRequestedOrientation());
        int now = activity.getResources().getConfiguration().orientation;
        if (land ? now != Configuration.ORIENTATION_LANDSCAPE
                : ActivityInfo.isFixedOrientationPortrait(activity.getRequestedOrientation()) && now != Configuration.ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            top.configurationChange();
            System.out.println("turned: " + (land ? "landscape" : "portrait")
                    + (top.get() == activity ? "" : ", " + activity.getClass().getSimpleName() + " made anew"));
            CoreServerTestSupport.settle();
        }
    }

    /** Robolectric draws nothing on a GPU: each shown video texture gets its surface, as a device's renderer gives it on the first draw. */
    private static void render(View root) {
        CoreServerTestSupport.first(root, view -> {
            TextureView texture = view instanceof TextureView ? (TextureView) view : null;
            if (texture != null && texture.isShown() && texture.getSurfaceTexture() == null && texture.getSurfaceTextureListener() != null) {
                SurfaceTexture surface = new SurfaceTexture(0);
                texture.setSurfaceTexture(surface);
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
            return false;
        });
    }

    /** A finger's tap on the middle of the view, given to the window as the screen gives it. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Destroys the finished activities; the one left on top comes back. Says whether the top one changed. */
    private static boolean closeFinished() {
        ActivityController<? extends Activity> top = STACK.peek();
        for (Iterator<ActivityController<? extends Activity>> it = STACK.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing() && STACK.size() > 1) {
                controller.destroy();
                it.remove();
            }
        }
        if (STACK.peek() == top) {
            return false;
        }
        System.out.println("back to: " + STACK.peek().get().getClass().getName());
        STACK.peek().restart().resume();
        return true;
    }

    private static View topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** The first shown view whose text or content description is the word. */
    private static View findText(View view, String word) {
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        if (view instanceof TextView && word.contentEquals(((TextView) view).getText().toString().trim())
                || view.getContentDescription() != null && word.contentEquals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View root, View top, File file) throws Exception {
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (top != null && top.getWidth() > 0) {
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }
}
