/*
 * Checks that AjaxUtils refreshes cards from the stub server. The test builds one feed row with
 * two cards, one with an ajax key and one without, and passes the rows to runAjaxList with a
 * recording listener. It waits until the listener has seen an action. It then checks that the
 * keyed card's title and target were rewritten in place and that the other card kept its title.
 */
package com.pritenor.video.core.feature.ajax;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Cards with an ajax key are refreshed from the server's ajax answer; a card without one is left alone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AjaxUtilsTest {

    /**
     * Every card starts with the title "old", so any rewrite shows as a change.
     */
    private static TinyCardEntity card(String ajaxKey) {
        TinyCardEntity card = new TinyCardEntity();
        card.setTitle("old");
        card.setAjaxKey(ajaxKey);
        return card;
    }

    @Test
    public void cardsOfAFeedAreRefreshedAndTheScreenToldOnce() throws Exception {
        CoreServerTestSupport.start();
        CoreServerTestSupport.resetRouter();
        // map_key mv1 names the entry whose ajax answer should fill this card.
        TinyCardEntity refreshed = card("fv://AjaxKey?map_key=mv1");
        TinyCardEntity plain = card(null);
        FeedRowEntity row = new FeedRowEntity();
        row.setList(new ArrayList<>(Arrays.asList(refreshed, plain)));
        List<FeedRowEntity> rows = new ArrayList<>();
        rows.add(row);
        CoreServerTestSupport.Listener listener = new CoreServerTestSupport.Listener();

        AjaxUtils.getInstance().runAjaxList(rows, listener);
        // The refresh is asynchronous; waitFor polls until the listener has recorded at least one
        // action.
        CoreServerTestSupport.waitFor(() -> !listener.actions.isEmpty());

        // Exactly one action for the whole list, not one per card.
        assertEquals("[com.pritenor.video.KEY_AJAX_REFRESH]", listener.actions.toString());
        assertEquals("River Run", refreshed.getTitle());
        assertEquals("fv://VideoLong?url=entity/mv1", refreshed.getTarget());
        assertEquals("old", plain.getTitle());
    }
}
