/*
 * Shifts latitude/longitude points between the two coordinate systems named in its methods.
 * wgs84ToGcj02 adds an offset built from two polynomial-and-sine functions of the point's distance
 * from longitude 105 and latitude 35, and scales it to degrees using the ellipsoid radius and
 * eccentricity. gcj02ToWgs84 undoes the shift approximately by running the forward shift and
 * subtracting it. Points outside the fixed box in outOfChina get no offset in either direction.
 * GeoPoint is built as (latitude, longitude), so getX is latitude and getY is longitude.
 */
package com.evvirix.journey.utils;

import com.evvirix.journey.data.GeoPoint;

public class CoordTransform {

    public static double PI = 3.1415926535897932384626;
    public static double EARTH_RADIUS = 6378245.0;
    public static double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    public static GeoPoint gcj02ToWgs84(double latitude, double longitude) {

        // This inverts by reflection: with forward result g, it returns 2p - g = p - (g - p). The
        // offset is measured at the shifted point rather than the true source, so the result is
        // approximate; a forward shift of +0.002 in latitude yields latitude - 0.002.
        GeoPoint g = wgs84ToGcj02(latitude, longitude);
        double longitudeTransformed = longitude * 2 - g.getY();
        double latitudeTransformed = latitude * 2 - g.getX();
        return new GeoPoint(latitudeTransformed, longitudeTransformed);
    }

    public static boolean outOfChina(double latitude, double longitude) {
        // Longitude bounds are checked first, and a point outside either range is returned
        // untouched by both conversions.
        if (longitude < 72.004 || longitude > 137.8347)
            return true;
        if (latitude < 0.8293 || latitude > 55.8271)
            return true;
        return false;
    }

    public static GeoPoint wgs84ToGcj02(double latitude, double longitude) {
        if (outOfChina(latitude, longitude)) {
            return new GeoPoint(latitude, longitude);
        }
        double latitudeOffset = transformLat(longitude - 105.0, latitude - 35.0);
        double longitudeOffset = transformLon(longitude - 105.0, latitude - 35.0);
        double radLatitude = latitude / 180 * PI;
        double magic = Math.sin(radLatitude);
        // magic becomes 1 - e²·sin²(lat), the term that the ellipsoid's radii of curvature depend
        // on at this latitude.
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The latitude offset becomes degrees by dividing by arc length per degree along the
        // meridian, whose radius is R(1-e²)/magic^1.5.
        latitudeOffset = (latitudeOffset * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
        // Longitude uses the parallel's radius R/sqrt(magic)·cos(lat), so the same offset gives a
        // larger shift in degrees at higher latitudes.
        longitudeOffset = (longitudeOffset * 180.0) / (EARTH_RADIUS / sqrtMagic * Math.cos(radLatitude) * PI);
        double latitudeTransformed = latitude + latitudeOffset;
        double longitudeTransformed = longitude + longitudeOffset;
        return new GeoPoint(latitudeTransformed, longitudeTransformed);
    }

    // x: longitude - 105, y: latitude - 35
    public static double transformLat(double x, double y) {
        // Latitude output mixes a quadratic in x and y with sine terms, and each summed sine group
        // is scaled by 2/3.
        double lat =  -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        lat += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        lat += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        lat += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return lat;
    }

    // x: longitude - 105, y: latitude - 35
    public static double transformLon(double x, double y) {
        double lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        lon += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        lon += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        lon += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return lon;
    }
}
