/*
 * Start callback that LocationManager invokes when a trip begins. It only logs the start and keeps
 * a reference to the host service.
 */
package com.evvirix.journey;

import com.evvirix.journey.location.JourneyStartCallback;
import com.evvirix.journey.utils.JourneyLogger;

class JourneyStartListener implements JourneyStartCallback {
    final HandleJourneyService hostService;
    JourneyStartListener(HandleJourneyService hostService) {
        this.hostService = hostService;
    }

    @Override
    public void onJourneyStart() {
        JourneyLogger.log(HandleJourneyService.TAG, " -------- journey start ! -------- ");

    }
}
