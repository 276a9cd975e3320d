/*
 * Step listener that ends a journey on foot activity. Any step while the speed is above 2.0 m/s
 * resets the count. At lower speeds, 30 counted steps stop the trip if it is still in journey
 * mode, and the count then resets.
 */
package com.evvirix.journey.location;

import com.evvirix.journey.utils.StepDetector;
import com.evvirix.journey.utils.StepListener;

class StationaryCheckListener implements StepListener {
    final LocationManager manager;
    StationaryCheckListener(LocationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStep() {
        if(LocationManager.currentSpeed > manager.lowSpeedLimit)
            StepDetector.getInstance().stepCount = 0;
        else if(StepDetector.getInstance().stepCount >= manager.stationaryLimit) {
            if(manager.locationMode.equals(manager.gpsJourneyMode))
                manager.onJourneyStop();
            StepDetector.getInstance().stepCount = 0;

        }
    }
}
