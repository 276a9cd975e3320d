/*
 * Posts a signed ApiRequest to a week, month, year or day summary endpoint chosen by type. It
 * calls notifyFinished after either a success or a failure has been recorded, so the
 * RequestCallback runs in both cases.
 */
package com.evvirix.journey.http;

import com.evvirix.journey.http.request.RequestModel;

import cz.msebera.android.httpclient.Header;

public class PeriodSummaryRequest extends ApiRequest{

	public PeriodSummaryRequest(RequestModel params, int type) {	
		super(params);
		// 0 selects week, 1 month, 2 year and 3 day. Any other type leaves url null, so send posts
		// nothing and the callback never runs.
		switch(type){
		case 0:
			this.setUrl(System.getProperty("journey.host", "https://api.telematics.example") + "/driving/getWeekSummary");
			break;
		case 1:
			this.setUrl(System.getProperty("journey.host", "https://api.telematics.example") + "/driving/getMonthSummary");
			break;
		case 2:
			this.setUrl(System.getProperty("journey.host", "https://api.telematics.example") + "/driving/getYearSummary");
			break;
		case 3:
			this.setUrl(System.getProperty("journey.host", "https://api.telematics.example") + "/driving/getDaySummary");
			break;
		}
		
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
