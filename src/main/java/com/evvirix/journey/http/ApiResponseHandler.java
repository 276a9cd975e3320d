/*
 * Forwards the HTTP client's success, failure and retry events to the owning ApiRequest through
 * owner.self, which is the same object. Its handleSuccess, handleFailure or resetStatusCode,
 * including any subclass override, then records the outcome.
 */
package com.evvirix.journey.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class ApiResponseHandler extends AsyncHttpResponseHandler {
	
	final ApiRequest owner;
	
	ApiResponseHandler(ApiRequest owner){
		this.owner = owner;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
		owner.self.handleFailure(statusCode, headers, response, e);
		
		
	}

    @Override
    public void onRetry(int statusCode) {
        owner.self.resetStatusCode(statusCode);

    }

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		owner.self.handleSuccess(statusCode, headers, response);
		
	}
	


}
