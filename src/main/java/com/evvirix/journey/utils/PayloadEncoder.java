package com.evvirix.journey.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Encodes the journey upload body: the gzip of the JSON text's UTF-8 bytes, which GzipRequest
 * posts with Content-Encoding: gzip.
 */
public class PayloadEncoder {

    public static byte[] encode(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(json.getBytes("UTF-8"));
        gzip.close();
        return bytes.toByteArray();
    }
}
