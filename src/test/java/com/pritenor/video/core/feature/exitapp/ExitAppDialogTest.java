/*
 * Checks the exit-app dialog with two cards on a bare activity. The dialog must show, fill the
 * second image slot and hide the third. A tap on the second card must start FeedActivity with that
 * card's link and dismiss the dialog.
 */
package com.pritenor.video.core.feature.exitapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.feed.FeedActivity;
import com.pritenor.video.framework.FrameworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The exit-app dialog shows the startup's exit_list cards; a tap on a card opens it and closes
 * the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExitAppDialogTest {

    @Test
    public void showsCardsAndOpensTheTappedOne() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up the framework and singletons directly instead of using
        // CoreServerTestSupport.start, because no server request is made.
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        // Clears the link router singleton so that this test's first routing call picks it afresh.
        CoreServerTestSupport.resetRouter();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<TinyCardEntity> cards = new ArrayList<>();
        // Two cards with ids a and b, each a feed link; with two cards, v_img2 holds card b and
        // v_img3 stays invisible.
        for (String id : new String[]{"a", "b"}) {
            TinyCardEntity card = new TinyCardEntity();
            card.setTarget("fv://Feed?url=feed/" + id);
            card.setImageUrl("https://img.example/" + id + ".png");
            cards.add(card);
        }
        ExitAppDialog.showExitAppDialog(activity, cards);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_img2).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.v_img3).getVisibility());

        dialog.findViewById(R.id.v_img2).performClick();
        // Robolectric records the started intent instead of launching it, so the test can read its
        // target class and its link extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("fv://Feed?url=feed/b", opened.getStringExtra("link"));
        // The tap must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }
}
