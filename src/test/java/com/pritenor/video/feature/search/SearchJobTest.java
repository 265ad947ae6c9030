/*
 * Checks the search screens against the test server: the hint and discovery words before a search,
 * related words while typing, results with their filter strip, saved history, the history bar, the
 * see-more list, which screen a search link opens, and the episode chooser behind a result's
 * download button. setUp starts the server support and sets VApplication's static context by
 * reflection, because the history file is stored through it. open builds an activity from an
 * ACTION_VIEW Intent that carries the link in its "link" extra. rows counts a UIRecyclerView's
 * items and reads zero until an adapter is set. Most tests poll until such a count or field
 * changes.
 */
package com.pritenor.video.feature.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.FrameworkPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The search jobs against the stand-in server, through the search screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchJobTest {
    /**
     * Replaced by setUp before each test.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = CoreServerTestSupport.start();
        // As VApplication.attachBaseContext does for the running app; the history file lives there.
        Field context = VApplication.class.getDeclaredField("mAppContext");
        context.setAccessible(true);
        context.set(null, mApp);
    }

    private static <T extends Activity> T open(Class<T> cls, String link) {
        // The link travels in the "link" extra of an ACTION_VIEW Intent and does not pass through
        // VUtils; the activity is built directly from that Intent.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("link", link);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static int rows(Activity activity, int id) {
        UIRecyclerView list = activity.findViewById(id);
        // Zero while no adapter is set, so polling on this count treats a list that is not ready
        // yet as empty instead of failing.
        return list.getRecyclerView().getAdapter() == null ? 0 : list.getRecyclerView().getAdapter().getItemCount();
    }

    @Test
    public void withoutKeyTheHintAndDiscoveryWordsShowAndNothingIsSearched() throws Exception {
        // title only sets the hint text; the link has no key, so no search runs.
        SearchActivity activity = open(SearchActivity.class, "fv://Search?title=Harbour");
        // Discovery words arrive from the server, so the test waits for at least one row.
        CoreServerTestSupport.waitFor(() -> rows(activity, R.id.ui_recycler_view_discover) > 0);

        assertEquals("Harbour", ((EditText) activity.findViewById(R.id.v_edit)).getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_recycler_view_discover).getVisibility());
        // The result layout stays hidden because nothing was searched.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_search_result).getVisibility());
    }

    @Test
    public void typingAKeywordShowsRelatedWords() throws Exception {
        SearchActivity activity = open(SearchActivity.class, "fv://Search");
        ((EditText) activity.findViewById(R.id.v_edit)).setText("Harbour");
        // Setting the text alone brings up related words, without pressing search.
        CoreServerTestSupport.waitFor(() -> rows(activity, R.id.ui_recycler_view_associative) > 0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_recycler_view_associative).getVisibility());
        // This keyword yields exactly two related words.
        assertEquals(2, rows(activity, R.id.ui_recycler_view_associative));
    }

    @Test
    public void aKeywordShowsServerResultsWithTheFilterStripAndGoesToHistory() throws Exception {
        SearchActivity activity = open(SearchActivity.class, "fv://Search");
        // the history loads in the background
        CoreServerTestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "mSearchHistoryEntity") != null);
        ((EditText) activity.findViewById(R.id.v_edit)).setText("Harbour");
        // The test waited above for the private history field to load before pressing search with
        // the typed keyword.
        activity.findViewById(R.id.v_search).performClick();
        CoreServerTestSupport.waitFor(() -> rows(activity, R.id.ui_recycler_view_result) > 0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search_result).getVisibility());
        UISearchFilter filter = activity.findViewById(R.id.ui_search_filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // The filter strip's inner list holds two entries.
        assertEquals(2, ((RecyclerView) filter.findViewById(R.id.recycle_view)).getAdapter().getItemCount());

        // saveSearchHistory is called directly, and the saved history is then polled until it
        // contains the word.
        activity.saveSearchHistory();
        CoreServerTestSupport.waitFor(() -> SearchHistoryData.getSearchHistoryEntity().getImageList() != null
                && SearchHistoryData.getSearchHistoryEntity().getImageList().contains("Harbour"));
        // The saved word must be at index 0 of the history list.
        assertEquals("Harbour", SearchHistoryData.getSearchHistoryEntity().getImageList().get(0));
    }

    @Test
    public void aKeyGivenInTheLinkGoesToHistory() throws Exception {
        // The key comes only from the link, with nothing typed, and the history is loaded before
        // saving.
        SearchActivity activity = open(SearchActivity.class, "fv://Search?key=Lantern");
        CoreServerTestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "mSearchHistoryEntity") != null);

        activity.saveSearchHistory();
        CoreServerTestSupport.waitFor(() -> SearchHistoryData.getSearchHistoryEntity().getImageList() != null
                && SearchHistoryData.getSearchHistoryEntity().getImageList().contains("Lantern"));
        assertEquals("Lantern", SearchHistoryData.getSearchHistoryEntity().getImageList().get(0));
    }

    @Test
    public void theHistoryBarClearsItsWords() {
        FeedRowEntity row = new FeedRowEntity();
        // The list must be mutable, because clearing empties the row's own list in place, as the
        // check at the end shows.
        row.setImageList(new ArrayList<>(Arrays.asList("cat", "Star")));
        UISearchHistoryBar bar = new UISearchHistoryBar(mApp, new FrameLayout(mApp), 0);
        bar.onUIRefresh("ACTION_SET_VALUE", 0, row);
        // The bar makes one child per word, so two words give two children.
        assertEquals(2, ((ViewGroup) bar.itemView.findViewById(R.id.history_container)).getChildCount());

        bar.itemView.findViewById(R.id.history_clear).performClick();

        // Clearing leaves the row's list empty and hides the list area.
        assertTrue(row.getImageList().isEmpty());
        assertEquals(View.GONE, bar.itemView.findViewById(R.id.search_list).getVisibility());
    }

    @Test
    public void seeMoreListLoadsTheGivenUrl() throws Exception {
        // The data URI points at the server's search2 path with key and type, and the screen title
        // is given in the search_title extra.
        Intent intent = new Intent().putExtra("search_title", "More")
                .setData(Uri.parse("http://" + StubServer.baseUrl() + "/search2?key=Star&type=0"));
        NewSearchMoreListActivity activity = Robolectric.buildActivity(NewSearchMoreListActivity.class, intent).setup().get();
        // The list loads from the given URL, so the test waits for at least one row.
        CoreServerTestSupport.waitFor(() -> rows(activity, R.id.ui_recycler_view) > 0);

        // The title shown is the one from the extra.
        assertEquals("More", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(rows(activity, R.id.ui_recycler_view) > 0);
    }

    @Test
    public void aSeeMoreLinkWithoutUrlStillOpensTheMoreListScreen() {
        // A bare Activity serves only as the context whose started activities are read.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The link has no url parameter, yet the more-list screen is still started; openLink's
        // return value is not checked here.
        VUtils.getInstance().openLink(host, "fv://SearchMoreList?search_title=More", null, null, null, 0);
        assertEquals(NewSearchMoreListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSearchLinkOpensTheOldScreenWhileTheNewSearchFlagIsOff() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With the new-search flag at 0 the link opens SearchActivityOld; setting it to 1 makes
        // the same link open SearchActivity.
        FrameworkPreference.getInstance().setNewSearchOpen(0);
        VUtils.getInstance().openLink(host, "fv://Search?key=cat", null, null, null, 0);
        assertEquals(SearchActivityOld.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        FrameworkPreference.getInstance().setNewSearchOpen(1);
        VUtils.getInstance().openLink(host, "fv://Search?key=cat", null, null, null, 0);
        assertEquals(SearchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldScreenSearchesAKeywordToo() throws Exception {
        // The old screen also runs the search straight from the link's key.
        SearchActivityOld activity = open(SearchActivityOld.class, "fv://Search?key=Star");
        CoreServerTestSupport.waitFor(() -> rows(activity, R.id.ui_recycler_view_result) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search_result).getVisibility());
    }

    @Test
    public void theDownloadButtonOfAResultOpensTheEpisodeChooser() throws Exception {
        // The key in the link starts the search right away, so result rows with download buttons
        // appear without typing.
        SearchActivity activity = open(SearchActivity.class, "fv://Search?key=Harbour");
        View root = activity.getWindow().getDecorView();
        // The download button is searched for across the whole window until one appears.
        CoreServerTestSupport.waitFor(() -> CoreServerTestSupport.find(root, R.id.tv_right_button) != null);
        View download = CoreServerTestSupport.find(root, R.id.tv_right_button);
        assertNotNull(download);

        download.performClick();

        // The dialog is looked up by its CoreDialogUtils key; a non-null result means the chooser
        // was shown.
        assertNotNull(CoreDialogUtils.getDialog(activity, CoreDialogUtils.KEY_SHOWOFFINEVIDEO));
    }
}
