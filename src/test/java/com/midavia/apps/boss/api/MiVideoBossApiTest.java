/*
 * Tests MiVideoBossApi on a device with no signed-in account, with failures gathered in lists and
 * checked in order once the calls return. signAndPay must report a signing failure for an unusable
 * key and the payment manager's rejection for a valid one. RSASignature.signOrder must produce a
 * SHA256withRSA signature over the order fields. login, getAssets and signAndPay must each report
 * a missing user.
 */
package com.midavia.apps.boss.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.midavia.apps.boss.util.RSASignature;
import com.pritenor.video.framework.FrameworkConfig;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// The JDK's own RSA, so the test runs the same on every CPU (Conscrypt's natives are x86-only).
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MiVideoBossApiTest {

    /**
     * The same text is both signed and embedded verbatim in the expected signing string.
     */
    private static final String ORDER = "{\"product\":{\"name\":\"VIP\"}}";

    private MiVideoBossApi mApi;
    private Activity mActivity;
    /**
     * The assertions read this list right after the calls, without idling the looper, so the
     * payment failures must already be here for indices 0 and 1 to exist.
     */
    private final List<Integer> mFailures = new ArrayList<>();
    private final MiVideoBossPaymentCallback mPayCallback = new MiVideoBossPaymentCallback() {
        @Override
        public void onCallbackOrderId(String orderId) {
        }

        @Override
        public void onPayFailed(int errorCode) {
            mFailures.add(errorCode);
        }

        @Override
        public void onPaySuccess(String orderId) {
            // An AssertionError thrown here surfaces through the API call and fails the test.
            throw new AssertionError("nothing may be paid");
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, "", false);
        mApi = new MiVideoBossApi(app);
        // signAndPay takes an Activity; a created, started and resumed one serves as the calling
        // screen.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * PKCS#8 DER bytes of the private key as single-line Base64, the text form that signAndPay and
     * signOrder take as a key.
     */
    private static String newPrivateKey(KeyPair pair) {
        return Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void signAndPay_signsWithTheMerchantKeyBeforeThePaymentRequest() throws Exception {
        // BssManager passes a placeholder instead of a key: the order is never signed nor sent.
        mApi.signAndPay(mActivity, "midavia", "", "", "m1", ORDER, "YOUR_PRIVATE_KEY", mPayCallback);
        // A real key signs, and the payment manager then turns down the empty user (9004).
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key is enough for the signing step to succeed and is quick to generate.
        generator.initialize(1024);
        mApi.signAndPay(mActivity, "midavia", "", "", "m1", ORDER, newPrivateKey(generator.generateKeyPair()), mPayCallback);

        // Each signAndPay call above reports one failure, so index 0 belongs to the first call and
        // index 1 to the second.
        assertEquals(MiVideoBossApi.BOSS_ERROR_SIGN, (int) mFailures.get(0));
        assertEquals(9004, (int) mFailures.get(1));
    }

    @Test
    public void signOrder_isAnRsaSignatureOfTheOrderFields() throws Exception {
        // Default-size pair; the public half verifies what signOrder produced with the private
        // half.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String sign = RSASignature.signOrder("a", "u", "t", "m", ORDER, newPrivateKey(pair));

        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pair.getPublic());
        // Expected signed text: the five fields as key=value joined by &, with the keys in
        // alphabetical order (appId, msgId, order, token, userId). signOrder takes them as appId,
        // userId, token, msgId, order, so "m" lands between appId and order. The bytes are UTF-8.
        verifier.update(("appId=a&msgId=m&order=" + ORDER + "&token=t&userId=u").getBytes("UTF-8"));
        // DEFAULT decoding tolerates line breaks, so the check holds whether or not signOrder
        // wraps its output.
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
    }

    @Test
    public void withoutXiaomiAccount_loginFailsAndEveryUserCallReportsNoUser() {
        final List<Integer> errors = new ArrayList<>();
        mApi.login(new UserLoginCallback() {
            @Override
            public void onSuccess() {
                throw new AssertionError("no account to sign in with");
            }

            @Override
            public void onError(int errorCode) {
                errors.add(errorCode);
            }
        });
        // login's report may be posted to the main looper; idling here puts its code at index 0,
        // ahead of getAssets' code.
        shadowOf(Looper.getMainLooper()).idle();
        mApi.getAssets(new UserAssetsResponse() {
            @Override
            public void onSuccess(List<UserAsset> userAssets) {
                throw new AssertionError("assets without a user");
            }

            @Override
            public void onError(int errorCode) {
                errors.add(errorCode);
            }
        });
        // This overload takes no user id or token; with no account it reports the no-user code to
        // mPayCallback.
        mApi.signAndPay(mActivity, "midavia", "m1", ORDER, "key", mPayCallback);

        // A failed login leaves no current user.
        assertNull(mApi.getUser());
        // login reports 102, while the user-bound calls getAssets and signAndPay report
        // BOSS_ERROR_NO_USER.
        assertEquals(102, (int) errors.get(0));
        assertEquals(MiVideoBossApi.BOSS_ERROR_NO_USER, (int) errors.get(1));
        assertEquals(MiVideoBossApi.BOSS_ERROR_NO_USER, (int) mFailures.get(0));
    }
}
