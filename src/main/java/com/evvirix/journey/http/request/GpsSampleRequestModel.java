/*
 * Turns one LocationSample into flat JSON keys for upload, with every number formatted as a
 * string. Coordinates get six decimals; bearing, speed, accuracy, altitude and the "accelValue"
 * field get one decimal.
 */
package com.evvirix.journey.http.request;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import com.evvirix.journey.data.LocationSample;

public class GpsSampleRequestModel extends RequestModel {

    DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    DecimalFormat preciseFormat = new DecimalFormat("0.000000");

    public LocationSample location;

    /**
     * A null argument is ignored, so the previous sample stays in place.
     */
    public void setLocation(LocationSample location) {
        if (location != null) {
            this.location = location;
        }
    }

    @Override
    public void fillJson(JSONObject parent) throws JSONException {
        // With no location set, nothing is written, and TelemetryBatchRequestModel then adds an
        // empty object for this sample.
        if (location != null) {
            parent.put("msgType", this.location.source);
            parent.put("gpsTime", this.location.timestamp);
            // For example, 121.4737016 becomes "121.473702", and a speed of 12.34 becomes "12.3"
            // through oneDecimalFormat.
            parent.put("gpsLongitude", preciseFormat.format(this.location.longitude));
            parent.put("gpsLatitude",preciseFormat.format(this.location.latitude));
            parent.put("gpsOrientation", oneDecimalFormat.format(this.location.bearing));
            parent.put("gpsSpeed", oneDecimalFormat.format(this.location.speed));
            parent.put("gpsFix", this.location.satellites);
            parent.put("horizonAccuracy", this.location.peakSpeed);
            parent.put("verticalAccuracy", this.location.peakAcceleration);
            parent.put("gpsAccuracy", oneDecimalFormat.format(this.location.accuracy));
            parent.put("height", oneDecimalFormat.format(this.location.altitude));
            parent.put("sysTime", this.location.receivedAt);
            parent.put("accelValue", oneDecimalFormat.format(this.location.confidence));
        }
    }
}
