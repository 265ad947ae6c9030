/*
 * Mirrors cookies to private SharedPreferences. Each key is SetCookieCache.key and each value is
 * the cookie's toString text, and loadAll rebuilds each cookie by parsing that text against the
 * URL taken from its key. saveAll and removeAll each commit their batch with one editor.
 */
package com.pritenor.video.common.net.cookie.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritenor.video.common.net.cookie.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stores cookies in the shared preferences "CookiePersistence", each under its cache key as its
 * Set-Cookie text.
 */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences mPrefs;

    public SharedPrefsCookiePersistor(Context context) {
        mPrefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            String key = entry.getKey();
            // The part before the last '|' holds the scheme, domain and path; the name after it
            // isn't needed, because the stored text carries it.
            HttpUrl url = HttpUrl.parse(key.substring(0, key.lastIndexOf('|')));
            // An entry whose URL or cookie text doesn't parse is skipped, and the load goes on
            // with the rest.
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Cookie cookie : cookies) {
            editor.putString(SetCookieCache.key(cookie), cookie.toString());
        }
        // apply writes in the background, and all puts of this call land together.
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Cookie cookie : cookies) {
            // The key is derived exactly as in saveAll, so it hits the entry that saveAll wrote.
            editor.remove(SetCookieCache.key(cookie));
        }
        editor.apply();
    }
}
