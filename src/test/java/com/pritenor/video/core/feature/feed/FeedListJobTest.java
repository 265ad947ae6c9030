/*
 * Exercises feed loading and card binding. FeedData and FeedCacheData fetch channel pages from the
 * test server and report to a recording Listener, whose action list the server tests poll.
 * PFeedListV1 turns feed JSON into rows, built inline through the row helper. UICoreFactory maps
 * each row's layout type to a card, which is bound with ACTION_SET_VALUE. Several bind tests
 * rebind a card with a different or edge-case row and check the state it ends in.
 */
package com.pritenor.video.core.feature.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.card.UICardSearchStaffLongVideo;
import com.pritenor.video.core.ui.card.UICardSpace;
import com.pritenor.video.core.ui.card.UICardUpdateBar;
import com.pritenor.video.core.ui.card.UITinyBanner;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** Feed rows come from the server, turn into cards through UICoreFactory and page on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedListJobTest {
    /**
     * Rebuilt before each test together with the listener, so no application state carries over
     * between tests.
     */
    private Application mApp;
    /**
     * Records every action passed to onUIRefresh; the server tests poll this list to know when a
     * load has finished.
     */
    private CoreServerTestSupport.Listener mListener;

    @Before
    public void setUp() throws Exception {
        mApp = CoreServerTestSupport.start();
        mListener = new CoreServerTestSupport.Listener();
    }

    /**
     * A channel whose link points at feed/<id>, the path the feed request is made for.
     */
    private ChannelEntity channel(String id) {
        ChannelEntity channel = new ChannelEntity();
        channel.setId(id);
        channel.setLink("fv://Feed?url=feed/" + id);
        return channel;
    }

    @Test
    public void rowsBecomeCardsAndNextPageIsAppended() throws Exception {
        FeedData data = new FeedData(mApp, mListener, null);
        ChannelEntity channel = channel("op-home");
        // runFeedList fills the channel's list asynchronously and reports KEY_FEED_LIST to the
        // listener when it is done.
        data.runFeedList(channel);
        CoreServerTestSupport.waitFor(() -> mListener.actions.contains("com.pritenor.video.KEY_FEED_LIST"));
        // The first page's size is kept so the load-more can be shown to append rows rather than
        // replace them.
        int firstPage = channel.getList().size();
        assertTrue(firstPage > 0);

        UIRecyclerAdapter adapter = new UIRecyclerAdapter(mApp, new UICoreFactory());
        adapter.setData(channel.getList());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a card for every row, as a RecyclerView would; none may fall back
            // to UICardUpdateBar, the card the parser test below shows for an unknown row type.
            UIRecyclerBase card = (UIRecyclerBase) adapter.onCreateViewHolder(new FrameLayout(mApp), adapter.getItemViewType(i));
            adapter.onBindViewHolder(card, i);
            assertFalse(card instanceof UICardUpdateBar);
        }

        // A non-empty next value is the precondition for asking for another page.
        assertFalse(channel.getNext().isEmpty());
        data.runFeedListMore(channel);
        CoreServerTestSupport.waitFor(() -> mListener.actions.contains("com.pritenor.video.KEY_FEED_LIST_MORE"));
        // More rows than the first page means the next page was appended to the same list.
        assertTrue(channel.getList().size() > firstPage);
    }

    @Test
    public void secondLoadOfAChannelComesFromItsCache() throws Exception {
        FeedCacheData data = new FeedCacheData(mApp, mListener, null);
        data.runFeedList(channel("tv"));
        // The first load goes to the server and records one action.
        CoreServerTestSupport.waitFor(() -> mListener.actions.size() == 1);
        ChannelEntity again = channel("tv");
        // A fresh entity with the same id, so any rows it gets come from the cache and not from
        // state left in the first entity.
        data.runFeedList(again);
        // Served at once, with no request in flight.
        assertEquals(2, mListener.actions.size());
        assertFalse(again.getList().isEmpty());
    }

    @Test
    public void unknownRowTypeBecomesUpdateBarAndLoadMoreRowIsDropped() throws Exception {
        UICoreFactory factory = new UICoreFactory();
        // Four rows in: a spacer, a load_more row, an unknown type and a banner slider.
        ChannelEntity page = new PFeedListV1(factory).convert("{\"result\":1,\"card_list\":[{\"row_list\":["
                + "{\"row_type\":\"interval_space\"},{\"row_type\":\"load_more\"},{\"row_type\":\"no_such_row\"},"
                + "{\"row_type\":\"even_circle_slider_v2_banner_long\",\"item_list\":[{\"title\":\"a\"}]}]}]}");
        List<FeedRowEntity> rows = page.getList();
        // Three rows out because load_more is dropped, so index 0 is the spacer, 1 the unknown
        // type and 2 the banner.
        assertEquals(3, rows.size());
        FrameLayout parent = new FrameLayout(mApp);
        assertTrue(factory.getUIRecyclerView(mApp, rows.get(0).getLayoutType(), parent) instanceof UICardSpace);
        // An unknown row type becomes UICardUpdateBar instead of failing.
        assertTrue(factory.getUIRecyclerView(mApp, rows.get(1).getLayoutType(), parent) instanceof UICardUpdateBar);
        assertTrue(factory.getUIRecyclerView(mApp, rows.get(2).getLayoutType(), parent) instanceof UICardSearchStaffLongVideo);
    }

    @Test
    public void eachRowTypeGetsItsOwnViewType() throws Exception {
        UICoreFactory factory = new UICoreFactory();
        // Distinct row types must get distinct view types in both factories, or a RecyclerView
        // could reuse a card of the wrong kind.
        assertNotEquals(factory.getUILayoutType("ui_title_line"), factory.getUILayoutType("video_about_list"));
        UIFactory appFactory = new UIFactory();
        assertNotEquals(appFactory.getUILayoutType("infoview"), appFactory.getUILayoutType("video_detail_title"));
    }

    /** The one row of a feed page whose single row has this type and these items (JSON objects, comma-joined). */
    private static FeedRowEntity row(UICoreFactory factory, String rowType, String items) throws Exception {
        // Wraps one row in a full page so the parser runs as it does on a server answer; an empty
        // items string gives an empty item_list.
        return new PFeedListV1(factory).convert("{\"result\":1,\"card_list\":[{\"row_list\":[{\"row_type\":\""
                + rowType + "\",\"item_list\":[" + items + "]}]}]}").getList().get(0);
    }

    @Test
    public void adDownloadKeepsItsStatusWhenAnotherPackageReports() throws Exception {
        UICoreFactory factory = new UICoreFactory();
        // The ad's target names package com.ad.one, and the status updates below are matched
        // against that name.
        FeedRowEntity row = row(factory, "list_item_wide_v3", "{\"title\":\"a\",\"target\":\"fv://Ad?package_name=com.ad.one\"}");
        UIRecyclerBase card = factory.getUIRecyclerView(mApp, row.getLayoutType(), new FrameLayout(mApp));
        card.onUIRefresh("ACTION_SET_VALUE", 0, row);
        // A pause status for the card's own package and then a running status for another package;
        // only the first should change the card.
        card.onUIRefresh("com.pritenor.video.packagestatus", 0, new String[]{"com.ad.one", "APP_DOWNLOAD_PAUSE"});
        card.onUIRefresh("com.pritenor.video.packagestatus", 0, new String[]{"com.ad.two", "APP_DOWNLOAD_RUNING"});
        // Runs what the status updates posted to the main looper before the row is bound again.
        shadowOf(Looper.getMainLooper()).idle();
        card.onUIRefresh("ACTION_SET_VALUE", 0, row);
        shadowOf(Looper.getMainLooper()).idle();
        TextView state = card.itemView.findViewById(R.id.v_download_state);
        // After rebinding the same row, the label still reads resume_download for the paused state
        // and ignores the other package's running status.
        assertEquals(mApp.getString(R.string.resume_download), state.getText().toString());
    }

    @Test
    public void bannerCellBindsAnEntity() throws Exception {
        TinyCardEntity entity = new TinyCardEntity();
        entity.setHintBottom("new");
        UITinyBanner banner = new UITinyBanner(mApp);
        banner.onUIRefresh("ACTION_SET_VALUE", 0, entity);
        // A bottom hint makes the banner's mask visible.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.v_mask).getVisibility());
    }

    @Test
    public void halfTransparentBlackHintColourIsApplied() throws Exception {
        UICoreFactory factory = new UICoreFactory();
        FeedRowEntity row = row(factory, "single_image", "{\"title\":\"a\",\"hint_bottom_1\":\"new\","
                + "\"hint_bottom_cfg_1\":{\"text_color\":\"#80000000\"}}");
        UIRecyclerBase card = factory.getUIRecyclerView(mApp, row.getLayoutType(), new FrameLayout(mApp));
        card.onUIRefresh("ACTION_SET_VALUE", 0, row);
        TextView hint = card.itemView.findViewById(R.id.v_bottom_right);
        // 0x80000000 is the ARGB int that colour gives; as an int literal it is negative, which
        // matches the signed value getCurrentTextColor returns.
        assertEquals(0x80000000, hint.getCurrentTextColor());
    }

    @Test
    public void smallVideoRowWithoutLikeCountBinds() throws Exception {
        UICoreFactory factory = new UICoreFactory();
        // The first item has no like_count, so binding must cope with the field missing.
        FeedRowEntity row = row(factory, "huoshan_card", "{\"title\":\"a\"},{\"title\":\"b\",\"like_count\":\"12\"}");
        UIRecyclerBase card = factory.getUIRecyclerView(mApp, row.getLayoutType(), new FrameLayout(mApp));
        card.onUIRefresh("ACTION_SET_VALUE", 0, row);
    }

    @Test
    public void tvLiveCardWithShortColourBinds() throws Exception {
        UICoreFactory factory = new UICoreFactory();
        // The colour is the three-digit short form #FFF, which the bind must accept.
        FeedRowEntity row = row(factory, "even_tvlive_slider", "{\"title\":\"a\",\"color_bg\":\"#FFF\"}");
        UIRecyclerBase card = factory.getUIRecyclerView(mApp, row.getLayoutType(), new FrameLayout(mApp));
        // Places the card in an activity's content so that it has a window when bound.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(card.itemView);
        card.onUIRefresh("ACTION_SET_VALUE", 0, row);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = card.itemView.findViewById(R.id.tv_live_recyclerview);
        // Creating and binding the inner list's first holder runs the item bind path for the short
        // colour.
        RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(holder, 0);
    }

    @Test
    public void evenWideRowWithOneCardClearsTheRightSlot() throws Exception {
        UICoreFactory factory = new UICoreFactory();
        FeedRowEntity two = row(factory, "even_wide_v2", "{\"title\":\"a\"},{\"title\":\"b\"}");
        FeedRowEntity one = row(factory, "even_wide_v2", "{\"title\":\"c\"}");
        UIRecyclerBase card = factory.getUIRecyclerView(mApp, two.getLayoutType(), new FrameLayout(mApp));
        card.onUIRefresh("ACTION_SET_VALUE", 0, two);
        // Rebinding with one item after two must clear the second slot rather than leave card b
        // showing.
        card.onUIRefresh("ACTION_SET_VALUE", 0, one);
        assertEquals(View.INVISIBLE, card.itemView.findViewById(R.id.item2).getVisibility());
    }

    @Test
    public void tagListRowWithNoTagsClearsTheOldTags() throws Exception {
        UICoreFactory factory = new UICoreFactory();
        FeedRowEntity tags = row(factory, "tag_list", "{\"title\":\"cats\"},{\"title\":\"dogs\"}");
        FeedRowEntity none = row(factory, "tag_list", "");
        UIRecyclerBase card = factory.getUIRecyclerView(mApp, tags.getLayoutType(), new FrameLayout(mApp));
        card.onUIRefresh("ACTION_SET_VALUE", 0, tags);
        // An empty item_list bound over two tags must leave the tag list empty.
        card.onUIRefresh("ACTION_SET_VALUE", 0, none);
        assertEquals(0, ((ViewGroup) card.itemView.findViewById(R.id.ui_taglist)).getChildCount());
    }

    @Test
    public void episodeBarWithBackgroundImageRefreshesAfterItsActivityIsDestroyed() throws Exception {
        UICoreFactory factory = new UICoreFactory();
        FeedRowEntity row = row(factory, "episode_recom", "{\"title\":\"a\",\"topic\":\"3\",\"image_url_1\":\"http://127.0.0.1/bg.png\"}");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        UIRecyclerBase card = factory.getUIRecyclerView(controller.get(), row.getLayoutType(), new FrameLayout(controller.get()));
        // The activity is destroyed before the bind, so the background image is requested with a
        // destroyed activity as the card's context.
        controller.destroy();
        card.onUIRefresh("ACTION_SET_VALUE", 0, row);
        // The bind still completes and adds one item view.
        assertEquals(1, ((ViewGroup) card.itemView.findViewById(R.id.item_list)).getChildCount());
    }
}
