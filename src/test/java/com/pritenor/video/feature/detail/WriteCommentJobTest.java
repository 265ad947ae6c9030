/*
 * A Robolectric test that signs in from Mine's header, writes comments on a short and a long
 * video, and then checks the message centre. Its helpers work in pairs: comment() types and sends
 * through the page's editor, firstComment() reads what the page shows first, and stored() asks the
 * server for page 1 of a video's comments. startAgreedSignedOut is package-visible and also used
 * by SignInCommentJobTest. Each written comment must show first both on the page and on the
 * server, and the comment count must not change after an empty send.
 */
package com.pritenor.video.feature.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.mine.SignInFavouriteJobTest;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Signed in from Mine's header, two comments on a short video's page and one on a long video's: each
 * shows first in its list and the server stores it, an empty one is not sent, and the header's message
 * centre lists all three.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class WriteCommentJobTest {

    /** "Add a comment", the text typed in the editor, Send. */
    private static void comment(NewShortVideoDetailActivity page, String text) {
        // Asserts that the editor opens, which holds only when signed in; signed out, the same
        // click starts the sign-in screen instead.
        page.findViewById(R.id.tv_add_comment).performClick();
        View editor = page.findViewById(R.id.ui_comment_editor);
        assertTrue(editor.isShown());
        ((TextView) editor.findViewById(R.id.v_editor)).setText(text);
        editor.findViewById(R.id.v_send).performClick();
    }

    /** The first comment the page shows when the user scrolls down to the comments. */
    private static String firstComment(NewShortVideoDetailActivity page) {
        RecyclerView list = ((UIRecyclerView) page.findViewById(R.id.ui_related_list)).getRecyclerView();
        // Scrolls to the last position so the comment rows, which sit below the related videos,
        // are bound before the search.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Takes the first v_content view in depth-first order, and returns "" when none is bound
        // yet, so a waitFor can poll it without meeting null.
        View content = CoreServerTestSupport.first(list, v -> v.getId() == R.id.v_content);
        return content == null ? "" : ((TextView) content).getText().toString();
    }

    private static List<String> stored(String vid) throws Exception {
        List<String> texts = new ArrayList<>();
        // Each call makes its own single-thread executor and blocks until page 1 of the video's
        // comments returns, keeping only their contents in server order.
        for (Comment c : Executors.newSingleThreadExecutor().submit(() -> CoreApi.get().getCommentList(vid, 1).execute().body().data.commentList).get()) {
            texts.add(c.content);
        }
        return texts;
    }

    private static View shownText(View root, String part) {
        // Matches any shown TextView whose text contains part, not only whole-text matches.
        return CoreServerTestSupport.first(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part));
    }

    /**
     * The app as a first start leaves it, signed out: the device read (a MIUI phone) and the accounts' manager made
     * before the user allows the accounts permission, the agreement accepted.
     */
    static Application startAgreedSignedOut() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        SingletonManager.get(AppConfig.class);
        UserManager.getInstance();
        Settings.setAlertNetworkOn(app, false);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        CoreServerTestSupport.resetRouter();
        VUtils.getInstance();
        return app;
    }

    @Test
    public void signedInCommentsShowFirstAreStoredAndTheMessageCentreListsThem() throws Exception {
        Application app = startAgreedSignedOut();
        // Borrows SignInFavouriteJobTest's helper, which returns the main activity with the Mine
        // tab showing.
        ActivityController<FragmentActivity> main = SignInFavouriteJobTest.mineTab();
        View mineList = main.get().findViewById(R.id.ui_recyclerview);
        // The header first shows the not-signed-in text, which is also the entry point to sign-in.
        OfflineTestSupport.waitFor(() -> shownText(mineList, app.getString(R.string.v_not_login)) != null);
        OfflineTestSupport.clickableWithText(mineList, app.getString(R.string.v_not_login)).performClick(); // Mine's header
        // The main activity is stopped while sign-in runs and restarted afterwards, as when one
        // screen covers another.
        main.pause().stop();
        Activity signIn = CoreServerTestSupport.buildStarted(app, shadowOf(app).getNextStartedActivity()).setup().get();
        CoreServerTestSupport.withText(signIn.getWindow().getDecorView(), "Sign in").performClick();
        main.restart().resume();

        // Each row holds the link, the video id used for server queries, then the comments to
        // write from index 2 on; the sv2 row has 4 - 2 = 2 comments and the tv2 row has 3 - 2 = 1.
        String[][] videos = {{"fv://VideoShort?url=entity_md/sv2&video_id=sv2", "sv2", "Cold water!", "Brave dog"},
                {"fv://VideoLong?url=entity/tv2", "tv2", "Great market scenes"}};
        for (String[] video : videos) {
            // The long-video link opens in the same detail activity class as the short one.
            NewShortVideoDetailActivity page = Robolectric.buildActivity(NewShortVideoDetailActivity.class,
                    new Intent(Intent.ACTION_VIEW).putExtra("link", video[0])).setup().get();
            OfflineTestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.tv_video_title)).getText().length() > 0);
            for (int i = 2; i < video.length; i++) {
                String text = video[i];
                comment(page, text);
                // Newest comments show first, so the page is polled until the text just sent heads
                // the list; the server's page 1 must agree.
                OfflineTestSupport.waitFor(() -> text.equals(firstComment(page)));
                assertEquals(text, firstComment(page));
                assertEquals(text, stored(video[1]).get(0));
            }
            comment(page, ""); // the editor's own check sends nothing and stays open
            // Lets pending work finish before the count is checked, so a late send would still be
            // counted.
            CoreServerTestSupport.settle();
            assertTrue(page.findViewById(R.id.ui_comment_editor).isShown());
            // The stored count must still equal the number written, 2 for sv2 and 1 for tv2, which
            // also requires the server to hold no other comments for these videos.
            assertEquals(video.length - 2, stored(video[1]).size());
        }

        // The message button sits in Mine's header of the main activity kept from sign-in.
        CoreServerTestSupport.find(main.get().getWindow().getDecorView(), R.id.v_message).performClick();
        View messages = CoreServerTestSupport.buildStarted(app, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.ui_recycler_view);
        // Waits for the last comment written, then checks that all three are shown.
        OfflineTestSupport.waitFor(() -> shownText(messages, "Great market scenes") != null);
        for (String text : new String[]{"Cold water!", "Brave dog", "Great market scenes"}) {
            assertNotNull(text, shownText(messages, text));
        }
    }
}
