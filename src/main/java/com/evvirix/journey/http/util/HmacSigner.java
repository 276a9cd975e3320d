/*
 * Computes an HMAC-SHA1 of a UTF-8 message under a UTF-8 key and returns it as lowercase hex, or
 * null if anything throws.
 */
package com.evvirix.journey.http.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    public static String hmacSha1Hex(String message, String key) {
        String digest = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);

            byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));

            StringBuilder hex = new StringBuilder();
            for (byte b : rawHmac) {
                // Masking turns a signed byte into 0 to 255, so -1 gives "ff" and not "ffffffff".
                // Padding keeps two digits per byte, so 0x0a gives "0a", and a successful result
                // is 40 characters long.
                String h = Integer.toHexString(b & 0xFF);
                if (h.length() == 1) hex.append('0');
                hex.append(h);
            }

            digest = hex.toString();

        } catch (Exception e) {
            digest = null;
        }
        return digest;
    }
}
