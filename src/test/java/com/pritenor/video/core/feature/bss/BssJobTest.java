/*
 * Tests VIP checks and purchase in BssManager. OfflineTestSupport starts the app on Wi-Fi and
 * signs a user in. checkTheVideoIsPayable reports through mCallback into mResults.
 * PurchaseVipActivity is expected to show the load-error text over an empty list. purchaseProduct
 * adds a PurchaseDialogFragment, and the test expects it to be removed once the billing sign-in
 * fails. Results arrive asynchronously, so each test waits with OfflineTestSupport.waitFor before
 * it asserts.
 */
package com.pritenor.video.core.feature.bss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.bss.minterface.ICheckAssetsCallback;
import com.pritenor.video.core.feature.bss.view.PurchaseDialogFragment;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** VIP purchase against the billing and sign-in stand-ins: nothing is ever paid or owned. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BssJobTest {

    /**
     * Each callback records a short string, so both the order and the error codes can be compared
     * as one string.
     */
    private final List<String> mResults = new ArrayList<>();

    private final ICheckAssetsCallback mCallback = new ICheckAssetsCallback() {
        @Override
        public void onFreeVideoCallback() {
            mResults.add("free");
        }

        @Override
        public void onSuccess(String assetId, String assetName, String assetType) {
            mResults.add("owned");
        }

        @Override
        public void onError(int errorCode, String msg) {
            mResults.add("error " + errorCode);
        }
    };

    /**
     * Depth-first search for a TextView showing the given text. isShown is true only if the view
     * and all its ancestors are visible.
     */
    private static boolean shows(View view, String text) {
        // contentEquals compares characters, so styled or spannable text still matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The condition checks instanceof on every pass, so the loop ends at once for a view that
        // is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each check gets a new Media and Episode; only the payable flag differs.
     */
    private void check(Activity activity, boolean payable) {
        MediaData.Episode episode = new MediaData.Episode();
        episode.payable = payable;
        BssManager.getInstance().checkTheVideoIsPayable(activity, new MediaData.Media(), episode, mCallback);
    }

    @Test
    public void aPayableVideoIsRefusedToANonVip() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Expected answers in order: not payable gives "free"; payable before sign-in gives error
        // 3; payable after sign-in gives error 1.
        check(activity, false);
        check(activity, true);
        OfflineTestSupport.signIn(app);
        check(activity, true);
        OfflineTestSupport.waitFor(() -> mResults.size() == 3);
        assertEquals("[free, error 3, error 1]", mResults.toString());
    }

    @Test
    public void theVipScreenListsNoProductsWithoutABillingUser() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineTestSupport.signIn(app);
        PurchaseVipActivity activity = Robolectric.buildActivity(PurchaseVipActivity.class).setup().get();
        // The text is looked up from the activity's resources, so the match does not depend on the
        // locale.
        String error = activity.getString(R.string.framework_load_error);
        OfflineTestSupport.waitFor(() -> shows(activity.getWindow().getDecorView(), error));
        assertTrue(shows(activity.getWindow().getDecorView(), error));
        // On the load error the screen stays open rather than finishing.
        assertFalse(activity.isFinishing());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_view)).getCount());
    }

    @Test
    public void thePurchaseDialogClosesWhenTheBillingUserCannotSignIn() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineTestSupport.signIn(app);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MediaData.PayLoad payLoad = new MediaData.PayLoad();
        // purchaseProduct reads its product from media.payloads; one payload with a client id and
        // product code is enough.
        payLoad.clientid = "1";
        payLoad.pcode = "vip";
        MediaData.Media media = new MediaData.Media();
        media.payloads = new ArrayList<>();
        media.payloads.add(payLoad);
        BssManager.getInstance().purchaseProduct(activity, media, new MediaData.Episode(), null, null);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Fragment commits run later; executePendingTransactions applies them now, so the tag
        // lookup succeeds.
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentByTag("purchase_list_view") instanceof PurchaseDialogFragment);

        // The dialog removes itself after the billing sign-in fails; the wait ends when the tag no
        // longer resolves.
        OfflineTestSupport.waitFor(() -> fragments.findFragmentByTag("purchase_list_view") == null);
        assertNull(fragments.findFragmentByTag("purchase_list_view"));
    }
}
