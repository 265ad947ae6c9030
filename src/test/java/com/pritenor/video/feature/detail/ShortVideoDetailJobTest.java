package com.pritenor.video.feature.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.detail.ui.UIGridChoice;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.offline.OfflineTestSupport;
import com.pritenor.video.offline.RefreshUIReceiver;
import com.pritenor.videoplayer.recyclervideo.VerticalVideoFragment;
import com.pritenor.videoplayer.ui.controller.pip.PipController;
import com.pritenor.videoplayer.videoview.IVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The short-video detail page opened by its link, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class ShortVideoDetailJobTest {
    /**
     * The application from OfflineTestSupport.start, used for the favourites database, the user id
     * and, through shadowOf, the intents of started activities.
     */
    private Application mApp;
    /**
     * Kept so tearDown can destroy the same activity that setUp built.
     */
    private ActivityController<NewShortVideoDetailActivity> mController;
    private NewShortVideoDetailActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Wi-Fi is passed as the connection type, and signing in follows, so user() below returns
        // the key the page uses for this run's favourites.
        mApp = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineTestSupport.signIn(mApp);
        // A new process: the portrait player's receiver of an earlier test was registered on that test's application.
        ReflectionHelpers.setStaticField(PipController.class, "sPipEventReceiver", null);
        // Cleared together with the receiver field, so PipController starts this test without the
        // receiver or the listener reference left from an earlier one.
        ReflectionHelpers.setStaticField(PipController.class, "sPipEventListenerWr", null);
        // the link router VApplication picks
        CoreServerTestSupport.resetRouter();
        VUtils.getInstance();
        // The database outlives a test: each one starts with the video not among the favourites.
        DataBaseORM.getInstance(mApp).deleteFavouriteByEid(user(), "sv1", true);
        // The link names sv1 both in its url and its video_id, the same id the favourite queries
        // and the "sv1_1" download task use.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("link", "fv://VideoShort?url=entity_md/sv1&video_id=sv1");
        // setup() drives the activity through create, start and resume, so its views exist once
        // this returns.
        mController = Robolectric.buildActivity(NewShortVideoDetailActivity.class, intent).setup();
        mActivity = mController.get();
        // The page fills from the server later, so each test may rely on a non-empty title and at
        // least one related item only after this wait.
        OfflineTestSupport.waitFor(() -> title().length() > 0 && related() > 0);
    }

    @After
    public void tearDown() {
        mController.destroy();
    }

    /**
     * The key for the favourites table, shared by the delete in setUp and the queries in
     * waitForStoredFavourite.
     */
    private String user() {
        return UserManager.getInstance().getUserIdOrDeviceIdMd5(mApp);
    }

    /** Lets the server's answer to a favourite click land, stored or deleted, before the test goes on. */
    private void waitForStoredFavourite(boolean stored) throws Exception {
        // Comparing "row exists" with stored lets one helper wait for both outcomes: with
        // stored=false it polls until the query returns null.
        OfflineTestSupport.waitFor(() -> (DataBaseORM.getInstance(mApp).queryFavouriteByEid(user(), "sv1") != null) == stored);
        assertEquals(stored, DataBaseORM.getInstance(mApp).queryFavouriteByEid(user(), "sv1") != null);
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.tv_video_title)).getText().toString();
    }

    private int related() {
        UIRecyclerView list = mActivity.findViewById(R.id.ui_related_list);
        // Returns 0 while the list has no adapter yet, so the setUp wait can poll before the list
        // is bound.
        return list.getRecyclerView().getAdapter() == null ? 0 : list.getRecyclerView().getAdapter().getItemCount();
    }

    /**
     * Depth-first search that reports whether view itself or any view below it is an IVideoView,
     * stopping at the first match.
     */
    private static boolean hasVideoView(View view) {
        if (view instanceof IVideoView) {
            return true;
        }
        // The instanceof test sits in the loop condition, so a plain View runs no iterations and
        // falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasVideoView(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheVideoFromTheServerPlaysItAndListsRelatedVideos() throws Exception {
        // The title comes from the server's data for sv1.
        assertEquals("Sunrise over the ridge", title());
        View video = mActivity.findViewById(R.id.v_video_layout);
        // The player view is added after the page opens, so the check is polled before the
        // assertion.
        OfflineTestSupport.waitFor(() -> hasVideoView(video));
        assertTrue(hasVideoView(video));
        // the same author's other video, from the server's video_about, under the "Related" title
        View list = mActivity.findViewById(R.id.ui_related_list);
        OfflineTestSupport.waitFor(() -> OfflineTestSupport.clickableWithText(list, "Crossing the stream") != null);
        // The related row opens a new detail page rather than changing this one, so the started
        // intent is what gets checked.
        OfflineTestSupport.clickableWithText(list, "Crossing the stream").performClick();
        // startsWith leaves room for any parameters the page appends after the video's own link.
        assertTrue(shadowOf(mApp).getNextStartedActivity().getStringExtra("link").startsWith("fv://VideoShort?url=entity_md/sv2&video_id=sv2"));
    }

    @Test
    public void aPortraitVideoPlaysInTheVerticalPlayer() throws Exception {
        OfflineTestSupport.waitFor(() -> hasVideoView(mActivity.findViewById(R.id.v_video_layout)));
        boolean vertical = false;
        for (Fragment fragment : mActivity.getFragmentManager().getFragments()) {
            // The |= scans every fragment and keeps true once any of them is a
            // VerticalVideoFragment.
            vertical |= fragment instanceof VerticalVideoFragment;
        }
        assertTrue(vertical);
    }

    @Test
    public void theLinkOpensTheCommentsWhereARowOpensItsRepliesToReplyAndLike() throws Exception {
        Comment.PostBody earlier = new Comment.PostBody();
        earlier.vid = "sv2";
        earlier.content = "Lovely water";
        // execute() posts the comment synchronously, so sv2 already has a comment when its page
        // opens.
        CoreApi.get().sendComment(earlier).execute();
        // The page is opened through VUtils.openLink rather than a hand-built intent, so the
        // router builds the intent that carries is_to_comment=true.
        VUtils.getInstance().openLink(mApp, "fv://VideoShort?url=entity_md/sv2&video_id=sv2&is_to_comment=true", null, null, null, 0);
        NewShortVideoDetailActivity page = Robolectric.buildActivity(NewShortVideoDetailActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        RecyclerView list = ((UIRecyclerView) page.findViewById(R.id.ui_related_list)).getRecyclerView();
        // is_to_comment: the list scrolls down to the comments, below the related videos
        OfflineTestSupport.waitFor(() -> OfflineTestSupport.clickableWithText(list, "Lovely water") != null);
        View row = OfflineTestSupport.clickableWithText(list, "Lovely water");
        assertNotNull(row);

        // Tapping the comment row opens its replies view, which must be shown before its own edit
        // button is used.
        row.performClick();
        View replies = page.findViewById(R.id.ui_comment_detail);
        assertTrue(replies.isShown());
        replies.findViewById(R.id.v_edit_comment).performClick();
        ((TextView) replies.findViewById(R.id.v_editor)).setText("Agreed");
        replies.findViewById(R.id.v_send).performClick();
        // The reply is looked up under the first comment on page 1 for sv2, which the test expects
        // to be the one posted above.
        Comment comment = CoreApi.get().getCommentList("sv2", 1).execute().body().data.commentList.get(0);
        // The reply reaches the server after Send, so the sub-comment list is polled until it is
        // non-empty.
        OfflineTestSupport.waitFor(() -> !CoreApi.get().getSubCommentList("sv2", comment.id, 1).execute().body().data.commentList.isEmpty());
        assertEquals("Agreed", CoreApi.get().getSubCommentList("sv2", comment.id, 1).execute().body().data.commentList.get(0).content);

        // The like button is the one on the row found before the reply, which is still attached to
        // the list.
        row.findViewById(R.id.v_praise_num).performClick();
        OfflineTestSupport.waitFor(() -> CoreApi.get().getCommentList("sv2", 1).execute().body().data.commentList.get(0).isPraised);
        assertTrue(CoreApi.get().getCommentList("sv2", 1).execute().body().data.commentList.get(0).isPraised);
    }

    @Test
    public void favouriteTurnsOnAndOff() throws Exception {
        // Both collect buttons, this one and the one in the video's header, show the same
        // favourite state.
        View collect = mActivity.findViewById(R.id.iv_collect);
        collect.performClick();
        // The selected state changes at once on click; the stored row is awaited separately
        // because it follows the server's answer.
        assertTrue(collect.isSelected());
        assertTrue(mActivity.findViewById(R.id.iv_collect_video_head).isSelected());
        waitForStoredFavourite(true);
        collect.performClick();
        assertFalse(collect.isSelected());
        // A second click removes the favourite, and the helper then waits for the row to be
        // deleted.
        waitForStoredFavourite(false);
    }

    @Test
    public void theBottomBarShowsTheFavouriteCount() throws Exception {
        mActivity.findViewById(R.id.iv_collect).performClick();
        waitForStoredFavourite(true);

        // The two counts are compared with each other rather than with a fixed number, since the
        // value depends on the server's count.
        assertEquals(((TextView) mActivity.findViewById(R.id.tv_collect_count_video_head)).getText().toString(),
                ((TextView) mActivity.findViewById(R.id.tv_collect_count)).getText().toString());
    }

    @Test
    public void theShareDialogOpensAndItsDownloadAddsTheEpisode() throws Exception {
        mActivity.findViewById(R.id.iv_more_operation).performClick();
        View dialog = mActivity.findViewById(R.id.ui_more_operation_dialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());

        dialog.findViewById(R.id.layout_download).performClick();
        // The download adds an offline task whose id is the video id followed by "_1".
        assertNotNull(OfflineDBManager.getInstance(mApp).getTaskByVid("sv1_1"));
    }

    @Test
    public void aDownloadBroadcastRefreshesTheOpenDetailPage() {
        // Each callback is recorded as "media/source/isFromListItem" so one string comparison
        // checks all three arguments.
        List<String> refreshed = new ArrayList<>();
        // The receiver is not registered; onReceive is called by hand with each intent.
        RefreshUIReceiver receiver = new RefreshUIReceiver();
        receiver.setUIGridChoiceListener(new UIGridChoice.IVRefreshListener() {
            // Left empty because the test checks only the item-status callbacks.
            @Override
            public void refreshOfflineRecyclerView() {
            }

            @Override
            public void refreshUIChoiceItemStatus(String fromMediaId, String fromSourceId, boolean isFromListItem) {
                refreshed.add(fromMediaId + "/" + fromSourceId + "/" + isFromListItem);
            }
        });

        receiver.onReceive(mApp, new Intent("ACTION_REFRESH_CHOICE_UI").putExtra("EID", "sv1").putExtra("VID", "sv1_1"));
        // The second intent carries no VID, yet every recorded call below must still name sv1_1.
        receiver.onReceive(mApp, new Intent("ACTION_REFRESH_CHOICE_UI").putExtra("EID", "sv1"));

        // once for each list the open detail page is registered in, always as the detail page
        assertFalse(refreshed.isEmpty());
        for (String r : refreshed) {
            assertEquals("sv1/sv1_1/true", r);
        }
    }
}
