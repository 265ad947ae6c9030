/*
 * Tests card taps and the long-video detail page against the stub server, which each test starts
 * through CoreServerTestSupport after resetting the router. The card tests build a card from
 * UICoreFactory, fill it with a one-item FeedRowEntity through onUIRefresh, click it, and read the
 * started intent from the application's shadow. The detail tests drive CoreDetailPresenter.
 * DetailView records what the presenter hands back, and the tests wait on those fields. The last
 * test checks the episode chosen when there is no play history.
 */
package com.pritenor.video.core.feature.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.feature.detail.entity.EpisodeSummaryEntity;
import com.pritenor.video.core.feature.feed.FeedChannelActivity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.GlobalValueUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** A tapped card opens its link; the long-video detail page gets its data from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardLinkAndDetailTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // start returns the Application that the cards and views use as their context.
        mApp = CoreServerTestSupport.start();
        CoreServerTestSupport.resetRouter();
    }

    @Test
    public void tappingACardOpensItsLink() {
        TinyCardEntity item = new TinyCardEntity();
        item.setTitle("Hot");
        item.setTarget("fv://Channel?url=channel/hot");
        FeedRowEntity row = new FeedRowEntity();
        row.setList(Collections.singletonList(item));
        // The layout constant picks the card type. The FrameLayout is only the parent passed in
        // for inflation.
        UIRecyclerBase card = new UICoreFactory().getUIRecyclerView(mApp, UICoreFactory.LAYOUT_EVEN_CIRCLE_SLIDER_V2_CIRCLE, new FrameLayout(mApp));
        // Position 0 and the row are bound under the "ACTION_SET_VALUE" action, which fills the
        // card with the item.
        card.onUIRefresh("ACTION_SET_VALUE", 0, row);

        // In this layout the whole item view takes the click.
        card.itemView.performClick();

        // The card's context is the application, so the start is recorded on the application's
        // shadow.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FeedChannelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("fv://Channel?url=channel/hot", started.getStringExtra("link"));
    }

    @Test
    public void tappingALiveProgrammeOpensItsLink() {
        // Times are in seconds. Starting 60 s ago and ending in an hour makes the programme live
        // now; for example, now = 1000 gives start 940 and end 4600.
        long now = System.currentTimeMillis() / 1000L;
        TinyCardEntity item = new TinyCardEntity();
        item.setTitle("News");
        item.setStartTime(now - 60);
        item.setEndTime(now + 3600);
        item.setTarget("fv://Channel?url=channel/hot");
        FeedRowEntity row = new FeedRowEntity();
        row.setList(Collections.singletonList(item));
        UIRecyclerBase card = new UICoreFactory().getUIRecyclerView(mApp, UICoreFactory.LAYOUT_VIDEO_LIVE_LIST, new FrameLayout(mApp));
        card.onUIRefresh("ACTION_SET_VALUE", 0, row);

        // In the live-list layout the click is taken by the inner v_layout view.
        card.itemView.findViewById(R.id.v_layout).performClick();

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("fv://Channel?url=channel/hot", started.getStringExtra("link"));
    }

    /**
     * Binds a new presenter to the view and to the link of media tv1.
     */
    private CoreDetailPresenter presenter(DetailView view) {
        CoreDetailPresenter presenter = new CoreDetailPresenter(view);
        presenter.setLinkEntity(new LinkEntity("fv://VideoLong?url=entity/tv1"));
        // As the detail activity does before its presenter asks for the media.
        GlobalValueUtil.setValue(GlobalValueUtil.KEY_META, new FReport.MetaLossStatics(MediaData.TYPE_LONGVIDEO, "tv1"));
        return presenter;
    }

    @Test
    public void detailBringsMediaEpisodesAndSummaries() throws Exception {
        DetailView view = new DetailView(mApp);
        CoreDetailPresenter presenter = presenter(view);
        // Three requests in different forms: a full URL, a relative path and a bare id.
        presenter.requestMediaInfo(NetConfig.getServerUrl() + "entity/tv1");
        presenter.getLongVideoDetail("entity/tv1", false);
        presenter.requestEpisodeSummary("tv1");
        // Only the detail and the summaries are waited for; the media answer is not checked here.
        CoreServerTestSupport.waitFor(() -> view.detail != null && view.summaries != null);

        // The stub returns six episodes for tv1, and one summary for each of them.
        assertEquals(6, view.detail.getMedia().episodes.size());
        assertFalse(view.detail.getList().isEmpty());
        assertEquals(6, view.summaries.size());
    }

    @Test
    public void mediaRetryAfterAFailureAsksTheServerAgain() throws Exception {
        DetailView view = new DetailView(mApp);
        CoreDetailPresenter presenter = presenter(view);
        // An unknown media still produces one setMedia call, with null.
        presenter.requestMediaInfo(NetConfig.getServerUrl() + "entity/no_such_media");
        CoreServerTestSupport.waitFor(() -> view.mediaAnswers == 1);
        assertEquals(1, view.mediaAnswers);
        assertNull(view.media);

        // The same presenter asks again after the failure, and this time the media arrives.
        presenter.requestMediaInfo(NetConfig.getServerUrl() + "entity/tv1");
        CoreServerTestSupport.waitFor(() -> view.mediaAnswers == 2);
        assertNotNull(view.media);
    }

    @Test
    public void withNoPlayHistoryTheCallersDefaultEpisodeIsChosen() {
        // A one-element array, because a lambda cannot assign a local variable.
        int[] chosen = new int[1];
        // No play history is stored for tv1, so the callback receives the default index 3 passed
        // in.
        new CoreDetailPresenter(new DetailView(mApp)).queryCurEpisodeIndexAccordingToStorage(mApp, "tv1", 3, episode -> chosen[0] = episode);
        assertEquals(3, chosen[0]);
    }

    /**
     * Records the presenter's answers in fields that the test polls. The callbacks not under test
     * do nothing.
     */
    static class DetailView implements CoreConstract.View {
        private final Context mContext;
        /**
         * Counts setMedia calls, including calls that carry null, so the retry test can tell
         * answers apart.
         */
        int mediaAnswers;
        MediaData.Media media;
        DetailEntity detail;
        List<EpisodeSummaryEntity.Summary> summaries;

        DetailView(Context context) {
            mContext = context;
        }

        @Override
        public void loadDetailFail(boolean canNext) {
        }

        @Override
        public void setMedia(MediaData.Media media) {
            mediaAnswers++;
            this.media = media;
        }

        @Override
        public void setDetail(DetailEntity result, boolean canNext) {
            detail = result;
        }

        @Override
        public void refreshVideoAboutList(List<FeedRowEntity> rows, int page) {
        }

        @Override
        public void refreshFocusList(List<MediaData.Episode> episodeList) {
        }

        @Override
        public void refreshEpisodeSummary(List<EpisodeSummaryEntity.Summary> listItems) {
            summaries = listItems;
        }

        @Override
        public Context getContext() {
            return mContext;
        }
    }
}
