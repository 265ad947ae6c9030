package com.pritenor.video.feature.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.core.feature.detail.ui.UIGridChoice;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.offline.OfflineTestSupport;
import com.pritenor.video.offline.RefreshUIReceiver;
import com.pritenor.videoplayer.videoview.IVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The short-video detail page opened by its link, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoDetailJobTest {
    private Application mApp;
    private ActivityController<NewShortVideoDetailActivity> mController;
    private NewShortVideoDetailActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mApp = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineTestSupport.signIn(mApp);
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("link", "fv://VideoShort?url=entity_md/sv1&video_id=sv1");
        mController = Robolectric.buildActivity(NewShortVideoDetailActivity.class, intent).setup();
        mActivity = mController.get();
        OfflineTestSupport.waitFor(() -> title().length() > 0 && related() > 0);
    }

    @After
    public void tearDown() {
        mController.destroy();
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.tv_video_title)).getText().toString();
    }

    private int related() {
        UIRecyclerView list = mActivity.findViewById(R.id.ui_related_list);
        return list.getRecyclerView().getAdapter() == null ? 0 : list.getRecyclerView().getAdapter().getItemCount();
    }

    private static boolean hasVideoView(View view) {
        if (view instanceof IVideoView) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasVideoView(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheVideoFromTheServerPlaysItAndListsRelatedVideos() throws Exception {
        assertEquals("Sunrise over the ridge", title());
        assertTrue(related() > 0);
        View video = mActivity.findViewById(R.id.v_video_layout);
        OfflineTestSupport.waitFor(() -> hasVideoView(video));
        assertTrue(hasVideoView(video));
    }

    @Test
    public void favouriteTurnsOnAndOff() throws Exception {
        View collect = mActivity.findViewById(R.id.iv_collect);
        collect.performClick();
        assertTrue(collect.isSelected());
        assertTrue(mActivity.findViewById(R.id.iv_collect_video_head).isSelected());
        collect.performClick();
        assertFalse(collect.isSelected());
    }

    @Test
    public void theShareDialogOpensAndItsDownloadAddsTheEpisode() throws Exception {
        mActivity.findViewById(R.id.iv_more_operation).performClick();
        View dialog = mActivity.findViewById(R.id.ui_more_operation_dialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());

        dialog.findViewById(R.id.layout_download).performClick();
        assertNotNull(OfflineDBManager.getInstance(mApp).getTaskByVid("sv1_1"));
    }

    @Test
    public void aDownloadBroadcastRefreshesTheOpenDetailPage() {
        List<String> refreshed = new ArrayList<>();
        RefreshUIReceiver receiver = new RefreshUIReceiver();
        receiver.setUIGridChoiceListener(new UIGridChoice.IVRefreshListener() {
            @Override
            public void refreshOfflineRecyclerView() {
            }

            @Override
            public void refreshUIChoiceItemStatus(String fromMediaId, String fromSourceId, boolean isFromListItem) {
                refreshed.add(fromMediaId + "/" + fromSourceId + "/" + isFromListItem);
            }
        });

        receiver.onReceive(mApp, new Intent("ACTION_REFRESH_CHOICE_UI").putExtra("EID", "sv1").putExtra("VID", "sv1_1"));
        receiver.onReceive(mApp, new Intent("ACTION_REFRESH_CHOICE_UI").putExtra("EID", "sv1"));

        // once for each list the open detail page is registered in, always as the detail page
        assertFalse(refreshed.isEmpty());
        for (String r : refreshed) {
            assertEquals("sv1/sv1_1/true", r);
        }
    }
}
