/*
 * Draws a clickable, underlined link in a set color or the paint's link color, and opens its URL
 * in a viewer app when tapped. If a locale was taken from a context, getURL lowercases an
 * http/https scheme and always adds a lang query parameter, which onClick then launches.
 */
package com.pritenor.video.framework.ext;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Browser;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.pritenor.video.framework.utils.TxtUtils;

import java.util.Locale;

public class URLSpanWithUnderLine extends URLSpan implements ParcelableSpan {

    /**
     * The sentinel -1 keeps the paint's link color, so a color of -1 cannot be applied as such.
     */
    private int mColor = -1;
    private Locale mLocal;

    public URLSpanWithUnderLine(String url) {
        super(url);
    }

    public void setColor(int l) {
        this.mColor = l;
    }

    public void setLocale(Context c) {
        if (c == null)
            return;
        Configuration config = c.getResources().getConfiguration();
        // Without this call getURL adds no lang parameter.
        mLocal = config.locale;
    }

    @Override
    public void updateDrawState(TextPaint p) {
        super.updateDrawState(p);
        p.setUnderlineText(true);//有下划线
        if (mColor == -1) {
            p.setColor(p.linkColor);
        } else {
            p.setColor(mColor);
        }
    }

    @Override
    public String getURL() {
        String url = super.getURL();
        if (TxtUtils.isEmpty(url) || mLocal == null)
            return url;
        if (url.toLowerCase().startsWith("http://"))
            url = "http://" + url.substring(7);
        if (url.toLowerCase().startsWith("https://"))
            url = "https://" + url.substring(8);
        // A trailing slash gets no special case, so for en_US "a.com/" becomes
        // "a.com/?lang=en_US", and "a.com?x=1" becomes "a.com?x=1&lang=en_US".
        if (url.indexOf("?") >= 0) {
            url = url + "&lang=" + mLocal.getLanguage() + "_" + mLocal.getCountry();
        } else {
            url = url + "?lang=" + mLocal.getLanguage() + "_" + mLocal.getCountry();
        }
        return url;
    }

    @Override
    public void onClick(View widget) {
        // It calls getURL, not the raw URL, so the lang parameter reaches the opened page.
        Uri uri = Uri.parse(getURL());
        Context context = widget.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
        }
    }
}
