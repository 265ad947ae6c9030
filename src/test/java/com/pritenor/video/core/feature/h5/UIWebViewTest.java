/*
 * Checks that UIWebView loads the URL given as the intent's data into its ui_web WebView when the
 * "link" extra holds a framework link. It also checks that no JavaScript interface is added for
 * the host h5.example. The framework config and SingletonManager are set up before an activity is
 * built to host the view.
 */
package com.pritenor.video.core.feature.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.FrameworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * UIWebView loads the page an intent names; a page whose host is not on the allowed list gets no
 * JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIWebViewTest {

    @Test
    public void loadsThePageWithoutBridgeForUnlistedHost() {
        Application app = RuntimeEnvironment.getApplication();
        // Done before the activity and view are built, so both find the framework config and
        // singletons already set up.
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UIWebView view = new UIWebView(activity);
        Intent intent = new Intent();
        intent.setData(Uri.parse("https://h5.example/task"));
        intent.putExtra("link", "fv://H5?title=Tasks&extras=e1");
        view.processIntent(intent);

        WebView web = view.findViewById(R.id.ui_web);
        // The shadow records the last URL passed to loadUrl, so this shows the intent's data is
        // what gets loaded, not the "link" extra.
        assertEquals("https://h5.example/task", shadowOf(web).getLastLoadedUrl());
        // Null means nothing was registered under JAVASCRIPT_INTERFACE_NAME for this page.
        assertNull(shadowOf(web).getJavascriptInterface(UIWebView.JAVASCRIPT_INTERFACE_NAME));
    }
}
