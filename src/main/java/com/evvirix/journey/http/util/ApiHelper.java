/*
 * Holds process-wide static request state: the channel and user identifiers, the signing key and a
 * DeviceInfo. All of these are set in the static initializer and read by
 * TelemetryBatchRequestModel. It also offers status checks for two request types.
 */
package com.evvirix.journey.http.util;

import com.evvirix.journey.data.DeviceInfo;
import com.evvirix.journey.http.ApiRequest;
import com.evvirix.journey.http.GzipRequest;

public class ApiHelper {
    public static String channelIdKey;
    public static String userIdKey;
    public static String secretKey;

    public static DeviceInfo deviceInfo;

    static {
        channelIdKey = "channelId";
        userIdKey= "userId";
        secretKey= "SecretKey";
        deviceInfo= new DeviceInfo();
    }


    /**
     * Returns true only when the status code is exactly 200.
     */
    public static boolean isSuccess(ApiRequest apiRequest)
    {
        if(apiRequest.getStatusCode() != 0 && apiRequest.getStatusCode() == 200)
            return true;
        else
            return false;
    }

    public static boolean isSuccess(GzipRequest apiRequest)
    {
        if(apiRequest.getStatusCode() != 0 && apiRequest.getStatusCode() == 200)
            return true;
        else
            return false;
    }
}
