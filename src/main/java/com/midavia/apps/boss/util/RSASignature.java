package com.midavia.apps.boss.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs order requests with the merchant's RSA private key (Base64 PKCS#8), SHA256withRSA over
 * the UTF-8 text "key=value" pairs joined by "&" in alphabetical key order. The result is
 * Base64 without line breaks. A key that is not a valid RSA private key throws.
 */
public class RSASignature {

    private static final String ALGORITHM = "SHA256withRSA";

    public static String signOrder(String appId, String userId, String token, String msgId,
                                   String order, String privateKey) throws Exception {
        return sign("appId=" + appId + "&msgId=" + msgId + "&order=" + order + "&token=" + token
                + "&userId=" + userId, privateKey);
    }

    public static String signOrder(String appId, String userId, String token, String orderId,
                                   String privateKey) throws Exception {
        return sign("appId=" + appId + "&orderId=" + orderId + "&token=" + token
                + "&userId=" + userId, privateKey);
    }

    public static String signOrder(String appId, String userId, String token, String privateKey)
            throws Exception {
        return sign("appId=" + appId + "&token=" + token + "&userId=" + userId, privateKey);
    }

    private static String sign(String content, String privateKey) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initSign(key);
        signature.update(content.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
