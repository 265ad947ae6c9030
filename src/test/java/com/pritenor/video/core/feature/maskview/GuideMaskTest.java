package com.pritenor.video.core.feature.maskview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.pritenor.video.R;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.feature.ad.splash.SplashFetcher;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.feed.FeedChannelFragment;
import com.pritenor.video.core.feature.maskview.base.Guide;
import com.pritenor.video.core.feature.maskview.base.GuideBuilder;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingEntity;
import com.pritenor.video.core.feature.maskview.video.GuideAnimationManager;
import com.pritenor.video.core.feature.maskview.video.GuideShowTask;
import com.pritenor.video.core.feature.maskview.video.IGuideTaskCompleteListener;
import com.pritenor.video.feature.main.MainTabActivity;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.utils.DataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A queued mask guide is laid over the activity when the guides are shown; a tap takes it away,
 * uses up one showing and, with the queue empty, tells the caller all guides are done. On a later
 * start, once the splash has gone, the home answer's history mask is laid over the feed bar's history icon;
 * on the first start only once the user agreed.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideMaskTest {

    /** Held by the test: the manager keeps its listener only weakly. */
    private final int[] done = new int[1];
    private final IGuideTaskCompleteListener allDone = () -> done[0]++;

    /** Each test is a process of its own: what the app held in memory (guides shown, the update asked) ends with it. */
    @After
    public void endProcess() {
        CoreServerTestSupport.endProcess();
        DataUtils.getInstance().removeUI(); // the test's screens stay alive: they must not hear the next test's actions
        GuideAnimationManager.getInstance().stopGuideShowTask();
        CEntitys.clearEntity("com.pritenor.video.KEY_GUIDE_LIST");
        FeedChannelFragment.isNeedUpdateDialogShown = true;
    }

    @Test
    @Config(application = Application.class)
    public void maskShowsAndTapCompletesTheQueue() {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View target = new View(activity);
        activity.setContentView(target, new FrameLayout.LayoutParams(100, 100));

        GuideSettingEntity setting = new Gson().fromJson(
                "{\"id\":\"g1\",\"guide_type\":1,\"interval\":{\"day\":1,\"frequency\":2,\"timestamp\":60,\"leftFrequency\":2}}",
                GuideSettingEntity.class);
        Guide guide = new GuideBuilder().setTargetView(target).setAlpha(204).createGuide(activity);
        GuideShowTask task = new GuideShowTask.GuideShowTaskBuilder()
                .setGuideType(GuideShowTask.GUIDE_TYPE.MASK.value)
                .setGuideConfiguration(GuideShowTask.CONFIGURE_TYPE.MANUAL)
                .setGuide(guide).setGuideSetting(setting).setActivity(activity).create();

        GuideAnimationManager manager = GuideAnimationManager.getInstance();
        manager.stopGuideShowTask();
        manager = GuideAnimationManager.getInstance();
        manager.addTask(task);
        assertEquals(1, setting.getIntervalEntity().getLeftFrequency());

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        manager.showGuide(allDone);
        assertEquals(before + 1, decor.getChildCount());
        View mask = decor.getChildAt(before);

        long now = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 500, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, decor.getChildCount());
        assertEquals(1, done[0]);
        assertTrue(setting.getIntervalEntity().getNextShowTime() > 0);
    }

    @Test
    public void onALaterStartTheHistoryMaskShowsOverTheFeedAfterTheSplashAndATapTakesItAway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreServerTestSupport.nameNetwork(app);
        MainTabActivity main = CoreServerTestSupport.laterStart(app).get();
        CoreServerTestSupport.settle();
        // the splash went before the feed was up; then the version check and the intro
        assertFalse(SplashFetcher.isShowing());
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View mask = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("MaskView", mask.getClass().getSimpleName());
        View icon = main.findViewById(R.id.v_icon_right2);
        View image = ((ViewGroup) mask).getChildAt(0);
        assertTrue(icon.isShown());
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // the guide hangs under the icon at the bar's right end, kept on screen
        assertEquals(at[1] + icon.getHeight(), image.getTop());
        assertEquals(decor.getWidth(), image.getRight());

        long now = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        CoreServerTestSupport.settle();
        assertEquals(-1, decor.indexOfChild(mask));
        // within its interval the next intro lays no mask
        int views = decor.getChildCount();
        main.runAction("ACTION_SHOW_INTRO", 0, null);
        CoreServerTestSupport.settle();
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void onTheFirstStartTheUpdateCheckAndMaskWaitForTheAgreementsOkEvenAfterACancel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreServerTestSupport.nameNetwork(app);
        ActivityController<MainTabActivity> first = CoreServerTestSupport.startMain(app, false);
        CoreServerTestSupport.settle();
        // the feed is up behind the dialog, but neither the update check nor a mask comes before the answer
        assertTrue(first.get().findViewById(R.id.v_icon_right2).isShown());
        assertTrue(FeedChannelFragment.isNeedUpdateDialogShown);
        assertEquals(0, masks(first.get()));
        ShadowDialog.getLatestDialog().findViewById(R.id.v_dialog_exit_btn).performClick();
        first.pause().stop().destroy();

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        CoreServerTestSupport.settle();
        assertEquals(0, masks(main));
        ShadowDialog.getLatestDialog().findViewById(R.id.v_dialog_agree_btn).performClick();
        CoreServerTestSupport.settle();
        assertEquals(1, masks(main));
    }

    private static int masks(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int masks = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            masks += "MaskView".equals(decor.getChildAt(i).getClass().getSimpleName()) ? 1 : 0;
        }
        return masks;
    }
}
