package com.pritenor.video.feature.mine.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.core.feature.bss.PurchaseVipActivity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VIP center screens, opened by their links for a signed-in user whom the billing stand-in never sells to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipCenterScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineTestSupport.signIn(app);
    }

    private Intent open(String link) {
        assertTrue(VUtils.getInstance().openLink(app, link, null, null, null, 0));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void vipCenterShowsNoVipAndBuyGoesToThePurchaseScreen() throws Exception {
        VipCenterActivity center = Robolectric.buildActivity(VipCenterActivity.class, open("fv://VipCenter")).setup().get();
        assertFalse(center.isFinishing());
        TextView status = center.findViewById(R.id.v_has_buy_vip);
        CoreServerTestSupport.waitFor(() -> app.getString(R.string.vip_not_setup).contentEquals(status.getText()));
        assertEquals(app.getString(R.string.vip_not_setup), status.getText().toString());
        assertEquals(View.GONE, center.findViewById(R.id.v_exprit_time).getVisibility());

        center.findViewById(R.id.v_buy_vip).performClick();
        Intent buy = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(PurchaseVipActivity.class.getName(), buy.getComponent().getClassName());
    }

    @Test
    public void newVipCenterListsServerProductsAndAnOrderStaysUnpaid() throws Exception {
        NewVipCenterActivity page = Robolectric.buildActivity(NewVipCenterActivity.class, open("fv://NewVipPage")).setup().visible().get();
        CoreServerTestSupport.waitFor(() -> page.findViewById(R.id.vip_product_recyclerview) != null
                && ((RecyclerView) page.findViewById(R.id.vip_product_recyclerview)).getAdapter().getItemCount() == 2);
        RecyclerView products = page.findViewById(R.id.vip_product_recyclerview);
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("VIP one month", ((TextView) products.getChildAt(0).findViewById(R.id.vip_product_title)).getText().toString());
        assertEquals("15", ((TextView) products.getChildAt(0).findViewById(R.id.vip_product_price)).getText().toString());
        TextView hint = page.findViewById(R.id.tv_vip_hint);
        CoreServerTestSupport.waitFor(() -> app.getString(R.string.vip_no_identify).contentEquals(hint.getText()));
        assertEquals(app.getString(R.string.vip_no_identify), hint.getText().toString());

        // buying: the order goes to the billing service, which answers unpaid; no VIP time appears
        TextView buy = page.findViewById(R.id.vip_expense);
        buy.performClick();
        int[] ticks = {0};
        CoreServerTestSupport.waitFor(() -> ++ticks[0] > 100);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        assertEquals(app.getString(R.string.player_vip_buy_btn_text), buy.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.vip_time).getVisibility());
    }
}
