/*
 * Checks framework helpers against the real app manifest and resources: the preference file,
 * in-memory preference values, relative-time strings, popups without a parent view, and the Glide
 * decode-format switch. setUp gives each test the Robolectric application, passed to
 * FrameworkConfig.initBase, which the helpers need before use. Preferences are checked through
 * both the wrapper and the raw SharedPreferences file. The image test writes a JPEG to the cache
 * directory, loads it through ImgUtils with a listener, and pumps the main looper until the
 * drawable arrives.
 */
package com.pritenor.video.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pritenor.video.framework.imageloader.GlideModuleConfig;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.utils.DateUtils;
import com.pritenor.video.framework.utils.PopupUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The framework's settings file and resources, through the app's manifest and resource APK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class FrameworkPreferenceTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // initBase runs before every test because FrameworkPreference and the other helpers work
        // through the application set up here.
        FrameworkConfig.getInstance().initBase(mApp, 0, null, false, null, false);
    }

    @Test
    public void storedValueIsReadBackFromTheFile() {
        // The value is written and read through two separate instances, so the check passes only
        // if it goes through storage and not through instance state.
        new FrameworkPreference().setLaunchTime(1234L);

        assertEquals(1234L, new FrameworkPreference().getLaunchTime());
        // Reading the "preferences" file directly confirms that the file name and the
        // KEY_LAUNCH_TIME key are what the wrapper writes.
        assertEquals(1234L, mApp.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getLong("KEY_LAUNCH_TIME", 0));
        assertEquals("com.pritenor.video", mApp.getPackageName());
    }

    @Test
    public void memoryValueIsNotStored() {
        FrameworkPreference preference = new FrameworkPreference();
        preference.setMemoryValue("key", "value");

        assertEquals("value", preference.getMemoryStringValue("key"));
        // A new instance gets an empty string for the key, so memory values are not written to the
        // file.
        assertEquals("", new FrameworkPreference().getMemoryStringValue("key"));
    }

    @Test
    public void relativeTimeReadsTheFrameworkStrings() {
        long now = System.currentTimeMillis();

        assertEquals("Just now", DateUtils.getRelativeTimeFormatText(now));
        // This time is 181,000 ms in the past, one second beyond three whole minutes, so the
        // expected text is "3 minutes ago" and not a value at the edge between two minute counts.
        assertEquals("3 minutes ago", DateUtils.getRelativeTimeFormatText(now - 3 * 60000 - 1000));
    }

    @Test
    public void aPopupWithoutParentShowsInItsActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View tip = new View(activity);
        PopupUtils popup = new PopupUtils();
        popup.addPopupView("tip", tip, 10, 10, false, 0);
        // Passing a null parent makes show find a window from the activity, and the test expects
        // show to return true.
        assertTrue(popup.show("tip", null, Gravity.TOP, 0, 0));
        // The popup is attached in a posted step, so the main looper is idled before the
        // attachment check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isAttachedToWindow());
    }


    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decodeFormatSwitchReachesImgUtilsLoads() throws Exception {
        File jpeg = new File(mApp.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            // Writes a 64×64 ARGB_8888 bitmap as a JPEG at quality 90, giving Glide a real file to
            // decode with native graphics.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Drawable[] loaded = new Drawable[1];
        // Switches the decode format before the load, so the check at the end tells whether
        // ImgUtils loads honour the switch.
        GlideModuleConfig.setDecodeFormat(activity, 1);
        try {
            ImgUtils.load(new ImageView(activity), jpeg.getPath(), 0, 0, 0, false, RequestOptions.overrideOf(64, 64),
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            loaded[0] = resource;
                            return false;
                        }
                    }, null);
            // Waits at most about five seconds, 500 rounds of 10 ms, idling the main looper each
            // round so Glide's main-thread callback can deliver the drawable.
            for (int i = 0; i < 500 && loaded[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The finally block resets the format to 0 even when the load throws.
            GlideModuleConfig.setDecodeFormat(activity, 0);
        }

        // If the load never finished, loaded[0] is still null and this line fails the test.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) loaded[0]).getBitmap().getConfig());
    }
}
