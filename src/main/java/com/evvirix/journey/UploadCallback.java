package com.evvirix.journey;

import com.evvirix.journey.http.GzipRequest;
import com.evvirix.journey.http.GzipRequestCallback;
import com.evvirix.journey.http.request.TelemetryBatchRequestModel;
import com.evvirix.journey.http.util.ApiHelper;
import com.evvirix.journey.utils.JourneyLogger;

import org.json.JSONException;

class UploadCallback implements GzipRequestCallback {
    final HandleJourneyService hostService;
    final TelemetryBatchRequestModel batch;
    UploadCallback(HandleJourneyService hostService, TelemetryBatchRequestModel batch) {
        this.hostService = hostService;
        this.batch = batch;
    }

    /**
     * An accepted journey leaves the queue, and so does one the server judges invalid (13 too
     * short, 21 bad JSON, 71-78 bad data), since sending it again cannot help. Anything else, no
     * answer or a refusal of this device's keys or ids, is sent again in 30 s.
     */
    @Override
    public void onRequestFinished(GzipRequest request) throws JSONException {
        hostService.mJourneysInFlight.remove(batch);
        int status = request.getErrorCode();
        if (ApiHelper.isSuccess(request) && (status == 0 || status == 13 || status == 21 || (status >= 71 && status <= 78))) {
            JourneyLogger.log(HandleJourneyService.TAG, "upload journey finished, status == " + status);
            hostService.removeFromQueue(batch);
            if (status == 0) {
                hostService.refreshDataTimer.start();
            }
        } else {
            hostService.reTryhandler.postDelayed(new RetryUploadTask(this), 30000);
        }
    }
}
