/*
 * Drives the VIP center screens under Robolectric as a signed-in user on a Wi-Fi connection type.
 * Most tests open a screen through its app link, poll with CoreServerTestSupport.waitFor until
 * server data reaches the views, and then check those views and which activity was started next.
 * setUp runs before each test and signs in, so every screen sees an account unless a test removes
 * it. The static assertPageOpens takes the next started activity, builds an H5Activity from it,
 * and downloads the URL its web view recorded to check the page text. The last test builds the
 * payment card directly, with no activity.
 */
package com.pritenor.video.feature.mine.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.feature.bss.PurchaseVipActivity;
import com.pritenor.video.core.feature.bss.view.VipRightsView;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.feature.h5.H5Activity;
import com.pritenor.video.feature.mine.vip.card.UIVipPay;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Executors;

/** The VIP center screens, opened by their links for a signed-in user whom the billing stand-in never sells to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipCenterScreensTest {
    /**
     * Replaced by setUp before each test; open and the assertions read resources and started
     * activities through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The Application this returns is the context every link in the tests is opened against.
        app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        // Signing in here gives every test an account; the signed-out test removes it again.
        OfflineTestSupport.signIn(app);
    }

    /**
     * Routes the link through VUtils with no extra arguments and fails at once if openLink reports
     * it unhandled. Each call then dequeues one started Intent from the application's shadow,
     * which is null if nothing was started.
     */
    private Intent open(String link) {
        assertTrue(VUtils.getInstance().openLink(app, link, null, null, null, 0));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void vipCenterShowsNoVipAndBuyGoesToThePurchaseScreen() throws Exception {
        // The Intent the link produced is given straight to the activity controller, so the
        // activity gets the same extras as when opened by the link.
        VipCenterActivity center = Robolectric.buildActivity(VipCenterActivity.class, open("fv://VipCenter")).setup().get();
        // The activity is not finishing, so it accepted the account from setUp.
        assertFalse(center.isFinishing());
        TextView status = center.findViewById(R.id.v_has_buy_vip);
        // The status text is filled only after the server answers, so the test polls until it
        // matches; contentEquals is used because getText returns a CharSequence.
        CoreServerTestSupport.waitFor(() -> app.getString(R.string.vip_not_setup).contentEquals(status.getText()));
        assertEquals(app.getString(R.string.vip_not_setup), status.getText().toString());
        // An account with no VIP shows no expiry time.
        assertEquals(View.GONE, center.findViewById(R.id.v_exprit_time).getVisibility());

        center.findViewById(R.id.v_vip_instruction).performClick(); // VIP rules
        // The rules link is started from the application, and assertPageOpens dequeues it there.
        assertPageOpens("VIP membership is shown here");

        center.findViewById(R.id.v_buy_vip).performClick();
        // The purchase screen is started for a result by the center itself, so it is read from the
        // activity's shadow, not the application's.
        Intent buy = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(PurchaseVipActivity.class.getName(), buy.getComponent().getClassName());
    }

    @Test
    public void signedOutTheCenterClosesWithoutAskingToSignIn() {
        // Removing every account from the shadow AccountManager undoes setUp's sign-in for this
        // test only.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        assertTrue(Robolectric.buildActivity(VipCenterActivity.class, open("fv://VipCenter")).setup().get().isFinishing());
        // open already dequeued the VipCenter Intent, so null here means the center started
        // nothing when it closed.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The link the server answers for a page opens H5Activity, whose web view loads that page from the server. */
    public static void assertPageOpens(String text) throws Exception {
        // The method is static and callable from other tests, so it takes the application from
        // Robolectric instead of an instance field.
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda store the Intent it finds, because captured locals
        // must be effectively final.
        Intent[] started = {null};
        // Each poll dequeues at most one started activity, and polling stops at the first one,
        // which must be the page's H5Activity.
        CoreServerTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        H5Activity page = Robolectric.buildActivity(H5Activity.class, started[0]).setup().get();
        // The shadow WebView records the URL it was asked to load but does not fetch it, so the
        // test downloads the page itself.
        String url = shadowOf((WebView) page.findViewById(R.id.ui_web)).getLastLoadedUrl();
        // get() blocks until the download on the single-thread executor finishes; the \A delimiter
        // makes Scanner return the whole stream as one token.
        String html = Executors.newSingleThreadExecutor().submit(() -> new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next()).get();
        // The html is passed as the failure message, so a mismatch shows the page that was
        // fetched.
        assertTrue(html, html.contains(text));
    }

    @Test
    public void theVipProtocolOpensItsPage() throws Exception {
        // The rights view is built on the application context alone, with no activity around it.
        VipRightsView rights = new VipRightsView(app);
        rights.findViewById(R.id.v_vip_agreement).performClick();
        assertPageOpens("No purchase can be made");
    }

    @Test
    public void newVipCenterListsServerProductsAndAnOrderStaysUnpaid() throws Exception {
        // visible() attaches the window so children are laid out and their positions can be
        // measured below.
        NewVipCenterActivity page = Robolectric.buildActivity(NewVipCenterActivity.class, open("fv://NewVipPage")).setup().visible().get();
        // The null check covers the moment before the product list exists; the wait ends once its
        // adapter holds the two products the server returns.
        CoreServerTestSupport.waitFor(() -> page.findViewById(R.id.vip_product_recyclerview) != null
                && ((RecyclerView) page.findViewById(R.id.vip_product_recyclerview)).getAdapter().getItemCount() == 2);
        RecyclerView products = page.findViewById(R.id.vip_product_recyclerview);
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("VIP one month", ((TextView) products.getChildAt(0).findViewById(R.id.vip_product_title)).getText().toString());
        // The first product's price appears as the bare number 15.
        assertEquals("15", ((TextView) products.getChildAt(0).findViewById(R.id.vip_product_price)).getText().toString());
        TextView hint = page.findViewById(R.id.tv_vip_hint);
        CoreServerTestSupport.waitFor(() -> app.getString(R.string.vip_no_identify).contentEquals(hint.getText()));
        assertEquals(app.getString(R.string.vip_no_identify), hint.getText().toString());

        // the bar lies below the status bar over the header, clear at the top; the account row starts below it
        View bar = page.findViewById(R.id.vip_title_layout);
        View header = page.findViewById(R.id.iv_top_vip_background);
        // getLocationInWindow writes x at index 0 and y at index 1; the same array is reused for
        // the account row.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The bar's top must not overlap the status bar.
        assertTrue(at[1] >= page.getStatusBar().getHeight());
        // The bar's bottom edge is its top plus its height: a top at 60 with height 120 gives 180,
        // and the account row must start at 180 or lower.
        int barBottom = at[1] + bar.getHeight();
        page.findViewById(R.id.vip_account_layout).getLocationInWindow(at);
        assertTrue(at[1] >= barBottom);
        // Before any scroll the bar's background has alpha 0 (transparent) and the header's has
        // 255 (opaque).
        assertEquals(0, bar.getBackground().getAlpha());
        assertEquals(255, header.getBackground().getAlpha());
        // scrolling by the bar's height moves the header up with the list and makes the bar opaque
        ((UIRecyclerView) page.findViewById(R.id.vip_card_recyclerview)).getRecyclerView().scrollBy(0, bar.getHeight());
        // Scrolling the inner RecyclerView by exactly the bar's height must move the header up by
        // the same amount, so translationY equals minus that height, with zero tolerance.
        assertEquals(-bar.getHeight(), header.getTranslationY(), 0f);
        assertEquals(255, bar.getBackground().getAlpha());

        // buying: the order goes to the billing service, which answers unpaid; no VIP time appears
        TextView buy = page.findViewById(R.id.vip_expense);
        // The buy button is pressed once, and the checks below expect nothing visible to change.
        buy.performClick();
        // Nothing signals that an unpaid order has finished, so the test waits a fixed number of
        // polls: the counter passes 100 on the 101st check.
        int[] ticks = {0};
        CoreServerTestSupport.waitFor(() -> ++ticks[0] > 100);
        // No activity was started after the click, the page is still open, and the button keeps
        // its buy label.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        assertEquals(app.getString(R.string.player_vip_buy_btn_text), buy.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.vip_time).getVisibility());
    }

    @Test
    public void aPaymentListWithoutTheWalletStaysUsableWhenAProductIsChosen() {
        TinyCardEntity alipay = new TinyCardEntity();
        alipay.setTitle("Alipay");
        alipay.setSubTitle("ALIPAY");
        alipay.setHintType(1);
        FeedRowEntity row = new FeedRowEntity();
        row.setList(new ArrayList<>(Collections.singletonList(alipay)));
        // The card is built on a bare FrameLayout parent at index 0.
        UIVipPay pay = new UIVipPay(app, new FrameLayout(app), 0);
        // ACTION_SET_VALUE hands the card the row whose list holds the single Alipay entry.
        pay.onUIRefresh("ACTION_SET_VALUE", 0, row);

        // the product card asks to hide the wallet slot, which this list does not have
        pay.updateDefaultView(true);
        // Both update calls get true while the list has no wallet entry, and the card must still
        // show its payment layout afterwards.
        pay.updateView(true);

        assertEquals(View.VISIBLE, pay.itemView.findViewById(R.id.pay_layout).getVisibility());
        // getPayment(false) returns the subtitle set on the only entry.
        assertEquals("ALIPAY", pay.getPayment(false));
    }
}
