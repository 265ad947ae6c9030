/*
 * Checks signed-in play history: a record posted straight to the stub server and a local entry are
 * merged in HistoryPlayActivity into two day groups, today first. A long press on the server's row
 * enters edit mode, and delete removes that row from both the list and the server. The local row
 * is expected on the server after the page syncs. The http helper talks to the stub server
 * directly to seed and check records, and the second test calls HistoryDataMerger alone to show
 * that a newer local delete removes the remote copy.
 */
package com.pritenor.video.feature.mine.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.R;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.mine.history.utils.HistoryDataMerger;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Signed in: local history merged with the server's play_record, grouped by day; edit mode deletes here and there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryMergeEditTest {

    private static String http(String path, String body) throws Exception {
        // StubServer.start() supplies the host for the URL; a null body means a plain GET, and any
        // other body is POSTed as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.start() + "/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response as one token; an empty body would make next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void mergedGroupedByDayAndDeletedOnBothSides() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineTestSupport.signIn(app);
        long now = System.currentTimeMillis();
        // Ten days back is 10 * 24 * 3600 * 1000 = 864,000,000 ms, so this record falls outside
        // today; the long suffix keeps the product a long.
        http("play_record/send_record", "[{\"video_id\":\"mv1\",\"video\":\"mv1\",\"cp\":\"c1\",\"progress\":50,"
                + "\"last_play_time\":" + (now - 10 * 24 * 3600 * 1000L) + "}]");
        PlayHistoryEntry local = new PlayHistoryEntry();
        local.setVid("sv2");
        local.setEid("sv2");
        local.setTitle("Local clip");
        local.setCategory("mini");
        local.setRef("midavia");
        local.setVideo_uri("play://sv2/sv2/c2");
        local.setDuration(15000);
        local.setOffset(3000);
        local.setLast_play_time(now);
        // Saved locally with last_play_time set to now, so it lands in today's group.
        PlayHistoryManager.getInstance(app).savePlayPositionToLocal(local, true);

        HistoryPlayActivity activity = Robolectric.buildActivity(HistoryPlayActivity.class,
                HistoryPlayActivity.createIntent(app, "2")).setup().get();
        UIRecyclerView list = activity.findViewById(R.id.ui_recyclerview);
        RecyclerView recycler = list.getRecyclerView();
        // Four rows are expected: today's title row, sv2, the earlier title row, then mv1.
        OfflineTestSupport.waitFor(() -> ((UIRecyclerAdapter) recycler.getAdapter()).getData().size() == 4);
        List<?> rows = ((UIRecyclerAdapter) recycler.getAdapter()).getData();
        assertEquals(4, rows.size());
        assertEquals(app.getString(R.string.history_today_play_video), ((PlayHistoryEntry) rows.get(0)).getGroupName());
        assertEquals("sv2", ((PlayHistoryEntry) rows.get(1)).getVid());
        assertEquals(app.getString(R.string.history_early_play_video), ((PlayHistoryEntry) rows.get(2)).getGroupName());
        // The test expects layout type 0 for a group title row.
        assertEquals(0, ((PlayHistoryEntry) rows.get(2)).getLayoutType());
        assertEquals("mv1", ((PlayHistoryEntry) rows.get(3)).getEid());

        // a long press enters edit mode with the server's row checked; delete removes it here and on the server
        recycler.measure(0, 0);
        // Without this layout pass there would be no view holder for position 3, the mv1 row.
        recycler.layout(0, 0, 1080, 4000);
        recycler.findViewHolderForAdapterPosition(3).itemView.performLongClick();
        activity.findViewById(R.id.v_edit_delete).performClick();
        // After mv1 is deleted only two rows remain, today's title and sv2, so the emptied earlier
        // group is dropped as well.
        assertEquals(2, rows.size());
        // The server delete runs in the background, so the test polls get_record until mv1 is
        // gone.
        OfflineTestSupport.waitFor(() -> !http("play_record/get_record", null).contains("mv1"));
        assertFalse(http("play_record/get_record", null).contains("mv1"));
        // the local row went up to the server when the page synced
        assertTrue(http("play_record/get_record", null).contains("sv2"));
    }

    @Test
    public void aNewerLocalDeleteDropsTheServersCopy() throws Exception {
        OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        PlayHistoryEntry remote = new PlayHistoryEntry();
        remote.setEid("mv1");
        remote.setLast_play_time(100);
        PlayHistoryEntry deleted = new PlayHistoryEntry();
        deleted.setEid("mv1");
        deleted.setLast_play_time(200);
        // optType 1 marks the local entry as a delete, and its time of 200 is newer than the
        // remote's 100.
        deleted.setOptType(1);
        List<PlayHistoryEntry> remoteList = new ArrayList<>();
        remoteList.add(remote);
        List<PlayHistoryEntry> localList = new ArrayList<>();
        localList.add(deleted);

        // With the delete newer, merge returns an empty list instead of keeping the remote entry.
        assertTrue(HistoryDataMerger.merge(remoteList, localList, true).isEmpty());
    }
}
