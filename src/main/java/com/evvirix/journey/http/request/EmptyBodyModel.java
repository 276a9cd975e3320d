/*
 * Request model whose fillJson adds nothing, leaving the parent object unchanged.
 */
package com.evvirix.journey.http.request;

import org.json.JSONObject;

public class EmptyBodyModel extends RequestModel {
    @Override
    public void fillJson(JSONObject parent) {

    }
}
