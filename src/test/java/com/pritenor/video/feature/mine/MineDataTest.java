/*
 * Builds MineData with a recording listener and reads its row list twice: once right after
 * construction, when five local rows are already present, and again after runGetServerMineList
 * fetches the op-mine feed. It expects the server's rows to make the list longer,
 * ACTION_INIT_MINE_LIST to have been sent, and the first row to keep layout type 64.
 */
package com.pritenor.video.feature.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The Mine tab's rows: the five local rows, then the server's op-mine rows merged behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineDataTest {

    @Test
    public void localRowsThenServerRowsMerged() throws Exception {
        Application app = CoreServerTestSupport.start();
        CoreServerTestSupport.Listener listener = new CoreServerTestSupport.Listener();
        final MineData data = new MineData(app, listener, new Intent());

        // The local rows are read straight after construction, with no wait, so they are built
        // synchronously.
        List<FeedRowEntity> rows = data.getMineEntity().getList();
        assertEquals(5, rows.size());
        assertEquals(64, rows.get(0).getLayoutType());
        assertEquals(167, rows.get(1).getLayoutType());
        assertEquals(67, rows.get(4).getLayoutType());

        Bundle args = new Bundle();
        args.putString("link", "fv://Mine?url=feed/op-mine");
        data.runGetServerMineList(args, true);
        // The server fetch is asynchronous, so the merge is awaited through the list's size.
        CoreServerTestSupport.waitFor(() -> data.getMineEntity().getList().size() > 5);
        assertTrue(listener.actions.contains("ACTION_INIT_MINE_LIST"));
        // After the merge the local first row is still at the front: the server rows are appended
        // behind it.
        assertEquals(64, data.getMineEntity().getList().get(0).getLayoutType());
    }
}
