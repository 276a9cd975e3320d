/*
 * Posts a signed ApiRequest to the getJourneyList endpoint. After the base class parses the reply
 * into fields, it calls notifyFinished on success and on failure alike, handing this request to
 * its RequestCallback.
 */
package com.evvirix.journey.http;

import com.evvirix.journey.http.request.RequestModel;

import cz.msebera.android.httpclient.Header;

public class JourneyListRequest extends ApiRequest{

	public JourneyListRequest(RequestModel params) {	
		super(params);
		// The journey.host system property selects the host, with the built-in default used when
		// it is not set.
		this.setUrl(System.getProperty("journey.host", "https://api.telematics.example") + "/driving/getJourneyList");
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
