/*
 * Checks the subscribed-author screen against what the server holds as followed. Each test sets
 * the follow state first by posting author ids straight to the server's do_follow endpoint, then
 * builds SubscribeAuthorListActivity and waits for the list or the retry view to appear. The first
 * test turns the adapter's rows into strings by layout type and compares them with the expected
 * order of categories and authors.
 */
package com.pritenor.video.feature.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.ui.UIRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The subscribed-author list shows the followed authors from the server, each under its category tab; with none it offers a retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscribeAuthorListJobTest {

    /**
     * Posts the JSON id array as the request body, with the follow type in the query string, to
     * the server address from StubServer.baseUrl.
     */
    private static void follow(int type, String ids) throws Exception {
        HttpURLConnection follow = (HttpURLConnection) new URL("http://" + StubServer.baseUrl() + "/ucenter/do_follow?follow_type=" + type).openConnection();
        // setDoOutput makes HttpURLConnection send a body, which turns the request into a POST.
        follow.setDoOutput(true);
        try (OutputStream out = follow.getOutputStream()) {
            out.write(ids.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; the assertion fails the test at once if the
        // server rejects it.
        assertEquals(200, follow.getResponseCode());
    }

    @Test
    public void listsTheFollowedAuthorsUnderTheirCategories() throws Exception {
        CoreServerTestSupport.start();
        follow(1, "[\"au3\",\"au1\"]");

        SubscribeAuthorListActivity activity = Robolectric.buildActivity(SubscribeAuthorListActivity.class).setup().get();
        UIRecyclerView authors = activity.findViewById(R.id.ui_recycler_view_author_list);
        CoreServerTestSupport.waitFor(() -> authors.getRecyclerView().getAdapter().getItemCount() > 0);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < authors.getRecyclerView().getAdapter().getItemCount(); i++) {
            FeedRowEntity row = (FeedRowEntity) authors.getItem(i);
            // Rows of layout type 94 add their base label, rows of type 137 add their first item's
            // title, and any other row adds "end". The expected list therefore reads each category
            // followed by its author.
            shown.add(row.getLayoutType() == 94 ? row.getBaseLabel() : row.getLayoutType() == 137 ? row.get(0).getTitle() : "end");
        }
        // au3 and au1 were followed in that order, but the expected output groups them by
        // category, so the screen orders authors by category and not by follow order.
        assertEquals(Arrays.asList("Outdoors", "Trail Cam", "Pets", "Pixel Cat", "end"), shown);
    }

    @Test
    public void noFollowedAuthorsOffersRetry() throws Exception {
        CoreServerTestSupport.start();
        // The test relies on this call leaving no followed authors, which leaves the screen with
        // nothing to list.
        follow(0, "[\"au1\",\"au2\",\"au3\"]");

        SubscribeAuthorListActivity activity = Robolectric.buildActivity(SubscribeAuthorListActivity.class).setup().get();
        View retry = activity.findViewById(R.id.v_loadingview).findViewById(R.id.v_retry);
        // The retry view lives inside the loading view and only becomes shown once the empty
        // answer has come back.
        CoreServerTestSupport.waitFor(retry::isShown);
        assertTrue(retry.isShown());
    }
}
