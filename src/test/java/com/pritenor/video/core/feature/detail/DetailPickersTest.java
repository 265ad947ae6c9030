/*
 * Drives the long-video detail's two pickers under Robolectric on a Wi-Fi network. One is the
 * play-source selector, whose chosen entry must become what CoreDetailPresenter.refreshCp reports
 * for the media. The other is the offline episode grid reached from a search result, whose
 * confirmed choices must turn into OfflineDBManager tasks. Both tests poll with
 * OfflineTestSupport.waitFor for server answers and laid-out items before asserting. The second
 * test opens the grid twice to check that an episode already queued cannot be checked again.
 */
package com.pritenor.video.core.feature.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.detail.ui.UICPSelector;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.search.SearchActivity;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.ui.UIRecyclerListView;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The long-video pickers: the play-source (CP) selector and the offline episode grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailPickersTest {
    /**
     * The application from OfflineTestSupport.start; the second test opens the offline database
     * with it, and the first reads the latest popup window from its shadow.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts with the Wi-Fi network type.
        mApp = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Unwraps the grid's UIRecyclerListView to the RecyclerView that holds one child per shown
     * episode; openPicker waits until this list exists before callers use it.
     */
    private static RecyclerView episodes(View grid) {
        return ((UIRecyclerListView) grid.findViewById(R.id.ui_recyclerview)).getRefreshableView();
    }

    @Test
    public void choosingAPlaySourceMakesItTheDetailsSource() throws Exception {
        // A bare activity is enough because the test builds the presenter and the selector itself
        // instead of opening a detail screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardLinkAndDetailTest.DetailView view = new CardLinkAndDetailTest.DetailView(activity);
        CoreDetailPresenter presenter = new CoreDetailPresenter(view);
        presenter.setLinkEntity(new LinkEntity("fv://VideoLong?url=entity/tv2"));
        GlobalValueUtil.setValue(GlobalValueUtil.KEY_META, new FReport.MetaLossStatics(MediaData.TYPE_LONGVIDEO, "tv2"));
        presenter.requestMediaInfo(NetConfig.getServerUrl() + "entity/tv2");
        // requestMediaInfo answers asynchronously, so the media is read only after the view has
        // received it.
        OfflineTestSupport.waitFor(() -> view.media != null);
        MediaData.Media media = view.media;
        // Before any choice, refreshCp picks the source named stub for this media.
        assertEquals("stub", CoreDetailPresenter.refreshCp(media).cp);

        UICPSelector selector = new UICPSelector(activity);
        activity.setContentView(selector);
        // The selector gets the media's full source list and its current source; the popup it
        // opens lists the two entries the later wait counts.
        selector.setData(media.cps, CoreDetailPresenter.refreshCp(media));
        // A one-slot array lets the lambda record the choice, because a lambda can capture only
        // effectively final locals.
        String[] chosen = new String[1];
        selector.setOnCPSelectListener(cp -> {
            chosen[0] = cp.cp;
            // Returning true lets the selection go ahead; the final assertion expects the media's
            // current source to change with it.
            return true;
        });
        selector.performClick();
        // The click opens a popup window, and its list is taken from Robolectric's record of the
        // latest popup.
        RecyclerView sources = shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        // Waits until both sources are laid out; the second child, at index 1, is the one tapped.
        OfflineTestSupport.waitFor(() -> sources.getChildCount() == 2);
        sources.getChildAt(1).performClick();

        assertEquals("night", chosen[0]);
        // refreshCp now returns night, so the choice is kept on the media and not only in the
        // listener.
        assertEquals("night", CoreDetailPresenter.refreshCp(media).cp);
    }

    /** Taps the search result's download button and waits for the picker's episodes. */
    private static View openPicker(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Search results load from the server, so the test polls for the download button before
        // tapping it.
        OfflineTestSupport.waitFor(() -> CoreServerTestSupport.find(root, R.id.tv_right_button) != null);
        CoreServerTestSupport.find(root, R.id.tv_right_button).performClick();
        // The picker is the dialog that CoreDialogUtils keeps under KEY_SHOWOFFINEVIDEO, and its
        // decor view is the grid's root.
        View grid = CoreDialogUtils.getDialog(activity, CoreDialogUtils.KEY_SHOWOFFINEVIDEO).getWindow().getDecorView();
        // The grid is ready once the list exists and shows eight episode cells; callers index
        // cells 0 and 2 from it.
        OfflineTestSupport.waitFor(() -> CoreServerTestSupport.find(grid, R.id.ui_recyclerview) != null && episodes(grid).getChildCount() == 8);
        return grid;
    }

    @Test
    public void theOfflineGridDownloadsTheChosenEpisodesOnce() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("link", "fv://Search?key=Night");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View grid = openPicker(activity);
        // Taps the titles of the first and third cells and leaves the second unchecked.
        episodes(grid).getChildAt(0).findViewById(R.id.v_title).performClick();
        episodes(grid).getChildAt(2).findViewById(R.id.v_title).performClick();
        // The OK button in the action bar confirms the choice so the checked episodes are queued.
        grid.findViewById(R.id.ui_actionbar).findViewById(R.id.v_ok).performClick();

        OfflineDBManager db = OfflineDBManager.getInstance(mApp);
        // Waits for the last chosen episode's task, then expects tasks for tv2_1 and tv2_3, which
        // match cells 0 and 2, and none for the unchecked tv2_2.
        OfflineTestSupport.waitFor(() -> db.getTaskByVid("tv2_3") != null);
        assertNotNull(db.getTaskByVid("tv2_1"));
        assertNull(db.getTaskByVid("tv2_2"));
        assertNotNull(db.getTaskByVid("tv2_3"));

        // opened again, a queued episode can't be chosen a second time
        View title = episodes(openPicker(activity)).getChildAt(0).findViewById(R.id.v_title);
        title.performClick();
        // The episode stored as the title's tag stays unchecked after the tap, because it is
        // already queued.
        assertFalse(((MediaData.Episode) title.getTag()).isChecked);
    }
}
