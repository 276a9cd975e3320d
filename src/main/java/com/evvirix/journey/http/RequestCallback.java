/*
 * Called with the finished ApiRequest; notifyFinished catches any JSONException thrown here.
 */
package com.evvirix.journey.http;

import org.json.JSONException;

public interface RequestCallback {
    void requestFinished(ApiRequest request) throws JSONException;
}
