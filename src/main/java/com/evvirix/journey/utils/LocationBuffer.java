/*
 * Keeps incoming location samples in process-wide static lists. Each sample is converted by
 * CoordTransform.gcj02ToWgs84 and then stored unless it is a low-accuracy fix from source 1.
 * clearAll empties both lists together.
 */
package com.evvirix.journey.utils;

import android.content.Context;

import com.evvirix.journey.data.GeoPoint;
import com.evvirix.journey.data.LocationSample;

import java.util.ArrayList;

public class LocationBuffer {
    public static ArrayList<LocationSample> locations = new ArrayList<>();
    public static ArrayList<Object> extras = new ArrayList<>();

    public static void clearAll() {
        locations.clear();
        extras.clear();
    }

    public static void addLocation(LocationSample locationSample, Context context) {
        // The caller's sample object is rewritten in place before the accuracy check, so even a
        // dropped sample leaves with converted coordinates.
        GeoPoint tempPoint = CoordTransform.gcj02ToWgs84(locationSample.latitude, locationSample.longitude);
        locationSample.latitude = tempPoint.getX();
        locationSample.longitude = tempPoint.getY();
        // Only source 1 is filtered: accuracy 150 from source 1 is dropped, the same accuracy from
        // any other source is kept, and exactly 100 passes.
        if (locationSample.accuracy > 100 && locationSample.source == 1) {
            JourneyLogger.log("ALocationManager", "gpsAccuracy is too low , pass !!! ");
        } else {
            locations.add(locationSample);
        }
    }
}
