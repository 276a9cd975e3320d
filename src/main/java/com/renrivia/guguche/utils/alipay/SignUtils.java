/*
 * Signs order text for Alipay with an RSA private key.
 */
package com.renrivia.guguche.utils.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

    /**
     * 对订单信息做RSA签名（SHA1withRSA），privateKey为PKCS8格式的Base64私钥，返回Base64签名（未URL编码）
     */
    public static String sign(String content, String privateKey) {
        try {
            // The key text must be Base64 of a PKCS#8 private key; any other format makes
            // generatePrivate throw.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // One line of Base64 with no line breaks; the content is signed as UTF-8 bytes.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure to decode the key, build the key, sign or encode comes out as this
            // unchecked exception, with the original error as its cause.
            throw new IllegalArgumentException("cannot sign with the given private key", e);
        }
    }
}
