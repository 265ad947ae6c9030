/*
 * Checks that each negative feedback path posts the user's picks to the server that
 * CoreServerTestSupport starts. The paths are the Hot feed card's more button, a
 * UIFeedbackNegativeDialog built from a semicolon label string, and a UINegativeFeedbackDialog
 * built from a card's tags. setUp reaches the server's recorded feedback bodies by reflection and
 * clears them, so each test sees only its own posts. sent() waits for the first body and parses it
 * as JSON.
 */
package com.pritenor.video.core.feature.negativefeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritenor.stubserver.StubServer;
import com.pritenor.video.common.entity.FeedBackEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.feed.FeedChannelActivity;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideo;
import com.pritenor.video.core.ui.UIFeedbackNegativeDialog;
import com.pritenor.video.core.ui.UINegativeFeedbackDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Both negative feedback dialogs send the labels the user picked to the server's feedback path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NegativeFeedbackJobTest {
    private Activity mActivity;
    /**
     * The same list object the server appends to; each received feedback body arrives as a JSON
     * string.
     */
    private List<String> mReceived;

    @Before
    public void setUp() throws Exception {
        CoreServerTestSupport.start();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reflection hands back the list itself, not a copy, so clearing it here drops posts left
        // over from earlier tests.
        mReceived = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "STORE"), "feedback");
        mReceived.clear();
    }

    private JsonObject sent() throws Exception {
        // Posting is asynchronous: this waits until at least one body has arrived, then parses
        // only the first.
        CoreServerTestSupport.waitFor(() -> !mReceived.isEmpty());
        return JsonParser.parseString(mReceived.get(0)).getAsJsonObject();
    }

    /** The first small-video card of the list (its inline video view), or null. */
    private static UIInlinePlayVideo firstCard(View view) {
        // The isShown filter skips cards that are not currently visible, so once a card is dropped
        // the next visible one is returned.
        return (UIInlinePlayVideo) CoreServerTestSupport.first(view, v -> v instanceof UIInlinePlayVideo && v.isShown());
    }

    /** The text of a grid cell: its first text view's. */
    private static String text(View view) {
        View found = CoreServerTestSupport.first(view, v -> v instanceof TextView);
        // Returns null when the cell has no TextView.
        return found == null ? null : ((TextView) found).getText().toString();
    }

    @Test
    public void dislikingAHotFeedCardSendsTheReasonAndDropsTheCard() throws Exception {
        Intent intent = new Intent(mActivity, FeedChannelActivity.class).putExtra("link", "fv://Hot?url=channel/hot");
        View screen = Robolectric.buildActivity(FeedChannelActivity.class, intent).setup().get().getWindow().getDecorView();
        CoreServerTestSupport.waitFor(() -> firstCard(screen) != null);
        assertEquals("sv5", firstCard(screen).getEntity().getId());
        // The first v_more in the tree belongs to the first card, sv5, and opens its feedback
        // dialog.
        CoreServerTestSupport.find(screen, R.id.v_more).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup grid = dialog.findViewById(R.id.feedback_view);
        // the card's labels: two on its quality, then its author and kind
        assertEquals(4, grid.getChildCount());
        assertEquals("Low quality", text(grid.getChildAt(0)));
        assertEquals("Seen it", text(grid.getChildAt(1)));
        assertEquals("Block author：Pixel Cat", text(grid.getChildAt(2)));
        // Picks only child 1, "Seen it", so the reasons sent should hold just that label.
        grid.getChildAt(1).performClick();
        dialog.findViewById(R.id.btn_send_feedback).performClick();

        JsonObject body = sent();
        assertEquals("sv5", body.get("vid").getAsString());
        assertEquals("[\"Seen it\"]", body.get("reasons").toString());
        // The disliked card leaves the list after sending; this waits until the first shown card
        // changes, then expects the next one, sv6.
        CoreServerTestSupport.waitFor(() -> !"sv5".equals(firstCard(screen).getEntity().getId()));
        assertEquals("sv6", firstCard(screen).getEntity().getId());
    }

    @Test
    public void theLabelGridSendsThePickedReasonsWithTheVideo() throws Exception {
        // The three ';'-separated entries give only two cells, as asserted below; the third ends
        // with a full-width colon and no text after it. The vid sent, sv1, comes from the link.
        NegativeFeedbackEntity entity = new NegativeFeedbackEntity("Low quality;Seen it;不想看：",
                new LinkEntity("fv://VideoShort?url=a&ext=%7B%22vID%22%3A%22sv1%22%7D"), null);
        UIFeedbackNegativeDialog dialog = new UIFeedbackNegativeDialog(mActivity, 0, entity, null);
        ViewGroup grid = dialog.findViewById(R.id.feedback_view);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        dialog.findViewById(R.id.btn_send_feedback).performClick();

        JsonObject body = sent();
        assertEquals("sv1", body.get("vid").getAsString());
        assertEquals("[\"Seen it\"]", body.get("reasons").toString());
    }

    @Test
    public void theTagDialogSendsTheSelectedTagsOfTheCard() throws Exception {
        FeedBackEntity feedBack = new FeedBackEntity();
        feedBack.setCategory("movie");
        // Cells 0 and 2 are clicked and "a,c" is sent, so the empty entry between the two commas
        // gets no cell: the cells are a, b, c.
        feedBack.setTag("a,,b,c");
        TinyCardEntity card = new TinyCardEntity();
        card.setFeedBack(feedBack);
        UINegativeFeedbackDialog dialog = new UINegativeFeedbackDialog(mActivity);
        dialog.setNegativeFeedBackEntity(new com.pritenor.video.core.feature.feedback.NegativeFeedbackEntity(card));
        ViewGroup tags = dialog.findViewById(R.id.ui_tag_list);
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        dialog.findViewById(R.id.v_ok).performClick();

        JsonObject body = sent();
        assertEquals("movie", body.get("category").getAsString());
        assertEquals("a,c", body.get("tag").getAsString());
        // Exactly one post was made: tapping tags sends nothing, only v_ok does.
        assertTrue(mReceived.size() == 1);
    }
}
