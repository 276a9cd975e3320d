/*
 * Builds a signed telemetry upload in three steps. Each GpsSampleRequestModel fills its own JSON
 * object into the "mobileTelemetry" array. Device and account fields come from the static state in
 * ApiHelper, and an HMAC-SHA1 signature over those values is added last.
 */
package com.evvirix.journey.http.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evvirix.journey.http.util.ApiHelper;
import com.evvirix.journey.http.util.HmacSigner;

public class TelemetryBatchRequestModel extends RequestModel {

    private ArrayList<GpsSampleRequestModel> samples;

    public TelemetryBatchRequestModel() {
        samples = new ArrayList<>();
    }

    /**
     * Stores the given list itself; a null list is replaced by an empty one when fillJson runs.
     */
    public void setSamples(ArrayList<GpsSampleRequestModel> samples) {
        this.samples = samples;
    }

    @Override
    public void fillJson(JSONObject parent) throws JSONException {
        if (samples == null)
            samples = new ArrayList<>();

        JSONArray allGpsSampleJson = new JSONArray();

        for (GpsSampleRequestModel sample : samples) {
            JSONObject sampleJson = new JSONObject();
            sample.fillJson(sampleJson);
            allGpsSampleJson.put(sampleJson);
        }

        // Keys are written in the same order that feeds the signature input below.
        parent.put("callCount", ApiHelper.deviceInfo.callCount);// callCount
        parent.put("callTime", ApiHelper.deviceInfo.callTime);// callTime
        parent.put("channelId", ApiHelper.channelIdKey);// channelId
        parent.put("deviceName", ApiHelper.deviceInfo.deviceModel);// deviceName
        parent.put("deviceNo", ApiHelper.deviceInfo.deviceId);// deviceNo
        parent.put("deviceType", ApiHelper.deviceInfo.platform);// deviceType
        parent.put("mobileTelemetry", allGpsSampleJson);// mobileTelemetry
        parent.put("sdkVer", ApiHelper.deviceInfo.sdkVersion);// sdkVer
        parent.put("sysVer", ApiHelper.deviceInfo.osVersion);// sysVer
        parent.put("unlockCount", ApiHelper.deviceInfo.unlockCount);// unlockCount
        parent.put("userId", ApiHelper.userIdKey);// userId

        // Values are joined with no separator, and the sample array appears only as its length.
        // The signature therefore covers how many samples were sent but not their contents; with 3
        // samples, "3" sits between the platform and the SDK version.
        StringBuilder signatureInput = new StringBuilder();
        signatureInput.append(ApiHelper.deviceInfo.callCount);
        signatureInput.append(ApiHelper.deviceInfo.callTime);
        signatureInput.append(ApiHelper.channelIdKey);
        signatureInput.append(ApiHelper.deviceInfo.deviceModel);
        signatureInput.append(ApiHelper.deviceInfo.deviceId);
        signatureInput.append(ApiHelper.deviceInfo.platform);
        signatureInput.append(allGpsSampleJson.length());
        signatureInput.append(ApiHelper.deviceInfo.sdkVersion);
        signatureInput.append(ApiHelper.deviceInfo.osVersion);
        signatureInput.append(ApiHelper.deviceInfo.unlockCount);
        signatureInput.append(ApiHelper.userIdKey);

        // hmacSha1Hex returns null if signing throws.
        parent.put("signature", HmacSigner.hmacSha1Hex(signatureInput.toString(), ApiHelper.secretKey));
    }
}
