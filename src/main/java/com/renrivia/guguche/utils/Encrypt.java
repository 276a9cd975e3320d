package com.renrivia.guguche.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signing rule of signParams(pwd, customkey): the result is the MD5 digest of the UTF-8 bytes of
 * the string pwd + customkey (the password immediately followed by the customcode the server
 * issued, no separator; Java string concatenation, so a null part reads "null"), written as 32
 * lower-case hex digits. Example: signParams("", "") = "d41d8cd98f00b204e9800998ecf8427e". It
 * takes no time or nonce, so one value serves a whole session, and hex is safe raw in a URL. The
 * server checks the "pwd" field by recomputing this from the stored password and the last
 * customcode it issued to that cellphone.
 */
public class Encrypt {

    public static String signParams(String pwd, String customkey) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((pwd + customkey).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
