/*
 * Implements OkHttp's CookieJar over two stores: a SetCookieCache in memory that answers every
 * request, and a SharedPrefsCookiePersistor that keeps the persistent cookies and fills the cache
 * when the jar is built. Both callbacks are synchronized, so a save and an expiry sweep never
 * touch the shared cache at the same time.
 */
package com.pritenor.video.common.net.cookie;

import com.pritenor.video.common.net.cookie.cache.SetCookieCache;
import com.pritenor.video.common.net.cookie.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the server's cookies in memory and the persistent ones also on disk, so a session cookie
 * outlives the process; expired cookies are dropped when met.
 */
public class PersistentCookieJar implements CookieJar {
    private final SetCookieCache mCache;
    private final SharedPrefsCookiePersistor mPersistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        mCache = cache;
        mPersistor = persistor;
        // Fills the cache from disk before the first request, so cookies saved by an earlier run
        // are sent again; any that have since expired are dropped at the next loadForRequest.
        mCache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        mCache.addAll(cookies);
        List<Cookie> persistent = new ArrayList<>();
        List<Cookie> session = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            } else {
                session.add(cookie);
            }
        }
        // A session cookie may replace a persistent one under the same key, so the stored copy is
        // deleted; otherwise the old persistent value would come back the next time the jar is
        // built.
        mPersistor.removeAll(session);
        mPersistor.saveAll(persistent);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = mCache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Every cached cookie is checked for expiry, not only those matching the URL, and each
            // is removed through the iterator so the map can change during the loop.
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        // Expired cookies are deleted from disk as well, so loadAll doesn't bring them back.
        mPersistor.removeAll(expired);
        return valid;
    }
}
