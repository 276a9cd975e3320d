// Stand-in for okhttputils (com.zhy:okhttputils) PersistentCookieStore: cookies per host kept in SharedPreferences.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps no in-memory copy and has no remove or removeAll, unlike okhttputils' store. Each add or
 * get rereads the preference set for the URL's host, and add rewrites it.
 */
public class PersistentCookieStore {
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        Map<String, String> byName = new LinkedHashMap<>();
        for (String s : prefs.getStringSet(url.host(), Collections.<String>emptySet())) {
            Cookie c = Cookie.parse(url, s);
            if (c != null) byName.put(c.name() + "@" + c.domain() + c.path(), s);
        }
        for (Cookie c : cookies) {
            String key = c.name() + "@" + c.domain() + c.path();
            if (c.expiresAt() > System.currentTimeMillis()) byName.put(key, c.toString());
            else byName.remove(key);
        }
        prefs.edit().putStringSet(url.host(), new HashSet<>(byName.values())).apply();
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String s : prefs.getStringSet(url.host(), Collections.<String>emptySet())) {
            Cookie c = Cookie.parse(url, s);
            if (c != null && c.expiresAt() > System.currentTimeMillis() && c.matches(url)) cookies.add(c);
        }
        return cookies;
    }
}
