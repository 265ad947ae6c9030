/*
 * Reads one query parameter of a Uri, or empty otherwise.
 */
package com.pritenor.video.data.models.jsondata.common

import android.net.Uri

fun getParameter(uri: Uri, parameter: String): String {
    try {
        if (uri.queryParameterNames.contains(parameter)) {
            return uri.getQueryParameter(parameter)!!
        }
    } catch (e: Exception) {
        // Failures fall through to the empty result.
        e.printStackTrace()
    }
    return ""
}
