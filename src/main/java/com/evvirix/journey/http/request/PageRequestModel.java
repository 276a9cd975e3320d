/*
 * Paging request body that writes pageNo and pageSize as strings under keys of the same names.
 */
package com.evvirix.journey.http.request;

import org.json.JSONException;
import org.json.JSONObject;

public class PageRequestModel extends RequestModel {

    // 页码
    public String pageNo;

    // 每页的大小
    public String pageSize;

    @Override
    public void fillJson(JSONObject parent) throws JSONException {
        parent.put("pageNo", pageNo);
        parent.put("pageSize", pageSize);
    }
}
