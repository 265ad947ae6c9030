package com.pritenor.video.feature.smallvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.core.feature.subscribe.entity.SubscriptionEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.core.ui.UIRecyclerView;
import android.support.v4.app.FragmentPagerAdapter;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoAuthorPageActivity;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoAuthorPageFragment;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoAuthorPageH5Fragment;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoHomeActivity;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoListFragment;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoUIViewPager;
import com.pritenor.video.feature.smallvideo.ui.UICardSmallVideoItem;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.network.SmallVideoApi;
import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoContainer;
import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoFollowListFragment;
import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoShareDialog;
import com.pritenor.video.framework.constant.SmallVideoConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/** The small-video screens as the app opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmallVideoScreensTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one begins with a fresh server session and a router with
        // no leftover state.
        mApp = CoreServerTestSupport.start();
        CoreServerTestSupport.resetRouter();
    }

    /**
     * The assertion makes an unroutable link fail here, instead of leaving a null intent for
     * buildActivity.
     */
    private Intent opened(String link) {
        assertTrue(VUtils.getInstance().openLink(mApp, link, null, null, null, 0));
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void homeLinkShowsFollowListVideosAndAuthorPage() throws Exception {
        // Setting the private static switch directly makes the home pager include the follow-list
        // page on its left.
        ReflectionHelpers.setStaticField(SmallVideoConfig.class, "mSubscribeSwitch", true);
        Intent intent = opened("fv://VideoSmallSecPage");
        SmallVideoHomeActivity home = Robolectric.buildActivity(SmallVideoHomeActivity.class, intent).setup().get();
        SmallVideoUIViewPager pager = home.findViewById(R.id.pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();

        // With the switch on there are three pages: follow list, video list, author page. The
        // pager opens on index 1, the video list.
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof SmallVideoFollowListFragment);
        assertTrue(pages.getItem(1) instanceof SmallVideoListFragment);
        assertTrue(pages.getItem(2) instanceof SmallVideoAuthorPageFragment);
        assertEquals(1, pager.getCurrentItem());
        // Neighbouring pages create their views later than the current page does, so the test
        // waits for both sides before checking that they are attached.
        CoreServerTestSupport.waitFor(() -> pages.getItem(0).getView() != null && pages.getItem(2).getView() != null);
        for (int i = 0; i < 3; i++) {
            assertTrue(pages.getItem(i).getView().isAttachedToWindow());
        }
    }

    @Test
    public void homeRecreatedFromSavedStateKeepsItsFollowListPage() throws Exception {
        ReflectionHelpers.setStaticField(SmallVideoConfig.class, "mSubscribeSwitch", true);
        ActivityController<SmallVideoHomeActivity> controller = Robolectric.buildActivity(SmallVideoHomeActivity.class,
                opened("fv://VideoSmallSecPage")).setup();
        // recreate() passes through saved state; the checks then confirm that the restored pager
        // still has the follow-list fragment at index 0 and that it has been added, not left
        // detached.
        controller.recreate();
        SmallVideoUIViewPager pager = controller.get().findViewById(R.id.pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();

        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof SmallVideoFollowListFragment);
        assertTrue(pages.getItem(0).isAdded());
    }

    @Test
    public void authorPageShowsTheServerAuthorAndAGridOfTheirVideos() throws Exception {
        Intent intent = opened("fv://VideoSmallAuthorPage?user_id=au1");
        SmallVideoAuthorPageActivity page = Robolectric.buildActivity(SmallVideoAuthorPageActivity.class, intent).setup().get();
        UIRecyclerView grid = page.findViewById(R.id.list);
        // More than one item is required because the first row is the head row, and the video rows
        // come only after the server has answered.
        CoreServerTestSupport.waitFor(() -> grid.getRecyclerView().getAdapter().getItemCount() > 1);
        // the name is in the list's head row, made once the author has loaded
        TextView name = page.findViewById(R.id.name);

        assertEquals("Trail Cam", name.getText().toString());
        assertTrue(grid.getRecyclerView().getLayoutManager() instanceof GridLayoutManager);
        assertTrue(grid.getRecyclerView().getAdapter().getItemCount() > 1);
    }

    @Test
    public void h5AuthorPageLoadsTheAuthorsHomePage() throws Exception {
        // The H5 author page is chosen from a stored setting that SmallVideoConfig picks up
        // asynchronously, so the test waits until useH5AuthorPage reports true.
        VideoDataORM.addSetting(mApp, Settings.KEY_SMALL_VIDEO_USE_AUTHOR_PAGE_H5, "true");
        CoreServerTestSupport.waitFor(() -> SmallVideoConfig.useH5AuthorPage());
        Bundle extras = new Bundle();
        // The page URL is passed in the "home_page" extra, and the final assertion expects the
        // WebView to load exactly this string.
        String home = "http://" + StubServer.start() + "/page/author/au1";
        extras.putString("home_page", home);
        assertTrue(VUtils.getInstance().openLink(mApp, "fv://VideoSmallAuthorPage?user_id=au1", null, extras, null, 0));
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        SmallVideoAuthorPageActivity page = Robolectric.buildActivity(SmallVideoAuthorPageActivity.class, intent).setup().get();

        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof SmallVideoAuthorPageH5Fragment);
        // The WebView can sit anywhere under the web_view_author container, so a recursive search
        // finds it.
        WebView web = findWebView(page.findViewById(R.id.web_view_author));
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView found, checking the view itself and then
     * its children in order; it returns null for a leaf that is not a WebView or when no WebView
     * exists underneath.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the loop condition stops the loop before any cast when the view
        // has no children to visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns null when the position is not laid out or holds some other kind of view, so waitFor
     * conditions can call this safely on every poll.
     */
    private static SmallVideoContainer itemAt(RecyclerView list, int position) {
        View view = list.getLayoutManager().findViewByPosition(position);
        return view instanceof SmallVideoContainer ? (SmallVideoContainer) view : null;
    }

    @Test
    public void swipeListPlaysVideosInTurnLikesOnTheServerAndShares() throws Exception {
        SmallVideoHomeActivity home = Robolectric.buildActivity(SmallVideoHomeActivity.class,
                opened("fv://VideoSmallSecPage")).setup().get();
        RecyclerView list = ((UIRecyclerView) home.findViewById(R.id.ui_recyclerview)).getRecyclerView();
        // Autoplay starts once the first row is bound, so the test waits for that row to play
        // before scrolling.
        CoreServerTestSupport.waitFor(() -> itemAt(list, 0) != null && itemAt(list, 0).isPlaying());
        SmallVideoContainer first = itemAt(list, 0);
        assertTrue(first.isPlaying());

        list.smoothScrollToPosition(1);
        CoreServerTestSupport.waitFor(() -> itemAt(list, 1) != null && itemAt(list, 1).isPlaying());
        assertTrue(itemAt(list, 1).isPlaying());
        // Moving to row 1 must stop row 0, so only one video plays at a time.
        assertFalse(first.isPlaying());

        SmallVideoContainer second = itemAt(list, 1);
        SmallVideoEntity video = ((UICardSmallVideoItem) list.getChildViewHolder(second)).getSmallVideoEntity();
        // The like count is read from the server before the gesture, so the check afterwards is an
        // exact +1 and not merely a nonzero count.
        int likes = fetchDiggCount(video.getGroupIDStr());
        doubleTap(second);
        // The like reaches the server asynchronously, so the test polls the same endpoint until
        // the count has risen by one.
        CoreServerTestSupport.waitFor(() -> fetchDiggCount(video.getGroupIDStr()) == likes + 1);
        assertEquals(likes + 1, fetchDiggCount(video.getGroupIDStr()));

        second.findViewById(R.id.small_video_interaction_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SmallVideoShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Asks the server for this group id's info and returns the digg count of the first video in
     * the answer.
     */
    private static int fetchDiggCount(String groupId) throws Exception {
        return SmallVideoApi.get().getVideoInfo(groupId).execute().body().getData().getVideoList().get(0).getDiggCount();
    }

    /**
     * Sends two down/up taps 50 ms apart at the view's centre, each up arriving 10 ms after its
     * down, so the pair reads as a double tap. It then advances the main looper by two seconds so
     * that delayed tap handling and the request it starts can run.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (long at : new long[]{t, t + 50}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Builds a new home with the subscribe switch on, waits for the follow page's list to inflate,
     * and returns its RecyclerView. Calling it again makes a second activity, which then loads the
     * current follow state again.
     */
    private RecyclerView followList() throws Exception {
        ReflectionHelpers.setStaticField(SmallVideoConfig.class, "mSubscribeSwitch", true);
        SmallVideoHomeActivity home = Robolectric.buildActivity(SmallVideoHomeActivity.class,
                opened("fv://VideoSmallSecPage")).setup().get();
        CoreServerTestSupport.waitFor(() -> home.findViewById(R.id.list_view) != null);
        return ((UIRecyclerView) home.findViewById(R.id.list_view)).getRecyclerView();
    }

    @Test
    public void followListRecommendsUntilAFollowThenListsFollowedAuthors() throws Exception {
        RecyclerView recommended = followList();
        View batchFollow = recommended.getRootView().findViewById(R.id.batch_follow_button);
        // Before any follow, the page shows recommended authors and a visible batch-follow button.
        CoreServerTestSupport.waitFor(() -> recommended.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, batchFollow.getVisibility());
        assertTrue(recommended.getAdapter().getItemCount() > 0);
        // signed out, a batch follow stops at the sign-in check
        batchFollow.performClick();
        // The server must still list no subscribed authors after the click, which shows that the
        // click made no follow request.
        assertTrue(EntityUtils.isEmpty(SmallVideoApi.get().getMySubScribedAuthorList(2, "", 10).execute().body().getList()));

        // The follow goes straight to the server; the second follow list then loads in the
        // followed state, where the batch button is gone and the list has rows.
        CoreApi.get().subscribeAuthor(Collections.singletonList(new SubscriptionEntity.SubscriptionRequest(2, "au1")), 1).execute();
        RecyclerView followed = followList();
        View batch = followed.getRootView().findViewById(R.id.batch_follow_button);
        CoreServerTestSupport.waitFor(() -> batch.getVisibility() == View.GONE && followed.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, batch.getVisibility());
        assertTrue(followed.getAdapter().getItemCount() > 0);
        // Unfollows au1 again so the followed state does not carry into later tests that share the
        // server.
        CoreApi.get().unSubscribeAuthor(Collections.singletonList(new SubscriptionEntity.SubscriptionRequest(2, "au1")), 2).execute();
    }
}
