/*
 * Copies one AMapLocation fix into plain public fields, adding a source code, a confidence value
 * and the local receive time, and takes over any extras waiting in LocationBuffer. peakSpeed and
 * peakAcceleration start at zero.
 */
package com.evvirix.journey.data;

import com.amap.api.location.AMapLocation;
import com.evvirix.journey.utils.LocationBuffer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocationSample implements Serializable {
	public double longitude;
	public double latitude;
	public float bearing;
	public float speed;
	public int satellites;
	public float accuracy;
	public double altitude;
	public long timestamp;
	
	public float peakSpeed;
	public float peakAcceleration;
	
	public int source;
	public long receivedAt;
	public float confidence;
	public List<Object> bufferedSamples;
	
	public LocationSample(AMapLocation location, int source,
            float confidence) {
	    this.peakSpeed = 0f;
        this.peakAcceleration = 0f;
        this.bufferedSamples = new ArrayList<Object>();
        if (location != null) {
            this.longitude = location.getLongitude();
            this.latitude = location.getLatitude();
            this.speed = location.getSpeed();
            // AMapLocation time is in milliseconds; dividing by 1000 stores whole seconds, the
            // same unit as receivedAt.
            this.timestamp = location.getTime() / 1000;
            this.accuracy = location.getAccuracy();
            this.bearing = location.getBearing();
            this.altitude = location.getAltitude();
            this.satellites = location.getSatellites();
        } else {
            // With no location, every fix field is set to -1 so readers can tell an empty sample
            // from a real fix.
            this.longitude = -1;
            this.latitude = -1;
            this.bearing = -1;
            this.speed = -1;
            this.satellites = -1;
            this.accuracy = -1;
            this.altitude = -1;
            this.timestamp = -1;
        }
		this.source = source;
		// Receive time in seconds from the device clock, which can differ from the fix time above.
		this.receivedAt = System.currentTimeMillis() / 1000;
		this.confidence = confidence;
		// Pending extras are moved into this sample and the shared list is then emptied, so they
		// end up in the next sample built.
		this.bufferedSamples.addAll(LocationBuffer.extras);
		LocationBuffer.extras.clear();
	}

}
