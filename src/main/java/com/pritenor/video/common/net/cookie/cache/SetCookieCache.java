/*
 * Keys each cookie by scheme, domain, path and name in a LinkedHashMap, so addAll overwrites a
 * cookie with the same key and iteration follows first-insertion order.
 */
package com.pritenor.video.common.net.cookie.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * In-memory cookies, one per name, domain and path: a newer cookie replaces the older one.
 */
public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> mCookies = new LinkedHashMap<>();

    public static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public void addAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            mCookies.put(key(cookie), cookie);
        }
    }

    @Override
    public Iterator<Cookie> iterator() {
        // Removing through this iterator removes the entry from the map, and PersistentCookieJar
        // relies on this to evict expired cookies.
        return mCookies.values().iterator();
    }

}
