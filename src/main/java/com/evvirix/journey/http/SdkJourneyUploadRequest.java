/*
 * Uploads through GzipRequest, which sends the PayloadEncoder-encoded JSON body with gzip and
 * version headers to processSdkJny. After the base class reads status and message into errorCode
 * and errorDescription, notifyFinished hands the request to its GzipRequestCallback on success and
 * on failure.
 */
package com.evvirix.journey.http;

import com.evvirix.journey.http.request.RequestModel;

import cz.msebera.android.httpclient.Header;

public class SdkJourneyUploadRequest extends GzipRequest {
    public SdkJourneyUploadRequest(RequestModel params) {
        super(params);
    	// The host comes from the journey.host system property, or from the built-in default when
    	// it is unset.
    	this.setUrl(System.getProperty("journey.host", "https://api.telematics.example") + "/telemetry/processSdkJny");
    }

    @Override 
    public void resetStatusCode(int statusCode){
        super.resetStatusCode(statusCode);
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response){
        super.handleSuccess(statusCode, headers, response);

        notifyFinished();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] response, Throwable e){
        super.handleFailure(statusCode, headers, response, e);

        notifyFinished();
    }
}
