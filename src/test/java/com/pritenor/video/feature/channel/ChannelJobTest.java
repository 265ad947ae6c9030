/*
 * Covers the channel page's parts against the local test server, which is started before every
 * test. The page test waits for the feed fragment in its container, and the search bar test clicks
 * the edit view repeatedly and reads the search link each click starts. The floating button test
 * shows a bubble and clicks it to open the channel dialog, and the direct-landing test feeds two
 * links to ChannelPageDirectPresenter through a recording view. The last test checks that the hint
 * helper stops rotating once its host activity is destroyed.
 */
package com.pritenor.video.feature.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.channel.feature.direct.ChannelPageDirectContract;
import com.pritenor.video.feature.channel.feature.direct.ChannelPageDirectPresenter;
import com.pritenor.video.feature.channel.feature.floatbutton.UIChannelFloatingButton;
import com.pritenor.video.feature.channel.feature.floatbutton.UIChannelFloatingButtonPresenter;
import com.pritenor.video.feature.channel.feature.titlebar.UIChannelSearchBar;
import com.pritenor.video.feature.channel.view.FlipperEditTextHelper;
import com.pritenor.video.framework.entity.BaseEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The channel page jobs: its feed, its search bar, its floating button and the direct landing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelJobTest {

    @Before
    public void setUp() throws Exception {
        // Every test runs after the server is up, including those that only build views.
        CoreServerTestSupport.start();
    }

    @Test
    public void theChannelPageShowsTheServerFeed() throws Exception {
        Intent intent = new Intent().putExtra("ref", "test").putExtra("entity_id", "movie");
        ChannelPageActivity activity = Robolectric.buildActivity(ChannelPageActivity.class, intent).setup().get();
        // The container fragment may appear after setup returns, so it is polled before its type
        // is checked.
        CoreServerTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fr_container) != null);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_container) instanceof ChannelFeedListFragment);
    }

    @Test
    public void theSearchBarRotatesItsHintsAndSearchesTheOneShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIChannelSearchBar bar = new UIChannelSearchBar(activity);
        // The two hints give the bar two values to rotate between.
        bar.onInitSearchEditText(true, false, Arrays.asList("Star", "cat"), null, null);
        View edit = bar.findViewById(R.id.v_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());

        List<String> hints = new ArrayList<>();
        // At most 50 passes, each sleeping about 100 ms; the loop stops once two or more hints
        // were seen and the last differs from the first, so one rotation is enough.
        for (int i = 0; i < 50 && (hints.size() < 2 || hints.get(0).equals(hints.get(hints.size() - 1))); i++) {
            shadowOf(Looper.getMainLooper()).idle(); // the hint changes on the UI thread
            edit.performClick();
            // Each click starts an activity whose link extra has the Search host and carries the
            // shown hint as its title parameter.
            LinkEntity link = new LinkEntity(shadowOf(activity).getNextStartedActivity().getStringExtra("link"));
            assertEquals("Search", link.getHost());
            hints.add(link.getParams("title"));
            Thread.sleep(100);
        }
        // Every recorded hint is one of the two given and the first and last differ, so the bar
        // switched hints between clicks.
        assertTrue(Arrays.asList("Star", "cat").containsAll(hints));
        assertNotEquals(hints.get(0), hints.get(hints.size() - 1));
    }

    @Test
    public void theFloatingButtonOpensTheChannelPopUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIChannelFloatingButton button = new UIChannelFloatingButton(activity);
        // The presenter is not stored here; the button is handed to it at construction.
        new UIChannelFloatingButtonPresenter(button, "test");
        // Showing the bubble with a cover makes the cover image visible, the precondition for the
        // click.
        button.onShowBubble(true, "cover", null, "target", null, new BaseEntity());
        assertEquals(View.VISIBLE, button.findViewById(R.id.iv_cover).getVisibility());

        button.performClick();

        // The dialog is looked up by its key on the same activity, so the click must have opened
        // it there.
        assertTrue(CoreDialogUtils.getDialog(activity, CoreDialogUtils.KEY_SHOW_CHANNEL_PAGE_DIALOG).isShowing());
    }

    @Test
    public void directLandingOpensTheChannelPageForAChannelAndTheDetailOtherwise() throws Exception {
        List<String> pages = new ArrayList<>();
        // The recording view turns each navigation into a "channel:" or "detail:" entry with the
        // link's id, so the list shows both which page opened and for which id.
        ChannelPageDirectContract.View view = new ChannelPageDirectContract.View() {
            @Override
            public void enterChannelPage(String action, LinkEntity linkEntity) {
                pages.add("channel:" + linkEntity.getParams("id"));
            }

            @Override
            public void enterDetailPage(String action, LinkEntity linkEntity) {
                pages.add("detail:" + linkEntity.getParams("id"));
            }

            @Override
            public void setPresenter(ChannelPageDirectContract.Presenter presenter) {
            }
        };
        ChannelPageDirectPresenter presenter = new ChannelPageDirectPresenter(view);
        // The id "movie" is expected to name a channel, so this link should land on the channel
        // page.
        presenter.getChannelLandPage(Intent.ACTION_VIEW, new LinkEntity("fv://VideoLong?id=movie&ref=test&proxy=1"));
        // Waiting for the first answer before sending the second keeps the results in call order.
        CoreServerTestSupport.waitFor(() -> pages.size() == 1);
        presenter.getChannelLandPage(Intent.ACTION_VIEW, new LinkEntity("fv://VideoLong?id=mv1&ref=test&proxy=1"));
        CoreServerTestSupport.waitFor(() -> pages.size() == 2);

        assertEquals(Arrays.asList("channel:movie", "detail:mv1"), pages);
    }

    @Test
    public void theHintsStopRotatingWhenTheScreenCloses() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        View host = new View(controller.get());
        controller.get().setContentView(host);
        // The helper gets a main-looper Handler, whose posted hint changes run when the shadow
        // looper is idled.
        FlipperEditTextHelper helper = new FlipperEditTextHelper(host, new Handler(Looper.getMainLooper()));
        // Splitting on the empty pattern gives one-letter hints, all different, so any step would
        // change the shown hint.
        helper.setHintTextList(Arrays.asList("abcdefghij".split("")));
        // A 30 ms interval means several changes would fall inside each 100 ms sleep below if
        // rotation were still running.
        helper.setAnimationInterval(30);
        helper.startTextVerticalScroll();
        // The activity is destroyed right after rotation starts.
        controller.destroy();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // The hint is read after one idle pass; an equal hint after a further 100 ms and another
        // idle shows nothing changed it after destroy.
        String hint = helper.getCurrentTextHint();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hint, helper.getCurrentTextHint());
    }
}
