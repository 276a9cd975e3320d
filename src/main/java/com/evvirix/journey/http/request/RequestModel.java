/*
 * Base for request bodies; each subclass writes its own keys into a caller-supplied JSON object
 * through fillJson.
 */
package com.evvirix.journey.http.request;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestModel implements Serializable {


    public abstract void fillJson(JSONObject parent) throws JSONException;
}
