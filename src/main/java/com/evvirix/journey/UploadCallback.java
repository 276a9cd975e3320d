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
     * An answered upload leaves the queue, refused ones too, since sending them again would not
     * change the answer. No answer, 99 (too many requests) or 100 (internal error) retries the
     * queue in 30 s.
     */
    @Override
    public void onRequestFinished(GzipRequest request) throws JSONException {
        int status = request.getErrorCode();
        if (ApiHelper.isSuccess(request) && status != 99 && status != 100) {
            JourneyLogger.log("HandleJourneyService", "upload journey finished, status == " + status);
            hostService.removeFromQueue(batch);
            if (status == 0) {
                hostService.refreshDataTimer.start();
            }
        } else {
            hostService.reTryhandler.postDelayed(new RetryUploadTask(this), 30000);
        }
    }
}
