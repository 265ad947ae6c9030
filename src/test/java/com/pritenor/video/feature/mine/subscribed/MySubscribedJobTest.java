/*
 * Follows three authors through SubscribePresenter against the stub server. It then opens
 * MySubscribedActivity and waits until its list is visible with at least three items and the empty
 * view is hidden. Last, it reports that scrolling stopped and checks that the loading footer stays
 * hidden, which the test takes to mean no next page was requested. The static isForMiUi flag is
 * changed and set back after each case.
 */
package com.pritenor.video.feature.mine.subscribed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.subscribe.SubscribeContract;
import com.pritenor.video.core.feature.subscribe.SubscribePresenter;
import com.pritenor.video.core.feature.subscribe.entity.SubscriptionEntity;
import com.pritenor.video.core.ui.UIRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/** My subscriptions: the followed authors are listed from the server, and the list ends when the server has no more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MySubscribedJobTest {

    @After
    public void tearDown() {
        AppMagicConfig.isForMiUi = true;
    }

    @Test
    public void followedAuthorsAreListed() throws Exception {
        CoreServerTestSupport.start();
        AppMagicConfig.isForMiUi = false; // a "third" channel build: the account signed in through the dialog
        UserManager.getInstance().loginSuccess("2", "token", "session-1", "user-1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean followed = new AtomicBoolean();
        SubscribePresenter follow = new SubscribePresenter();
        // The view is a dynamic proxy. onSubscribe stores its first argument, getContext returns
        // the host activity, and every other call returns null, so only those two methods carry
        // meaning for the presenter here.
        follow.bindView((SubscribeContract.ISubscriptionView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SubscribeContract.ISubscriptionView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSubscribe")) {
                        followed.set((Boolean) args[0]);
                    }
                    return method.getName().equals("getContext") ? host : null;
                }));
        // A single call carries all three requests; followed turns true once onSubscribe reports
        // success.
        follow.doSubscription(Arrays.asList(new SubscriptionEntity.SubscriptionRequest(1, "au1"),
                new SubscriptionEntity.SubscriptionRequest(1, "au2"), new SubscriptionEntity.SubscriptionRequest(1, "au3")));
        // Polled until onSubscribe(true) arrives; a false argument leaves the flag unset and the
        // wait goes on.
        CoreServerTestSupport.waitFor(followed::get);

        Activity page = Robolectric.buildActivity(MySubscribedActivity.class).setup().get();
        UIRecyclerView list = page.findViewById(R.id.ui_recycler_view);
        CoreServerTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE
                && list.getRecyclerView().getAdapter().getItemCount() >= 3);
        assertEquals(View.GONE, page.findViewById(R.id.v_empty).getVisibility());
        assertTrue(list.getRecyclerView().getAdapter().getItemCount() >= 3);

        // the server has no more: reaching the end asks for no next page
        list.getUIRecyclerListView().scrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, list.findViewById(R.id.v_loading_layout).getVisibility());
    }
}
