/*
 * Invoked by LocationManager.onJourneyStart once the mode switches to journey.
 */
package com.evvirix.journey.location;

public interface JourneyStartCallback {
    void onJourneyStart();
}
