/*
 * Wraps an Android Uri and caches its scheme, host, path, query, parameter names and "time"
 * parameter when it is built. The typed getParams overloads read the wrapped Uri on each call and
 * fall back to the given default when a value is missing or cannot be parsed. The calling app's
 * ref is not part of the link and is set separately. convert turns a list of strings into entities
 * one by one.
 */
package com.pritenor.video.common.model;

import android.net.Uri;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LinkEntity {
    private final static String _T = "\t";
    private final static String _R_N = "\r\n";
    private Uri link;
    private String scheme;
    private String host;
    private Set<String> params;
    private String path;
    private String query;
    private String ref;
    private String time;

    /**
     * A null uri becomes an empty parsed Uri, so link is set on every path through this
     * constructor.
     */
    public LinkEntity(Uri uri) {
        if (uri == null) {
            uri = Uri.parse("");
        }
        link = uri;
        scheme = uri.getScheme();
        host = uri.getHost();
        path = uri.getPath();
        query = uri.getQuery();
        // getQueryParameterNames and getQueryParameter throw for non-hierarchical URIs such as
        // "mailto:x". In that case params (not an empty set) and time stay null.
        try {
            params = uri.getQueryParameterNames();
            time = uri.getQueryParameter("time");
        } catch (Exception e) {
            LogUtils.catchException(this, e);
        }
    }

    public LinkEntity(String url) {
        // The string is parsed as is, with no trimming or validation, so any text gives an entity.
        this(Uri.parse(TxtUtils.isEmpty(url, "")));
    }

    public Uri getLinkUri() {
        return link;
    }

    public String getLink() {
        return link.toString();
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        // Path and query map null to "", while getScheme and getHost can still return null, for
        // example for an empty link.
        return null == path ? "" : path;
    }
    public String getQuery() {
        return null == query ? "" : query;
    }

    public Set<String> getParams() {
        return params;
    }

    /**
     * A missing key gives null from getQueryParameter, not "".
     */
    public String getParams(String key) {
        return link == null ? "" : link.getQueryParameter(key);
    }

    /**
     * Boolean.valueOf does not throw, so any value other than a case-insensitive "true" gives
     * false rather than defaultVal; "?auto=yes" with default true returns false. Only a missing or
     * empty value yields defaultVal.
     */
    public boolean getParams(String key, boolean defaultVal) {
        if (link == null) {
            return defaultVal;
        }
        String value = link.getQueryParameter(key);
        if (TxtUtils.isEmpty(value)) {
            return defaultVal;
        }
        try {
            return Boolean.valueOf(value);
        } catch (Throwable e) {
        }
        return defaultVal;
    }

    /**
     * Any value parseInt rejects gives defaultVal, including text such as "abc" and numbers above
     * Integer.MAX_VALUE such as "3000000000".
     */
    public int getParams(String key, int defaultVal) {
        if (link == null) {
            return defaultVal;
        }
        String value = link.getQueryParameter(key);
        if (TxtUtils.isEmpty(value)) {
            return defaultVal;
        }
        try {
            return Integer.parseInt(value);
        } catch (Throwable e) {
        }
        return defaultVal;
    }

    /**
     * Same fallback rules as the int overload, using the wider long range, so "3000000000" parses
     * here.
     */
    public long getParams(String key, long defaultVal) {
        if (link == null) {
            return defaultVal;
        }
        String value = link.getQueryParameter(key);
        if (TxtUtils.isEmpty(value)) {
            return defaultVal;
        }
        try {
            return Long.parseLong(value);
        } catch (Throwable e) {
        }
        return defaultVal;
    }

    /**
     * The ref is not read from the link; callers set it after construction, and it appears in
     * toString and getString.
     */
    public void setCallingAppRef(String ref) {
        this.ref = ref;
    }

    public String getCallingAppRef() {
        return this.ref;
    }

    /**
     * A null list gives an empty, modifiable list, not null; each string, including a null one,
     * goes through the String constructor in order.
     */
    public static List<LinkEntity> convert(List<String> list) {
        List<LinkEntity> entityList = new ArrayList<>();
        if (list == null) {
            return entityList;
        }
        for (String str : list) {
            entityList.add(new LinkEntity(str));
        }
        return entityList;
    }

    @Override
    public String toString() {
        // Each value goes on its own CRLF-ended line and starts with the object's default identity
        // string; unlike getString it leaves out time.
        return new StringBuffer()
                .append(_T).append(super.toString()).append(_R_N)
                .append("Uri=").append(link).append(_R_N)
                .append("getScheme=").append(scheme).append(_R_N)
                .append("getHost=").append(host).append(_R_N)
                .append("getPath=").append(path).append(_R_N)
                .append("getQuery=").append(query).append(_R_N)
                .append("getQueryParameterNames=").append(params).append(_R_N)
                .append("ref=").append(ref).append(_R_N).toString();
    }

    /**
     * Leaves out the identity line and adds time as the last entry, with no CRLF after it.
     */
    public String getString() {
        return new StringBuffer()
                .append("Uri=").append(link).append(_R_N)
                .append("getScheme=").append(scheme).append(_R_N)
                .append("getHost=").append(host).append(_R_N)
                .append("getPath=").append(path).append(_R_N)
                .append("getQuery=").append(query).append(_R_N)
                .append("getQueryParameterNames=").append(params).append(_R_N)
                .append("ref=").append(ref).append(_R_N)
                .append("time=").append(time).toString();
    }
}
