/*
 * Passes the HTTP client's success, failure and retry events to the owning GzipRequest via
 * owner.self. Subclass overrides of handleSuccess, handleFailure and resetStatusCode therefore run
 * and can fire notifyFinished.
 */
package com.evvirix.journey.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class GzipResponseHandler extends AsyncHttpResponseHandler {

	final GzipRequest owner;

	GzipResponseHandler(GzipRequest owner){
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
