/*
 * Exercises ScreenShotActivity's share screen with a PNG written at the screenshot path and three
 * share targets installed into the package manager. Setup consumes the capture consent request,
 * hands the screen the file through setUpShareFragment and idles the looper. Each test then only
 * taps a cell on the chooser's first page and inspects the intent that tap starts, and the process
 * is ended after every test.
 */
package com.pritenor.video.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.corevideo.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The screenshot's share screen. The capture itself needs the system's MediaProjection (a device
 * service: its consent result carries a binder that Robolectric can't give), so the tests hand
 * the screen a saved screenshot the way the capture's listener does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotShareTest {
    /**
     * Package of the third, plain target, which receives the file through an ACTION_SEND intent.
     */
    private static final String OTHER_APP = "com.example.share";
    private Application mApp;
    private File mShot;
    private ScreenShotActivity mScreen;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The chooser sorts the com.tencent.mm target first, the one named by the QQ constants
        // second and the others after, which the cell indices in pick rely on.
        installShareTarget("com.tencent.mm", ShareFragment.INTENT_CLASSNAME_SHARE_WECHAT);
        installShareTarget(ShareFragment.INTENT_PACKAGENAME_SHARE_QQ, ShareFragment.INTENT_CLASSNAME_SHARE_QQ);
        installShareTarget(OTHER_APP, OTHER_APP + ".SendActivity");
        // The file lies under Shotter.SCREEN_SHOT_PATH on external storage, the path the last test
        // looks for in the shared uri.
        mShot = new File(Environment.getExternalStorageDirectory() + Shotter.SCREEN_SHOT_PATH + "1.png");
        mShot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mShot)) {
            // A 40x30 image is enough, because the tests check the file's path, not its pixels.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mApp).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        mScreen = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
        // Taking the consent request off the queue here means a later
        // getNextStartedActivityForResult returns the share intent instead.
        shadowOf(mScreen).getNextStartedActivityForResult(); // the capture consent request
        // Hands the screen the saved file in the way the capture's listener does; the idle lets
        // the share fragment lay out its chooser.
        mScreen.setUpShareFragment(1, mShot.getPath(), mShot.getName(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void endProcess() {
        CoreServerTestSupport.endProcess();
    }

    private void installShareTarget(String pkg, String cls) throws Exception {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = cls;
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        shadowOf(mApp.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
    }

    /** Targets are sorted WeChat, QQ, then the others. */
    private void pick(int cell) {
        ViewPager pager = mScreen.findViewById(R.id.chooser_pager);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(cell).performClick();
        // Runs what the tap posted, so the started intent is ready when the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatGetsTheScreenshotThroughItsSdk() {
        pick(0);
        Intent sent = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The request's fields are rebuilt from the started intent's extras.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The image object must point at the screenshot file's own path.
        assertEquals(mShot.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
    }

    @Test
    public void aFailedQqShareKeepsTheScreenAndTheNextPickSharesTheFile() {
        pick(1); // QQ answers that it is not installed
        // The screen stays open after the failed share, so a second pick is still possible.
        assertFalse(mScreen.isFinishing());
        pick(2);
        // The plain target is started for a result, with its component set explicitly.
        ShadowActivity.IntentForResult share = shadowOf(mScreen).getNextStartedActivityForResult();
        assertEquals(new ComponentName(OTHER_APP, OTHER_APP + ".SendActivity"), share.intent.getComponent());
        Uri stream = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content uri of the app's file provider whose path ends with the
        // screenshot's folder and name, and FLAG_GRANT_READ_URI_PERMISSION lets the receiver read
        // it.
        assertEquals("com.pritenor.video.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith(Shotter.SCREEN_SHOT_PATH + mShot.getName()));
        assertTrue((share.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
