/*
 * A single Robolectric test that begins signed out and drives the activity lifecycle by hand. The
 * detail page is paused and stopped while the sign-in activity runs, then restarted and resumed,
 * as the platform would when one screen covers another. Server reads run on a separate executor
 * thread and block on their result, and the list is scrolled to its end before each search so the
 * comment rows are bound.
 */
package com.pritenor.video.feature.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;

/**
 * A first start, signed out: a short video page's "Add a comment" opens the account's sign-in screen, then the
 * editor; the comment is stored for the account, and Back with its detail open returns to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class SignInCommentJobTest {

    @Test
    public void addACommentSignsInStoresItForTheAccountAndBackClosesItsDetail() throws Exception {
        // Shares WriteCommentJobTest's start: Wi-Fi, the accounts permission granted, the router
        // reset, nobody signed in.
        Application app = WriteCommentJobTest.startAgreedSignedOut();
        ActivityController<NewShortVideoDetailActivity> controller = Robolectric.buildActivity(NewShortVideoDetailActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("link", "fv://VideoShort?url=entity_md/sv5&video_id=sv5")).setup();
        NewShortVideoDetailActivity page = controller.get();
        OfflineTestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.tv_video_title)).getText().length() > 0);

        // Signed out, this click starts the sign-in activity rather than showing the editor.
        page.findViewById(R.id.tv_add_comment).performClick();
        controller.pause().stop();
        // buildStarted turns the intent the page just started into a running sign-in activity.
        Activity signIn = CoreServerTestSupport.buildStarted(app, shadowOf(app).getNextStartedActivity()).setup().get();
        CoreServerTestSupport.withText(signIn.getWindow().getDecorView(), "Sign in").performClick();
        controller.restart().resume();
        View editor = page.findViewById(R.id.ui_comment_editor);
        // Polls until both the editor is shown and the user manager reports a server login, since
        // the two happen separately after sign-in.
        OfflineTestSupport.waitFor(() -> editor.isShown() && UserManager.getInstance().isLoginServer());
        assertTrue(editor.isShown());
        ((TextView) editor.findViewById(R.id.v_editor)).setText("Signed in here");
        editor.findViewById(R.id.v_send).performClick();

        RecyclerView list = ((UIRecyclerView) page.findViewById(R.id.ui_related_list)).getRecyclerView();
        OfflineTestSupport.waitFor(() -> {
            // Each poll scrolls to the last adapter position, so the comments below the related
            // videos get bound before the search.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return OfflineTestSupport.clickableWithText(list, "Signed in here") != null;
        });
        // Runs the request on its own single-thread executor and blocks on get() for the first
        // comment of page 1 for sv5.
        Comment stored = Executors.newSingleThreadExecutor().submit(() -> CoreApi.get().getCommentList("sv5", 1).execute().body().data.commentList.get(0)).get();
        assertEquals("Signed in here", stored.content);
        // The stored comment's uid must equal the name of the first account of that type, tying
        // the comment to the signed-in account.
        assertEquals(AccountManager.get(app).getAccountsByType("com.xiaomi")[0].name, stored.uid);

        OfflineTestSupport.clickableWithText(list, "Signed in here").performClick(); // the comment's detail
        View detail = page.findViewById(R.id.ui_dialog_container);
        assertTrue(detail.isShown());
        // Back is sent as a down and up pair; it must close the comment's detail and leave the
        // page open.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(detail.isShown());
        assertFalse(page.isFinishing());
    }
}
