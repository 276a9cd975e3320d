/*
 * Request body that writes no keys; fillJson leaves the given object untouched.
 */
package com.evvirix.journey.http.request;

import org.json.JSONObject;

public class EmptyPayloadModel extends RequestModel {
    @Override
    public void fillJson(JSONObject parent) {

    }
}
