/*
 * Stop callback that LocationManager invokes only after a finished trip passes its driving check.
 * It passes the buffered samples to the service to be batched for upload.
 */
package com.evvirix.journey;

import com.evvirix.journey.location.JourneyStopCallback;
import com.evvirix.journey.utils.JourneyLogger;

class JourneyStopListener implements JourneyStopCallback {
    final HandleJourneyService hostService;
    JourneyStopListener(HandleJourneyService hostService) {
        this.hostService = hostService;
    }

    /**
     * 行程结束后整理数据并加入上传队列
     */
    @Override
    public void onJourneyStop() {
        JourneyLogger.log(HandleJourneyService.TAG, " ******** journey stop ! ******** ");

        hostService.processCompletedJourney();
    }
}
