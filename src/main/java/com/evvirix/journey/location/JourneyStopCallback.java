/*
 * Invoked by LocationManager.onJourneyStop only for trips classified as driving.
 */
package com.evvirix.journey.location;

public interface JourneyStopCallback {
    void onJourneyStop();
}
