package com.pritenor.videoplayer.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.VUtils;
import com.pritenor.video.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The H5 player opened by its link: loads the page in its web view, titled and full screen as the link asks. */
@RunWith(RobolectricTestRunner.class)
public class H5PlayerActivityTest {

    /**
     * Depth-first search for the first WebView at or under view, returning null if there is none.
     * The loop condition checks instanceof on every pass, so a plain View runs zero iterations.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void linkOpensThePlayerPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String page = "http://" + StubServer.start() + "/page/about";
        // The test needs openLink to return true, meaning the link was handled; the main looper is
        // idled next so any posted work runs before the started intent is read.
        assertTrue(VUtils.getInstance().openLink(app, "fv://H5Player?url=" + page + "&title=Clips&fullscreen=1",
                null, null, null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H5PlayerActivity.class.getName(), intent.getComponent().getClassName());

        // Building with the captured intent gives the activity the link's url, title and
        // fullscreen query values.
        H5PlayerActivity activity = Robolectric.buildActivity(H5PlayerActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(findWebView(activity.findViewById(R.id.root_container)));
        assertEquals(page, web.getLastLoadedUrl());
        assertEquals("Clips", ((TextView) activity.findViewById(R.id.title_top_name)).getText().toString());
        // With fullscreen=1 the title bar is expected to be GONE, while its title text is still
        // set to Clips.
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        // the app's script bridge is given only to allowed https pages
        assertNull(web.getJavascriptInterface(H5PlayerActivity.JAVASCRIPT_INTERFACE_NAME));
    }
}
