/*
 * Runs the message center against StubServer. A signed-in user posts a comment through CoreApi.
 * The center activity is then built, and the test waits until its recycler list has items and the
 * server's read collection holds one entry. The second case builds the Likes list fragment the way
 * the system re-creates it, from saved arguments only, and checks that it still shows the
 * no-message layout. Both cases change the static AppMagicConfig.isForMiUi flag, which tearDown
 * sets back.
 */
package com.pritenor.video.feature.mine.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.ui.UIRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.concurrent.Executors;

/** Message center: the user's comment messages are listed from the server, the first one is acknowledged as read; Likes holds none, also in a tab the system re-creates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCenterJobTest {

    /**
     * The flag is static and shared by every test in the process, so it is reset to true after
     * each case, whether the case passed or failed.
     */
    @After
    public void tearDown() {
        AppMagicConfig.isForMiUi = true;
    }

    @Test
    public void commentMessagesListedAndAcknowledged() throws Exception {
        CoreServerTestSupport.start();
        AppMagicConfig.isForMiUi = false; // a "third" channel build: the account signed in through the dialog
        UserManager.getInstance().loginSuccess("2", "token", "session-1", "user-1");
        Comment.PostBody body = new Comment.PostBody();
        body.vid = "mv3";
        body.content = "great film";
        // execute() runs on another thread and get() waits for its result, which keeps the
        // blocking request off the test's main thread; a result of 1 is taken as an accepted
        // comment.
        Comment.Result sent = Executors.newSingleThreadExecutor().submit(() -> CoreApi.get().sendComment(body).execute().body()).get();
        assertEquals(1, sent.getResult());

        Activity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Polled because the list fills from an asynchronous server response. Each lookup is
        // checked for null before the next one, so the view, then its adapter, then a non-zero
        // item count must appear in turn.
        CoreServerTestSupport.waitFor(() -> center.findViewById(R.id.ui_recycler_view) != null
                && ((UIRecyclerView) center.findViewById(R.id.ui_recycler_view)).getRecyclerView().getAdapter() != null
                && ((UIRecyclerView) center.findViewById(R.id.ui_recycler_view)).getRecyclerView().getAdapter().getItemCount() > 0);
        UIRecyclerView list = center.findViewById(R.id.ui_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Reflection reads the 'read' collection from StubServer's static STORE. The test expects
        // exactly one entry there once the center acknowledges the first message.
        Collection<String> read = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "STORE"), "read");
        CoreServerTestSupport.waitFor(() -> !read.isEmpty());
        assertTrue(read.size() == 1);

        // the Likes tab: the server holds no likes, so it shows its empty text
        ((ViewPager) center.findViewById(R.id.ui_viewpager)).setCurrentItem(1);
        // mFragments is the activity's private SparseArray of tab fragments keyed by position;
        // index 1 is the tab the pager was just moved to.
        View likes = ((SparseArray<MessageListFragment>) ReflectionHelpers.getField(center, "mFragments")).get(1).getView();
        CoreServerTestSupport.waitFor(() -> likes.findViewById(R.id.layout_no_message).isShown());
        assertTrue(likes.findViewById(R.id.layout_no_message).isShown());
    }

    @Test
    public void recreatedLikesTabStillListsLikes() throws Exception {
        CoreServerTestSupport.start();
        AppMagicConfig.isForMiUi = false;
        UserManager.getInstance().loginSuccess("2", "token", "session-1", "user-1");
        Comment.PostBody body = new Comment.PostBody();
        body.vid = "mv3";
        body.content = "great film";
        // Only the wait for the request matters here; the response body is not checked as it is in
        // the first case.
        Executors.newSingleThreadExecutor().submit(() -> CoreApi.get().sendComment(body).execute()).get();

        // the system re-creates a tab through the no-arg constructor and hands it the saved arguments
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A fresh MessageListFragment("like") is built only for its arguments bundle.
        // Fragment.instantiate then calls the no-arg constructor and attaches that bundle, so the
        // tab has to take its type from the arguments.
        Fragment likes = Fragment.instantiate(host, MessageListFragment.class.getName(), new MessageListFragment("like").getArguments());
        // commitNow attaches the fragment synchronously, so getView() already returns its view
        // when the wait starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, likes).commitNow();
        CoreServerTestSupport.waitFor(() -> likes.getView().findViewById(R.id.layout_no_message).isShown());
        assertTrue(likes.getView().findViewById(R.id.layout_no_message).isShown());
    }
}
