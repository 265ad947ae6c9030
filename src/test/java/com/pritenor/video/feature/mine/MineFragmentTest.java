/*
 * Exercises MineFragment and its play-history row against the server and local play history. Each
 * test starts with OfflineTestSupport on Wi-Fi, saves history entries through PlayHistoryManager,
 * and hosts the fragment or a UIMineListItem in a plain FragmentActivity. Results are read from
 * the recycler adapter's data, from private MineData fields through ReflectionHelpers, or from
 * texts inside the row. The last test holds AsyncTask's serial executor with a latch, so that the
 * row can be cleared while its history query is still queued.
 */
package com.pritenor.video.feature.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.mine.offline.MyOfflineActivity;
import com.pritenor.video.feature.mine.subscribed.MySubscribedActivity;
import com.pritenor.video.feature.mine.ui.UIMineListItem;
import com.pritenor.video.feature.mine.vip.NewVipCenterActivity;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The Mine tab signed out: local rows, then the server's rows (each opening its screen), the play-history strip and the account row;
 * the mine row's poster strip shows what was played since its last refresh; a shown page loads the offline list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineFragmentTest {

    /**
     * Returns the first row with the history layout, or null. Every element is cast to
     * FeedRowEntity, so the list must hold only those.
     */
    private static FeedRowEntity historyRow(List<?> rows) {
        for (Object row : rows) {
            if (((FeedRowEntity) row).getLayoutType() == UICoreFactory.LAYOUT_ICON_TITLE_ARROW_HISTORY) {
                return (FeedRowEntity) row;
            }
        }
        return null;
    }

    /**
     * Builds a history entry whose vid also serves as its eid, with a media URI on the test server
     * and the current time as its last play time.
     */
    private static PlayHistoryEntry played(String vid, String title) {
        PlayHistoryEntry played = new PlayHistoryEntry();
        played.setVid(vid);
        played.setEid(vid);
        played.setTitle(title);
        played.setCategory("mini");
        played.setVideo_uri("http://" + StubServer.baseUrl() + "/media/" + vid + ".wav");
        played.setRef("midavia");
        played.setLast_play_time(System.currentTimeMillis());
        return played;
    }

    @Test
    public void localAndServerRowsHistoryStripAndSignedOutAccount() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        CoreServerTestSupport.resetRouter();
        VUtils.getInstance(); // the app's link router, as VApplication starts it
        // Saved before the fragment exists, so the strip's first load already finds this entry.
        PlayHistoryManager.getInstance(app).savePlayPositionToLocal(played("sv2", "Local clip"), true);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString("link", "fv://Mine?url=feed/op-mine");
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's views exist before
        // findViewById below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        UIRecyclerView list = activity.findViewById(R.id.ui_recyclerview);
        // Waits for all three at once: an adapter set, more than the five local rows (so the
        // server's rows are merged), and a history strip with at least one item.
        OfflineTestSupport.waitFor(() -> list.getRecyclerView().getAdapter() != null
                && ((UIRecyclerAdapter) list.getRecyclerView().getAdapter()).getData().size() > 5
                && !historyRow(((UIRecyclerAdapter) list.getRecyclerView().getAdapter()).getData()).getList().isEmpty());
        List<?> rows = ((UIRecyclerAdapter) list.getRecyclerView().getAdapter()).getData();
        assertTrue(rows.size() > 5);
        assertEquals(64, ((FeedRowEntity) rows.get(0)).getLayoutType());
        FeedRowEntity history = historyRow(rows);
        assertEquals("Local clip", history.getList().get(0).getTitle());
        // A history item's link opens the short-video player.
        assertTrue(history.getList().get(0).getTarget().contains("VideoShort"));
        // the account row, signed out
        list.getRecyclerView().measure(0, 0);
        list.getRecyclerView().layout(0, 0, 1080, 4000);
        // Position 0 is the row checked above to have layout type 64, here the account row.
        View account = list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(app.getString(R.string.v_not_login), ((TextView) account.findViewById(R.id.v_title)).getText().toString());
        // the server's rows open the app's screens that have no local row
        String[][] screens = {{"My downloads", MyOfflineActivity.class.getName()},
                {"My subscriptions", MySubscribedActivity.class.getName()}, {"VIP centre", NewVipCenterActivity.class.getName()}};
        for (String[] screen : screens) {
            ((View) CoreServerTestSupport.withText(list, screen[0]).getParent()).performClick();
            // getNextStartedActivity takes the oldest started intent off the queue, so each pass
            // of the loop reads the intent of its own click.
            assertEquals(screen[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shownPageLoadsOfflineList() throws Exception {
        OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // mData is private, so the fragment's MineData is read through reflection.
        MineData data = ReflectionHelpers.getField(fragment, "mData");
        // The offline entity is loaded asynchronously after the fragment is shown, so the test
        // waits for it.
        OfflineTestSupport.waitFor(() -> ReflectionHelpers.getField(data, "mOfflineEntity") != null);
        assertNotNull(ReflectionHelpers.getField(data, "mOfflineEntity"));
    }

    @Test
    public void mineRowPostersFollowNewHistory() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        PlayHistoryManager.getInstance(app).savePlayPositionToLocal(played("sv1", "First clip"), true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIMineListItem row = new UIMineListItem(activity);
        activity.setContentView(row);
        MyVideoItem item = new MyVideoItem();
        item.tag = 3; // the play-history row
        row.setItem(item);
        OfflineTestSupport.waitFor(() -> CoreServerTestSupport.withText(row, "First clip") != null);

        PlayHistoryManager.getInstance(app).savePlayPositionToLocal(played("sv3", "Second clip"), true);
        // setItem is called again with the same item; the new entry appearing shows that each call
        // reloads history.
        row.setItem(item);
        OfflineTestSupport.waitFor(() -> CoreServerTestSupport.withText(row, "Second clip") != null);
        assertNotNull(CoreServerTestSupport.withText(row, "Second clip"));
    }

    @Test
    public void mineRowClearedBeforeHistoryLoadsStillLoadsItsItem() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        PlayHistoryManager.getInstance(app).savePlayPositionToLocal(played("sv4", "Queued clip"), true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIMineListItem row = new UIMineListItem(activity);
        activity.setContentView(row);
        MyVideoItem item = new MyVideoItem();
        item.tag = 3; // the play-history row
        // The latch holds the single thread of the serial executor, so the history query queued by
        // setItem stays waiting.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // an earlier task still running holds the history query in the queue
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        row.setItem(item);
        // Clears the row while the query is still waiting in the queue.
        row.setItem(null); // the row is cleared before its queued history query runs
        // Releases the blocking task, so the queued query runs after the row was cleared.
        busy.countDown();
        // The result is read from the item, not the row, since the row no longer holds an item.
        OfflineTestSupport.waitFor(() -> !item.entryWrapList.isEmpty());
        // Exactly one entry, matching the one history entry this test saved.
        assertEquals(1, item.entryWrapList.size());
    }
}
