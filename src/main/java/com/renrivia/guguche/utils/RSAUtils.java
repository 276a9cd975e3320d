/*
 * Loads an RSA public key from Base64 text and encrypts small byte arrays with it using PKCS#1
 * v1.5 padding; load the key first, then pass it to encryptData.
 */
package com.renrivia.guguche.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    /**
     * Explicit padding: Android's bare "RSA" means NoPadding, unlike the JVM.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 从字符串加载公钥：Base64编码的X.509公钥，可带PEM首尾行
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        // Removes PEM lines such as "-----BEGIN PUBLIC KEY-----" and then all whitespace, leaving
        // only the Base64 body.
        String base64 = publicKeyStr.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] keyBytes = Base64.decode(base64, Base64.DEFAULT);
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure; other key encodings
        // make generatePublic throw.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    /**
     * 用公钥加密，数据不能超过一个RSA块（密钥字节数-11）
     */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With a 2048-bit key the block is 256 bytes, so at most 256−11 = 245 bytes of data fit;
        // longer input throws.
        return cipher.doFinal(data);
    }
}
