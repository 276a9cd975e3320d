/*
 * Called with the finished GzipRequest; notifyFinished catches any JSONException thrown here.
 */
package com.evvirix.journey.http;

import org.json.JSONException;

public interface GzipRequestCallback {
	void onRequestFinished(GzipRequest request) throws JSONException;
}
