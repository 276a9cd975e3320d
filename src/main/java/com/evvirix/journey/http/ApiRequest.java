/*
 * Builds a JSON body from channelId, userId and a RequestModel's fields, signs it over its values
 * in sorted key order, and posts it asynchronously to the URL given to setUrl. ApiResponseHandler
 * routes the reply into handleSuccess or handleFailure. Both URL-decode the body and parse it as
 * JSON, and on success errorCode and errorDescription are taken from it. Subclasses set the URL in
 * their constructors and call notifyFinished, which hands the request to its RequestCallback.
 */
package com.evvirix.journey.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evvirix.journey.http.request.RequestModel;
import com.evvirix.journey.http.util.ApiHelper;
import com.evvirix.journey.http.util.HmacSigner;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
    //define
	public static boolean debugEnabled = false;
	
	//request
	private JSONObject requestJson;
	private AsyncHttpClient httpClient;
	private AsyncHttpResponseHandler responseHandler;
	private RequestModel paramsInjector;
	private int timeout=60*1000;
	private String sentUrl;
	private String url;
	//response
	private String rawErrorBody;
	private JSONObject errorJson;
	private JSONObject responseJson;
	private String responseBody;
	private Header[] responseHeaders;
	private int statusCode;
	private int errorCode;
	private String errorDescription;

    //final
    final ApiRequest self = this;
    
    private RequestCallback callback;
    private int protocolVersion;

    public JSONObject getResponseJson() {
        return responseJson;
    }
    public ApiRequest(RequestModel inject) {
        paramsInjector = inject;
        protocolVersion = 2;
        createHandler();
    }
    
    /**
     * Create response handler 
     */
    private void createHandler() {
        // Built once per request object, so every send reuses this handler and its results land in
        // this instance's fields.
        responseHandler = new ApiResponseHandler(this);
    }
    
    /**
     * Sets statusCode to 0 and does not read the passed code; ApiResponseHandler calls it when the
     * HTTP client retries.
     */
    public void resetStatusCode(int statusCode){
    	// set default status code 
    	this.statusCode = 0;
    }
    
	/**
     * Response callback
     */
    public void handleSuccess(int statusCode, Header[] headers, byte[] response) {
    	this.statusCode = statusCode;
    	this.responseHeaders = headers;
		if(response!=null){
			try {
				responseBody = new String(response,"UTF-8");
				// Every % is doubled to %25, so decode turns each one back into a literal %.
				// Existing escapes survive and only + becomes a space: "a%20b+c" ends as "a%20b
				// c".
				responseBody=responseBody.replace("%", "%25");
				responseBody = URLDecoder.decode(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// ignore error
				e.printStackTrace();
			}
			catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
		// If response was null, this sees the body from an earlier success, or null if there never
		// was one.
		if(responseBody != null){
			try {
				// response can have url encoded string data
				this.responseJson = new JSONObject(responseBody);
                // Runs only after a successful parse, so a non-JSON body leaves errorCode and
                // errorDescription as they were.
                parseErrorFields();
			} catch (JSONException e) {
				// nothing to do, just response
				e.printStackTrace();
			}
		}
    }

    public void handleFailure(int statusCode, Header[] headers, byte[] response,
            Throwable e) {
        this.statusCode = statusCode;
        this.responseHeaders = headers;
		if(response!=null){
			try {
				rawErrorBody = new String(response, "UTF-8");
				// There is no % escaping here, so a body such as "%zz" makes decode throw and
				// rawErrorBody keeps the undecoded text.
				rawErrorBody = URLDecoder.decode(rawErrorBody, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				// do nothing and let last response be as is
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			}
		}
		
        // errorJson stays unset when the body is not JSON, and errorCode is never updated on
        // failure.
        if (rawErrorBody != null) {
            try {
                // response can have url encoded string data
                this.errorJson = new JSONObject(rawErrorBody);
            } catch (JSONException e2) {
                // nothing to do, just response
            	e2.printStackTrace();
            }
        }
    }
    
    public void send(Context context) {
        // A new client is made on each call, with a 60 second timeout.
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(this.timeout);
        
        // Without a URL nothing is posted and no callback ever runs.
        if (url != null) {
        	
        	JSONObject requestModel = new JSONObject();
            try {
                // If this throws, requestModel stays the empty object created above and is still
                // sent, unsigned.
                requestModel = this.buildRequestJson();
                
                Iterator<String> iterator = requestModel.keys();
                ArrayList<String> keys = new ArrayList<String>();

                // sort the keys for the signature
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    keys.add(key);
                }

                // Values are hashed in ascending key order and without their keys, so the
                // signature does not depend on insertion order.
                Collections.sort(keys);
                iterator = keys.iterator();
                String keyValuePairsOrdered = "";
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = requestModel.get(key);
                    if (value instanceof String) {
                        if (((String) value).contains("/Date(")) {
                            // Strips "/Date(" and the last two characters: "/Date(1234)/" yields
                            // millis "1234", which is then formatted as yyyyMMddHHmmss in the
                            // device time zone.
                            String millis = ((String) value).substring(6, ((String) value).length() - 2);
                            Date date = new Date(Long.parseLong(millis));
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                            value = dateFormat.format(date);
                        }
                        // Spaces are removed before URL encoding, so "a b/c" adds "ab%2Fc".
                        String temp = ((String) value).replaceAll(" ", "");
                        keyValuePairsOrdered = keyValuePairsOrdered + URLEncoder.encode(temp,"UTF-8");
                    }
                    else if (value instanceof Boolean) {
                        // Booleans are written capitalised; numbers and nested JSON below are
                        // appended by their string form.
                        keyValuePairsOrdered = keyValuePairsOrdered + ((Boolean) value ? "True" : "False");
                    }
                    else {
                        keyValuePairsOrdered = keyValuePairsOrdered + value;
                    }

                    // Recomputed on every pass, so the last write covers all values. The keys were
                    // collected before this put, so the signature is not part of its own input.
                    requestModel.put("signature", HmacSigner.hmacSha1Hex(keyValuePairsOrdered, ApiHelper.secretKey));
                }


            } catch (JSONException e) {
                // error building request
            	e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
        	this.sentUrl = url;
        	this.requestJson = requestModel;
        	StringEntity params;
			try {
				// If the entity cannot be built, the method returns without posting and the
				// callback never fires.
				params = new StringEntity(requestModel.toString(), ContentType.APPLICATION_JSON);
			} catch (Exception e) {
				e.printStackTrace();
				
				return;
			}
			params.setContentType(new BasicHeader("Content-Type","application/json"));
			
            // The reply reaches handleSuccess or handleFailure through responseHandler.
            httpClient.post(context.getApplicationContext(), this.url, params, "application/json", this.responseHandler);
        }
    }


    /**
     * Callback setter
     */
    public void setCallback(RequestCallback callback){
        this.callback = callback;
    }
    
    /**
     * Set remote method URL 
     */
    public void setUrl(String url){
        this.url = url;
    }    
    
    /**
     * Gets the HTTP status code 
     */
    public int getStatusCode(){
        return this.statusCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * Build content json object. It could be overridden in default request
     */
    public JSONObject buildRequestJson() throws JSONException {
        // channelId and userId go in first, so a RequestModel that writes the same keys replaces
        // them.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channelId", ApiHelper.channelIdKey);
        jsonObject.put("userId", ApiHelper.userIdKey);
        paramsInjector.fillJson(jsonObject);
        return jsonObject;
    }
    
    public void notifyFinished() {
        // With no callback set, the outcome stays only in fields; a JSONException thrown by the
        // callback is printed and dropped.
        if (callback != null) {
            try {
                callback.requestFinished(self);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void parseErrorFields() {
        if (responseJson != null) {
            // Missing fields default to errorCode 0 and an empty description.
            setErrorCode(getResponseJson().optInt("errorCode", 0));
            setErrorDescription(getResponseJson().optString("errorDescription", ""));
        }
    }
}
