/*
 * Follows one long video from a feed card into play history, against the local test server and a
 * Wi-Fi start from OfflineTestSupport. The feed of channel tv is loaded through FeedData, and the
 * first row whose first card targets SERIES is bound to a card view from UICoreFactory and
 * clicked. The started intent then builds NewShortVideoDetailActivity, where the episode grid is
 * opened, episode 2 is clicked and playingEpisode polls the player until it reports 2. Pausing and
 * stopping the page saves a history entry under the series id plus "_2", which HistoryPlayActivity
 * must then list. A second test checks an episode subtitle built from a description alone.
 */
package com.pritenor.video.feature.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.DataBaseHelper;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.feed.FeedData;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.mine.history.HistoryPlayActivity;
import com.pritenor.video.feature.mine.history.utils.HistoryDataListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.offline.OfflineTestSupport;
import com.pritenor.videoplayer.main.BaseVideoFragment;
import com.pritenor.videoplayer.ui.controller.pip.PipController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A long video from a feed card opens its detail page, plays a chosen episode and lands in play history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class LongVideoDetailJobTest {
    /**
     * Prefix of the series cards' target links; the text after "entity/" is the series id that
     * history is saved under.
     */
    private static final String SERIES = "fv://VideoLong?url=entity/tv";

    /** The first view under root whose tag is the episode with this number. */
    private static View episode(View root, int number) {
        // Matches on the tag's episode field, so views tagged with other data are passed over.
        return CoreServerTestSupport.first(root, v -> v.getTag() instanceof MediaData.Episode && ((MediaData.Episode) v.getTag()).episode == number);
    }

    /** The episode the page's player has loaded, 0 before any. */
    public static int playingEpisode(Activity page) {
        // Looks through the platform fragment manager; the first video fragment with both a play
        // context and a URI decides the result.
        for (Fragment fragment : page.getFragmentManager().getFragments()) {
            if (fragment instanceof BaseVideoFragment && ((BaseVideoFragment) fragment).getPlayContext() != null
                    && ((BaseVideoFragment) fragment).getPlayContext().getUri() != null) {
                // getCi on that URI gives the episode number that the test compares with 2.
                return ((BaseVideoFragment) fragment).getPlayContext().getUri().getCi();
            }
        }
        return 0;
    }

    /** As VApplication does, on a fresh start (OfflineTestSupport set its context): no history store left open, the history's save listener, its link router. */
    public static void freshHistoryStart() {
        // Clearing these cached singletons makes the next getInstance build them again for this
        // run's context instead of reusing ones from an earlier test.
        ReflectionHelpers.setStaticField(PlayHistoryManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataBaseORM.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "mInstance", null);
        // Registers the listener that saves play positions into history, which the later pause and
        // stop rely on.
        HistoryDataListener.setPlaySavePositionListener();
        ReflectionHelpers.setStaticField(PipController.class, "sPipEventReceiver", null);
        // Resetting the router and then calling VUtils.getInstance sets up link routing again,
        // which the card click needs to start the detail page.
        CoreServerTestSupport.resetRouter();
        VUtils.getInstance();
    }

    @Test
    public void aFeedCardsSeriesOpensItsDetailPlaysEpisodeTwoAndHistoryHoldsIt() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        // Runs after OfflineTestSupport.start, whose context the cleared singletons are rebuilt
        // with.
        freshHistoryStart();

        // a card of the series channel's feed
        CoreServerTestSupport.Listener listener = new CoreServerTestSupport.Listener();
        ChannelEntity home = new ChannelEntity();
        home.setId("tv");
        home.setLink("fv://Feed?url=feed/tv");
        new FeedData(app, listener, null).runFeedList(home);
        // The listener records action names; KEY_FEED_LIST among them means home's list has been
        // filled.
        CoreServerTestSupport.waitFor(() -> listener.actions.contains("com.pritenor.video.KEY_FEED_LIST"));
        FeedRowEntity series = null;
        // Keeps the first row whose first card targets the series; rows without cards are skipped,
        // so get(0) is never called on an empty list.
        for (Object row : home.getList()) {
            FeedRowEntity feedRow = (FeedRowEntity) row;
            if (series == null && !feedRow.getList().isEmpty() && String.valueOf(feedRow.getList().get(0).getTarget()).startsWith(SERIES)) {
                series = feedRow;
            }
        }
        TinyCardEntity item = series.getList().get(0);
        // Everything after "entity/" is the series id, so a target ending in entity/tv gives tv.
        String id = item.getTarget().substring("fv://VideoLong?url=entity/".length());
        // A card view is made for the row's layout type and handed the row through
        // ACTION_SET_VALUE, so its click follows the same path as on a feed screen.
        UIRecyclerBase card = new UICoreFactory().getUIRecyclerView(app, series.getLayoutType(), new FrameLayout(app));
        card.onUIRefresh("ACTION_SET_VALUE", 0, series);
        card.itemView.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewShortVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<NewShortVideoDetailActivity> controller = Robolectric.buildActivity(NewShortVideoDetailActivity.class, opened).setup();
        NewShortVideoDetailActivity page = controller.get();
        View episodes = page.findViewById(R.id.tv_episodes);
        View grid = page.findViewById(R.id.ui_detail_dialog_episode);
        RecyclerView related = ((UIRecyclerView) page.findViewById(R.id.ui_related_list)).getRecyclerView();
        // Waits until both loaded parts are present, the episode entry and more than one related
        // item, before reading the title.
        OfflineTestSupport.waitFor(() -> episodes.isShown() && related.getAdapter().getItemCount() > 1);
        // The detail page's title must equal the clicked card's title.
        assertEquals(item.getTitle(), ((TextView) page.findViewById(R.id.tv_video_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_video_desc)).getText().length() > 0);

        // Opening the episode entry fills the grid, whose cells are then found by their Episode
        // tags.
        episodes.performClick();
        OfflineTestSupport.waitFor(() -> episode(grid, 2) != null);
        episode(grid, 2).performClick();
        OfflineTestSupport.waitFor(() -> playingEpisode(page) == 2);
        assertEquals(2, playingEpisode(page));
        // leaving the page saves where the episode got to
        controller.pause().stop();
        // History is looked up by vid, the series id, "_" and the episode number, so episode 2 of
        // tv becomes tv_2.
        PlayHistoryManager history = PlayHistoryManager.getInstance(app);
        OfflineTestSupport.waitFor(() -> history.queryPlayHistoryByVid(id + "_2") != null);
        PlayHistoryEntry entry = history.queryPlayHistoryByVid(id + "_2");
        assertNotNull(entry);
        assertEquals(id, entry.getEid());
        // The saved entry keeps the series id as its eid and tv as its category.
        assertEquals("tv", entry.getCategory());

        // The history page is built from createIntent with "2" as it stands, and it must show a
        // clickable entry titled with the card's title, a space and the episode number.
        HistoryPlayActivity historyPage = Robolectric.buildActivity(HistoryPlayActivity.class,
                HistoryPlayActivity.createIntent(app, "2")).setup().get();
        OfflineTestSupport.waitFor(() -> OfflineTestSupport.clickableWithText(historyPage.getWindow().getDecorView(), item.getTitle() + " 2") != null);
        assertNotNull(OfflineTestSupport.clickableWithText(historyPage.getWindow().getDecorView(), item.getTitle() + " 2"));
    }

    /** The episode picker's tip of a series that sends only its description, no update or count title. */
    @Test
    public void anEpisodeTipWithOnlyADescriptionShowsNoNull() {
        MediaData.Media media = new MediaData.Media();
        media.episode_title_desc = "Hot";
        // Only episode_title_desc is set, so every other String field of the new Media is null,
        // and the subtitle built from them must still not contain "null".
        assertFalse(media.getSubTitle().contains("null"));
    }
}
