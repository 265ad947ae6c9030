/*
 * Follows and then unfollows author au2 through SubscribePresenter against the server that
 * CoreServerTestSupport starts, reading the followed total before and after. It also checks that a
 * follow with no account signed in starts LoginDialogActivity and changes nothing. The nested View
 * records each presenter callback in a nullable field, which the tests reset, wait on with waitFor
 * and then assert, because the presenter answers asynchronously.
 */
package com.pritenor.video.core.feature.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.feature.account.LoginDialogActivity;
import com.pritenor.video.core.feature.subscribe.entity.SubscriptionEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** Following and unfollowing an author; with no account signed in, login comes first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscribeJobTest {
    private final SubscribePresenter mPresenter = new SubscribePresenter();
    /**
     * This is the nested test View below, not android.view.View.
     */
    private final View mView = new View();

    @Before
    public void setUp() throws Exception {
        CoreServerTestSupport.start();
        mView.activity = Robolectric.buildActivity(Activity.class).setup().get();
        mPresenter.bindView(mView);
    }

    private int followedCount() throws Exception {
        // Cleared first so the wait below sees only the answer to this request.
        mView.total = null;
        mPresenter.requestSubscribedAuthorTotalCount(20);
        CoreServerTestSupport.waitFor(() -> mView.total != null);
        return mView.total;
    }

    @Test
    public void followAndUnfollowReachTheServer() throws Exception {
        int before = followedCount();
        List<SubscriptionEntity.SubscriptionRequest> au2 = Collections.singletonList(new SubscriptionEntity.SubscriptionRequest(1, "au2"));

        mPresenter.doSubscription(au2);
        CoreServerTestSupport.waitFor(() -> mView.followed != null);
        assertEquals(Boolean.TRUE, mView.followed);
        // The total rising by exactly one shows the server stored the follow.
        assertEquals(before + 1, followedCount());

        mPresenter.doUnSubscription(au2);
        CoreServerTestSupport.waitFor(() -> mView.unfollowed != null);
        assertEquals(Boolean.TRUE, mView.unfollowed);
        assertEquals(before, followedCount());
    }

    @Test
    public void signedOutFollowAsksForLoginAndSendsNothing() throws Exception {
        int before = followedCount();
        // A build for other systems (channel "third") signs in through the login dialog.
        AppMagicConfig.isForMiUi = false;
        try {
            mPresenter.doSubscription("au3", 1);
        } finally {
            // Restored in finally, so later tests run with the flag back on true even if the call
            // throws.
            AppMagicConfig.isForMiUi = true;
        }
        // The login intent is found among the intents started by this activity, which the View
        // hands the presenter as its context.
        Intent login = shadowOf(mView.activity).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), login.getComponent().getClassName());
        // followed staying null shows onSubscribe was never called.
        assertNull(mView.followed);
        assertEquals(before, followedCount());
    }

    /**
     * The boxed fields stay null until their callback fires, which is what the waits and the null
     * checks test for.
     */
    private static class View implements SubscribeContract.ISubscriptionView {
        Activity activity;
        Boolean followed;
        Boolean unfollowed;
        Integer total;

        @Override
        public void onSubscribe(boolean isSuccess, List<String> authorIds) {
            followed = isSuccess;
        }

        @Override
        public void onUnSubscribe(boolean isSuccess, List<String> authorIds) {
            unfollowed = isSuccess;
        }

        @Override
        public void refreshSubscribedAuthorTotalCount(int totalCount) {
            total = totalCount;
        }

        @Override
        public Context getContext() {
            return activity;
        }
    }
}
