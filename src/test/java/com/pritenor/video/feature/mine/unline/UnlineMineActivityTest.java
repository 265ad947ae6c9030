package com.pritenor.video.feature.mine.unline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.main.MainTabActivity;
import com.pritenor.video.feature.mine.MyVideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Local mode (link UnlineServer, online service off): the my-video list; turning online on leads to Main. */
@RunWith(RobolectricTestRunner.class)
public class UnlineMineActivityTest {

    @Test
    public void myVideosThenOnlineOnGoesToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoDataORM.addSettingSync(app, VideoDataORM.base_url, StubServer.start());
        CoreServerTestSupport.nameNetwork(app);
        Settings.setOnlineServerOn(app, false);
        Settings.setAlertNetworkOn(app, false);

        // openLink returns true when it handled the link; the intent it started is then popped and
        // built into the activity.
        assertTrue(VUtils.getInstance().openLink(app, "fv://UnlineServer", null, null, null, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<UnlineMineActivity> controller = Robolectric.buildActivity(UnlineMineActivity.class, started).setup();
        UnlineMineActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.my_video_list);
        // Polled until all five items are present; the names are then compared item by item in
        // this order.
        CoreServerTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        String[] names = {app.getString(R.string.v_play_history), app.getString(R.string.v_my_offline),
                app.getString(R.string.v_my_favorite), app.getString(R.string.v_local_video), app.getString(R.string.v_setting)};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((MyVideoItem) list.getAdapter().getItem(i)).itemName);
        }

        // the search bar asks to turn the online service on; confirming turns it on
        activity.findViewById(R.id.v_search).performClick();
        // withText finds the view with the confirm label in the latest dialog's window.
        CoreServerTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.comfirm_open)).performClick();
        assertTrue(Settings.isOnlineServerOn(app));
        // Pops the intent the confirmation started, so that the pop below returns only what resume
        // starts.
        shadowOf(activity).getNextStartedActivity();

        // back on the page, the online service sends the user to Main
        controller.pause().resume();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
    }
}
