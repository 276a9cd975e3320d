// Stand-in for okhttputils (com.zhy:okhttputils) PostFormBuilder/GetBuilder: form-encoded POST or GET with query parameters.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * One builder serves both verbs and has no id, tag or header setters, unlike okhttputils'
 * PostFormBuilder and GetBuilder.
 */
public class OkHttpRequestBuilder {
    private final boolean post;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public OkHttpRequestBuilder(boolean post) {
        this.post = post;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public RequestCall build() {
        Request.Builder request = new Request.Builder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            request.url(url).post(form.build());
        } else {
            HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) httpUrl.addQueryParameter(e.getKey(), e.getValue());
            request.url(httpUrl.build());
        }
        return new RequestCall(request.build());
    }
}
