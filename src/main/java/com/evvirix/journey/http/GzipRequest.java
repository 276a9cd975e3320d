package com.evvirix.journey.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evvirix.journey.http.request.RequestModel;
import com.evvirix.journey.utils.PayloadEncoder;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like ApiRequest, but the body is only what the model fills, with no ids or signature. It is
 * passed through PayloadEncoder and posted as gzip. Status comes from "status" and "message".
 */
public class GzipRequest {
	public static boolean debugEnabled = false;

	/**
	 * Default timeout for all the requests
	 */
	private static int defaultTimeout = 60 * 1000;
	/**
	 * content injection options
	 */
	private RequestModel paramsInjector;
	/**
	 * Content json
	 */
	private JSONObject requestJson;
	/**
	 * Remote service url
	 */
	private String url;
	/**
	 * Requests internal variables
	 */
	private String sentUrl;
	/**
	 * Set to 2 by the constructor; send posts only when it equals 2.
	 */
	private int protocolVersion;
	/**
	 * HTTP client used to make requests
	 */
	AsyncHttpClient httpClient;
	/**
	 * Custom response handler
	 */
	AsyncHttpResponseHandler responseHandler;
	/**
	 * Response body as json (decoded if required)
	 */
	private JSONObject responseJson;
	/**
	 * response body of text
	 */
	private String responseBody;
	/**
	 * Erroneous remote response data
	 */
	private String rawErrorBody;
	/**
	 * Erroneous remote response data as json
	 */
	private JSONObject errorJson;
	/**
	 * response headers
	 */
	private Header[] responseHeaders;
	/**
	 * Http status code: 200, 500, etc
	 */
	private int statusCode;
	/**
	 * Api status code
	 */
	private int errorCode;
	/**
	 * Api error description if any
	 */
	private String errorDescription;

	/**
	 * Event callback
	 */
	GzipRequestCallback callback;

	final GzipRequest self = this;

	public GzipRequest(RequestModel inject) {
		this.paramsInjector = inject;
		this.protocolVersion = 2;
		this.createHandler();
	}

	/**
     * Create response handler 
     */
	private void createHandler() {
		responseHandler = new GzipResponseHandler(this);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void resetStatusCode(int statusCode) {
		// set default status code 
		this.statusCode = 0;
	}

	/**
     * Response callback
     */
	public void handleSuccess(int statusCode, Header[] headers, byte[] response) {
		this.statusCode = statusCode;
		this.responseHeaders = headers;

		if (response != null) {
			try {
				responseBody = new String(response, "UTF-8");
				// Same escaping as ApiRequest: only + becomes a space, e.g. "a%20b+c" becomes
				// "a%20b c".
				responseBody=responseBody.replace("%", "%25");
				responseBody = URLDecoder.decode(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// ignore error
				e.printStackTrace();
			} catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}

		if (responseBody != null) {
			try {
				this.responseJson = new JSONObject(responseBody);
				// Reached only after the body parsed as a JSON object.
				parseResponseStatus(responseBody);
			} catch (JSONException e) {
				// nothing to do, just response
				e.printStackTrace();
			}
		}
	}

	public void handleFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
		this.statusCode = statusCode;
		this.responseHeaders = headers;
		if (response != null) {
			try {
				rawErrorBody = new String(response, "UTF-8");
				rawErrorBody = URLDecoder.decode(rawErrorBody, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				// do nothing and let last response be as is
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			}
		}

		if (rawErrorBody != null) {
			try {
				// response can have url encoded string data
				this.errorJson = new JSONObject(rawErrorBody);
			} catch (JSONException e2) {
				// nothing to do, just response
				e2.printStackTrace();
			}
		}

		// The throwable is logged only on failure, and only when the client supplied one.
		if (e != null) {
			Log.i("JourneyBaseRequest",
					"Error with request", e);
		}
	}

	public void send(Context context) {
		httpClient = new AsyncHttpClient();
		// Tells the server the body is gzip. The version header carries the same 2 that
		// protocolVersion must hold for the post.
		httpClient.addHeader("Content-Encoding", "gzip");

		httpClient.addHeader("version", "2");

		// Static 60000 ms, one minute, shared by every instance.
		httpClient.setTimeout(this.defaultTimeout);
		if (url != null) {
			JSONObject requestModel = new JSONObject();
			try {
				// If building throws, the empty object above is encoded and sent.
				requestModel = this.buildRequestJson();
			} catch (JSONException e) {
				// error building request
				e.printStackTrace();
			}

			this.sentUrl = url;
			this.requestJson = requestModel;
			ByteArrayEntity params;
			try {
				// If encoding fails, nothing is posted and no callback fires.
				params = new ByteArrayEntity(PayloadEncoder.encode(requestModel.toString()));
			} catch (Exception e) {
				e.printStackTrace();

				return;
			}

			// Any other protocolVersion skips the post, so the callback never fires.
			if (this.protocolVersion == 2) {
				// its not regular json, it is encoded one
				httpClient.post(context, this.url, params, "x-application/x-gzip", this.responseHandler);
			}
		}
	}

	public void setCallback(GzipRequestCallback callback) {
		this.callback = callback;
	}

	/**
	 * Parse error fields from responseJson 
	 */
	public void parseResponseStatus(String rawResponse) {
		// A missing status defaults to 0 and a missing message to "success".
		if (responseJson != null) {            
			setErrorCode(responseJson.optInt("status", 0));
			setErrorDescription(responseJson.optString("message", "success"));
		} else {
			setErrorCode(101);
			setErrorDescription("ResponseObject == null");
		}
	}

	/**
     * Build request json
     */
	public JSONObject buildRequestJson() throws JSONException {
		// No channelId, userId or signature is added; the body is exactly what the model fills.
		JSONObject jsonObject = new JSONObject();
		paramsInjector.fillJson(jsonObject);
		return jsonObject;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
     * Set remote method URL 
     */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Subclasses call this after handling. A JSONException from the callback is logged, not
	 * rethrown.
	 */
	public void notifyFinished() {
		if (callback != null) {
			try {
				callback.onRequestFinished(self);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public JSONObject getRequestJson() {
		return this.requestJson;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
