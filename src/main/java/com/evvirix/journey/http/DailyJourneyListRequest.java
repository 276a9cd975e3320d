/*
 * Posts a signed ApiRequest to the getJourneyListByDay endpoint. After the base class has stored
 * the status and parsed body, it calls notifyFinished, so the registered RequestCallback runs on
 * both success and failure.
 */
package com.evvirix.journey.http;

import com.evvirix.journey.http.request.RequestModel;

import cz.msebera.android.httpclient.Header;

public class DailyJourneyListRequest extends ApiRequest{

	public DailyJourneyListRequest(RequestModel params) {
		super(params);
		// The host is read from the journey.host system property, falling back to the built-in
		// default when it is unset.
		this.setUrl(System.getProperty("journey.host", "https://api.telematics.example") + "/driving/getJourneyListByDay");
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
