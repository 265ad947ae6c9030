/*
 * Drives the author detail page against the local test server started by CoreServerTestSupport.
 * The first test opens the page through VUtils.openLink and waits for author au1's videos to
 * appear, checking that another author's video is absent. The other two tests use openAuthorPage,
 * which builds the activity from a link extra and waits for the header title. Follow state is
 * pushed into the page through runAction and onSubscribe, and the checks read both follow buttons
 * and the fan-count text.
 */
package com.pritenor.video.feature.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.ui.SubscribeUITextImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The author page shows the server's author, lists its videos and keeps its follow buttons in step with a follow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorJobTest {

    @Test
    public void theAuthorLinkListsTheAuthorsVideos() throws Exception {
        Application app = CoreServerTestSupport.start();
        // openLink returns true when it handles the link; the activity it started is taken from
        // the shadow application and built with that same intent.
        assertTrue(VUtils.getInstance().openLink(app, "fv://Author?url=author/au1", null, null, null, 0));
        AuthorDetailActivity activity = Robolectric.buildActivity(AuthorDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View page = activity.getWindow().getDecorView();
        // Waits on one title only; the asserts below then check the other title as well.
        CoreServerTestSupport.waitFor(() -> CoreServerTestSupport.withText(page, "Crossing the stream") != null);

        assertNotNull(CoreServerTestSupport.withText(page, "Sunrise over the ridge"));
        assertNotNull(CoreServerTestSupport.withText(page, "Crossing the stream"));
        assertNull(CoreServerTestSupport.withText(page, "Crispy tofu")); // another author's
    }

    @Test
    public void theAuthorHeaderLoadsAndAFollowTurnsBothButtons() throws Exception {
        AuthorDetailActivity activity = openAuthorPage();
        TextView title = activity.findViewById(R.id.tv_author_title);

        assertEquals("Trail Cam", title.getText().toString());
        SubscribeUITextImageView follow = activity.findViewById(R.id.btn_follow);
        SubscribeUITextImageView small = activity.findViewById(R.id.btn_title_follow);
        // Before any follow the main button is in text mode; a follow should switch it to image
        // mode.
        assertEquals(SubscribeUITextImageView.UI_MODE_TEXT, follow.getUiMode());
        // The fan text is kept as it was so it can be compared after the follow.
        CharSequence fansBefore = ((TextView) activity.findViewById(R.id.tv_author_sub_title)).getText();

        // A follow made on another page reaches this one as the update action.
        activity.runAction("action_update_subscription", 1, "au1");

        // Both the main and the title-bar follow buttons change mode and the fan text changes, so
        // one update action reaches all three views.
        assertEquals(SubscribeUITextImageView.UI_MODE_IMAGE, follow.getUiMode());
        assertEquals(SubscribeUITextImageView.UI_MODE_IMAGE, small.getUiMode());
        assertNotEquals(fansBefore.toString(), ((TextView) activity.findViewById(R.id.tv_author_sub_title)).getText().toString());
    }

    @Test
    public void twoFollowAnswersCountTheFanOnce() throws Exception {
        AuthorDetailActivity activity = openAuthorPage();
        TextView fans = activity.findViewById(R.id.tv_author_sub_title);

        // A second tap sent a second follow before the first answered; both answers succeed.
        activity.onSubscribe(true, null);
        // The fan text after the first successful answer; the second identical answer must leave
        // it unchanged.
        String once = fans.getText().toString();
        activity.onSubscribe(true, null);

        // Equal text shows the fan was counted once for two answers.
        assertEquals(once, fans.getText().toString());
    }

    /** Opens the author page of au1 and waits until its header has a title. */
    private static AuthorDetailActivity openAuthorPage() throws Exception {
        // The server must be up before the page is built, so the header request has an answer.
        CoreServerTestSupport.start();
        // The link uses the AuthorDetail host and goes straight into the intent, unlike the first
        // test, which passes an Author link through openLink.
        Intent intent = new Intent().putExtra("link", "fv://AuthorDetail?url=author/au1");
        AuthorDetailActivity activity = Robolectric.buildActivity(AuthorDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_author_title);
        // A non-empty title marks the header as loaded, so callers can read header views right
        // away.
        CoreServerTestSupport.waitFor(() -> title.getText().length() > 0);
        return activity;
    }
}
