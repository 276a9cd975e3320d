package com.evvirix.journey.http.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evvirix.journey.http.util.ApiHelper;
import com.evvirix.journey.http.util.HmacSigner;

/**
 * Batch of GPS samples sent with device and user details and an HMAC signature built from those
 * values.
 */
public class TelemetryBatchRequestModel extends RequestModel {

    private ArrayList<GpsSampleRequestModel> samples;

    public TelemetryBatchRequestModel() {
        samples = new ArrayList<>();
    }

    public void setSamples(ArrayList<GpsSampleRequestModel> samples) {
        this.samples = samples;
    }

    @Override
    public void fillJson(JSONObject parent) throws JSONException {
        // A null list is sent as an empty telemetry array.
        if (samples == null)
            samples = new ArrayList<>();

        JSONArray allGpsSampleJson = new JSONArray();

        for (GpsSampleRequestModel sample : samples) {
            JSONObject child1 = new JSONObject();
            sample.fillJson(child1);
            allGpsSampleJson.put(child1);
        }

        // The device values come from the shared ApiHelper.deviceInfo, so they must be filled in
        // before this runs.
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

        // The signature input joins the same values in the same order as the keys above. The
        // telemetry array adds only its element count, so three samples append "3" and changing a
        // sample's content does not change the signature.
        StringBuilder appToken = new StringBuilder();
        appToken.append(ApiHelper.deviceInfo.callCount);
        appToken.append(ApiHelper.deviceInfo.callTime);
        appToken.append(ApiHelper.channelIdKey);
        appToken.append(ApiHelper.deviceInfo.deviceModel);
        appToken.append(ApiHelper.deviceInfo.deviceId);
        appToken.append(ApiHelper.deviceInfo.platform);
        appToken.append(allGpsSampleJson.length());
        appToken.append(ApiHelper.deviceInfo.sdkVersion);
        appToken.append(ApiHelper.deviceInfo.osVersion);
        appToken.append(ApiHelper.deviceInfo.unlockCount);
        appToken.append(ApiHelper.userIdKey);

        // If hmacSha1Hex returns null, the signature key is left out of the JSON.
        parent.put("signature", HmacSigner.hmacSha1Hex(appToken.toString(), ApiHelper.secretKey));
    }
}
