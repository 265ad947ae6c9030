/*
 * Checks the VIP data path without its screens, and one block that lists purchased assets. The
 * first test signs in and sends every VipPresenter callback through a dynamic proxy into a map
 * keyed by method name. It then loads products, creates an order for the first product, queries
 * VIP time and opens the purchase record screen, waiting for each callback before the next step.
 * The second test passes a UserAsset parsed by Gson with no ext field to SinglePayBlockView and
 * looks for its row text.
 */
package com.pritenor.video.feature.mine.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.google.gson.Gson;
import com.midavia.apps.boss.api.UserAsset;
import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.mine.vip.listener.OnVipUIRefreshListener;
import com.pritenor.video.feature.mine.vip.presenter.VipPresenter;
import com.pritenor.video.feature.mine.vip.ui.SinglePayBlockView;
import com.pritenor.video.framework.boss.entity.VipOrderEntity;
import com.pritenor.video.framework.boss.entity.VipProductsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** VIP: products come from the server; an order is made for the billing service, which never takes payment; no VIP time and no purchase record appear. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipJobTest {

    @Test
    public void productsLoadAndPurchaseEndsUnpaid() throws Exception {
        CoreServerTestSupport.start();
        AppMagicConfig.isForMiUi = false; // a "third" channel build: the account signed in through the dialog
        UserManager.getInstance().loginSuccess("2", "token", "session-1", "user-1");
        // A concurrent map lets callbacks be recorded from any thread while the test polls it; a
        // repeated callback name replaces the arguments stored before.
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        VipPresenter presenter = new VipPresenter();
        // The proxy implements every listener method by recording its name and arguments and
        // returning null, so no method of the interface has to be written out.
        presenter.setOnVipUIRefreshListener((OnVipUIRefreshListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{OnVipUIRefreshListener.class}, (proxy, method, args) -> {
                    // Methods without arguments are stored with an empty array, so reading index 0
                    // later never hits a null array.
                    calls.put(method.getName(), args == null ? new Object[0] : args);
                    return null;
                }));

        presenter.getVipProduct(null);
        CoreServerTestSupport.waitFor(() -> calls.containsKey("onVipProductsRefresh"));
        // The callback's first argument is the products entity.
        VipProductsEntity products = (VipProductsEntity) calls.get("onVipProductsRefresh")[0];
        assertEquals(2, products.getData().get(0).getProducts().size());
        assertEquals("VIP one month", products.getData().get(0).getProducts().get(0).getProduct_name());

        // the product list sends the chosen product as the order's products, as UIVipProduct does
        presenter.createOrder("[{\"id\":" + products.getData().get(0).getProducts().get(0).getProduct_id() + ",\"quantity\": 1}]");
        CoreServerTestSupport.waitFor(() -> calls.containsKey("onCreateOrder"));
        // onCreateOrder passes success as its first argument and the order entity as its second;
        // the first order's fee must be 1500.
        assertEquals(true, calls.get("onCreateOrder")[0]);
        assertEquals(1500, ((VipOrderEntity) calls.get("onCreateOrder")[1]).getData().getOrder().get(0).getOrderFee());

        // nothing was bought: the account holds no VIP time
        presenter.getVipTime();
        CoreServerTestSupport.waitFor(() -> calls.containsKey("onGetVipTime"));
        // An empty string for VIP time means the account holds none.
        assertEquals("", calls.get("onGetVipTime")[0]);

        // The record screen is built with no Intent; its empty view becomes visible once the
        // server has answered.
        PurchaseRecordActivity records = Robolectric.buildActivity(PurchaseRecordActivity.class).setup().get();
        CoreServerTestSupport.waitFor(() -> records.findViewById(R.id.v_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, records.findViewById(R.id.v_empty).getVisibility());
        // isShown also takes the parents into account, so the list is not on screen at all.
        assertFalse(records.findViewById(R.id.list_view).isShown());
    }

    @Test
    public void singleFilmAssetWithoutExtShowsItsRow() throws Exception {
        // A plain Activity hosts the block so it is attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SinglePayBlockView block = new SinglePayBlockView(activity);
        activity.setContentView(block);
        // an asset whose answer carries no "ext" object
        UserAsset asset = new Gson().fromJson("{\"asset_id\":7,\"asset_name\":\"Bought film\",\"type\":\"single\",\"start_time\":100,\"duration\":50}", UserAsset.class);
        // The block gets a one-item list holding the parsed asset whose JSON has no ext.
        block.setBodyData(Collections.singletonList(asset));
        // The row is found by its text anywhere inside the block.
        assertNotNull(CoreServerTestSupport.withText(block, "Bought film"));
    }
}
