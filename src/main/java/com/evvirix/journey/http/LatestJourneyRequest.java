/*
 * Posts a signed ApiRequest to the getLatestJourney endpoint. handleSuccess and handleFailure let
 * ApiRequest store the status, headers and decoded body before calling notifyFinished, so the
 * RequestCallback always sees a filled-in request whichever way the call ends.
 */
package com.evvirix.journey.http;

import com.evvirix.journey.http.request.RequestModel;

import cz.msebera.android.httpclient.Header;

public class LatestJourneyRequest extends ApiRequest {

    public LatestJourneyRequest(RequestModel params) {
        super(params);
        // The host is taken from the journey.host system property, falling back to the built-in
        // default when the property is missing.
        this.setUrl(System.getProperty("journey.host", "https://api.telematics.example") + "/driving/getLatestJourney");
    }
    
    @Override 
    public void resetStatusCode(int statusCode){
        super.resetStatusCode(statusCode);
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response) {
        super.handleSuccess(statusCode, headers, response); 
        notifyFinished();
    }
    
    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] response, Throwable e){
        super.handleFailure(statusCode, headers, response, e);
        
        notifyFinished();
    }

}
