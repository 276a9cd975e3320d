package com.evvirix.journey;

import com.evvirix.journey.utils.JourneyLogger;

class RetryUploadTask implements Runnable {
    final UploadCallback uploadCallback;
    RetryUploadTask(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void run() {
        JourneyLogger.log(HandleJourneyService.TAG, "upload journey failed, reTry ! ") ;
        // Reruns the whole queue, so every pending batch not awaiting an answer is sent again, not
        // just the failed one.
        uploadCallback.hostService.processQueue();
    }
}
