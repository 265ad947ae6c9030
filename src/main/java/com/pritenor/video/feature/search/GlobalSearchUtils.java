/*
 * Opens a search for a given word by building a query link and handing it, with one view-event
 * tracker link, to the shared link opener.
 */
package com.pritenor.video.feature.search;

import android.content.Context;
import android.net.Uri;

import com.pritenor.video.core.CCodes;
import com.pritenor.video.core.CUtils;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchUtils {

    /**
     * 打开全网搜
     */
    public static void openGlobalSearch(Context context, String searchWord) {
        // Uri.encode escapes the word, so for example "a&b" cannot add a query parameter of its
        // own.
        String link = "qsb://query?words=" + Uri.encode(searchWord) + "&ref=from_midavia&web_search=true";
        List<String> trackers = new ArrayList<>();
        trackers.add(CCodes.SCHEME_FV + "://LogMivideo?event=VIEW");

        CUtils.getInstance().openLink(context, link, trackers, null, null, 0);
    }
}
