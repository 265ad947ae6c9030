/*
 * Lets a deep link switch the network server. On creation the activity reads its intent's data
 * URI, and if there is a non-empty "server" query parameter it passes that value to NetConfig and
 * shows it in a toast.
 */
package com.pritenor.video.debug;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritenor.video.common.net.NetConfig;

import java.util.Set;

public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    /**
     * Each null check ends handling quietly, so an ordinary launch with no data URI does nothing.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        Uri schemeUri = intent.getData();

        if (null == schemeUri) {
            return;
        }
        Set<String> parameterSet = schemeUri.getQueryParameterNames();
        if (null == parameterSet) {
            return;
        }

        // All parameter names are scanned, so the lookup runs only when a server parameter is
        // present.
        for (String parameter : parameterSet) {
            if ("server".equalsIgnoreCase(parameter)) {
                String host = schemeUri.getQueryParameter("server");
                updateHost(host);
            }
        }
    }

    private void updateHost(String host) {
        // A null or empty value is ignored, so the current server setting stays.
        if (!TextUtils.isEmpty(host)) {
            NetConfig.updateServerUrl(host);
            Toast.makeText(this, "host:  " + host, Toast.LENGTH_SHORT).show();
        }
    }
}
