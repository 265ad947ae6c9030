/*
 * Holds the request body for a negative-feedback report, built from a semicolon-separated label
 * string and a link, and can rewrite an O2O target string so it carries the chosen reasons. The
 * constructor reads the vid from the link's ext JSON and splits the labels into both
 * downloadedLabels and the body's item_quality. The four-argument constructor then overrides the
 * vid when one is given. Once reasons is set, getO2OTargetAdditions sorts each chosen reason by
 * its position in downloadedLabels into feedback groups and writes them into the first rc_items
 * entry of the target JSON.
 */
package com.pritenor.video.core.feature.negativefeedback;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NegativeFeedbackEntity {

    /**
     * Labels in their original order, or null when no label string was given; a label's index here
     * decides its feedback group in getO2OTargetAdditions.
     */
    public List<String> downloadedLabels;

    private static final String KEY_EXT = "ext";
    private static final String KEY_VID = "vID";
    private static final String SPLIT_SEMICOLON = ";";
    /**
     * Full-width colon; labels in the groups after the first two are cut on it, and only the text
     * between the first colon and any second one is kept.
     */
    private static final String SPLIT_COLON = "：";
    private static final String SPLITTER_O2O = "url=";
    private static final String KEY_RC_ITEMS = "rc_items";
    private static final String KEY_FEED_BACK = "feed_back";
    private static final String KEY_ITEM_QUALITY = "item_quality";
    private static final String KEY_SLICE_ITEM_QUALITY = "item_quality";
    private static final String KEY_SLICE_SOURCE = "source";
    private static final String KEY_SLICE_CATEGORIES = "categories";
    private static final String KEY_SLICE_KEYWORDS = "keywords";

    /**
     * Request body sent by the presenter; reasons must be set before getO2OTargetAdditions, which
     * iterates it.
     */
    public PostBody mPostBody;
    public LinkEntity mLinkEntity;

    private String mO2OTarget;

    public NegativeFeedbackEntity(String feedbackLabels, @NonNull LinkEntity linkEntity, String o2oTarget) {
        mPostBody = new PostBody();
        mO2OTarget = o2oTarget;
        this.mLinkEntity = linkEntity;
        parseVid(linkEntity.getParams(KEY_EXT));
        parseFeedback(feedbackLabels);
    }

    /**
     * A non-empty vid replaces the one read from ext; an empty or null vid keeps the parsed value.
     */
    public NegativeFeedbackEntity(String feedbackLabels, @NonNull LinkEntity linkEntity, String o2oTarget, String vid) {
        this(feedbackLabels, linkEntity, o2oTarget);
        if (!TextUtils.isEmpty(vid)) {
            mPostBody.vid = vid;
        }
    }

    /**
     * True only for a non-empty target that contains "O2OTarget" and at least one "url=" with text
     * after it, because split drops a trailing empty part; for example "x?url=" fails.
     */
    private boolean checkoutO2OHostLegal() {
        return !TextUtils.isEmpty(mO2OTarget) && mO2OTarget.contains("O2OTarget") && mO2OTarget.split(SPLITTER_O2O).length >= 2;
    }

    /**
     * Returns null when the target fails the check and an empty list when the JSON after "url="
     * does not parse or a put fails. Otherwise it returns one string: the prefix before the first
     * "url=", then "url=", then the rewritten JSON.
     */
    public List<String> getO2OTargetAdditions() {
        if (!checkoutO2OHostLegal()) {
            return null;
        }
        List<String> o2oTargetList = new ArrayList<>();
        try {
            // Only the piece between the first "url=" and any second one is parsed, so text after
            // a second occurrence is not carried into the result.
            JSONObject targetJson = new JSONObject(mO2OTarget.split(SPLITTER_O2O)[1]);
            JSONArray rcItems = targetJson.optJSONArray(KEY_RC_ITEMS);
            if (rcItems != null && rcItems.length() > 0) {
                JSONObject item = rcItems.optJSONObject(0);
                JSONObject feedBack = new JSONObject();
                JSONArray arrayQuality = new JSONArray();
                JSONArray arraySource = new JSONArray();
                JSONArray arrayCategory = new JSONArray();
                JSONArray arrayKeyword = new JSONArray();
                for (String original : mPostBody.reasons) {
                    // Groups follow list position. With labels "a;b;c：d;e：f", picking "c：d" (index
                    // 2) puts "d" under source, and "a" (index 0) goes whole under item_quality; a
                    // reason not in the list gets -1 and is dropped.
                    int index = downloadedLabels.indexOf(original);
                    switch (index) {
                        case 0:
                        case 1:
                            arrayQuality.put(original);
                            break;
                        case 2:
                            arraySource.put(original.split(SPLIT_COLON)[1]);
                            break;
                        case 3:
                            arrayCategory.put(original.split(SPLIT_COLON)[1]);
                            break;
                        case 4:
                        case 5:
                            arrayKeyword.put(original.split(SPLIT_COLON)[1]);
                            break;
                        default:
                            break;
                    }
                }
                // Empty groups are left out, so the feedback object can be empty when no reason
                // matched.
                if (arrayQuality.length() > 0) {
                    feedBack.put(KEY_SLICE_ITEM_QUALITY, arrayQuality);
                }
                if (arraySource.length() > 0) {
                    feedBack.put(KEY_SLICE_SOURCE, arraySource);
                }
                if (arrayCategory.length() > 0) {
                    feedBack.put(KEY_SLICE_CATEGORIES, arrayCategory);
                }
                if (arrayKeyword.length() > 0) {
                    feedBack.put(KEY_SLICE_KEYWORDS, arrayKeyword);
                }
                // feed_back is replaced on the first item only; the other rc_items entries are
                // unchanged.
                item.put(KEY_FEED_BACK, feedBack);
                rcItems.put(0, item);
            }
            targetJson.put(KEY_RC_ITEMS, rcItems);
            o2oTargetList.add(mO2OTarget.split(SPLITTER_O2O)[0].concat(SPLITTER_O2O).concat(targetJson.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o2oTargetList;
    }

    private void parseVid(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return;
        }
        try {
            JSONObject extObj = new JSONObject(ext);
            // optString yields an empty string when vID is missing, so vid can end up empty rather
            // than null.
            mPostBody.vid = extObj.optString(KEY_VID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty label string leaves both downloadedLabels and item_quality null.
     */
    private void parseFeedback(String feedbackLabels) {
        if (TextUtils.isEmpty(feedbackLabels)) {
            return;
        }
        downloadedLabels = convertStringToFeedbackLabels(feedbackLabels);
        // A second split gives item_quality its own list, separate from downloadedLabels.
        mPostBody.item_quality = convertStringToFeedbackLabels(feedbackLabels);
    }

    private static List<String> convertStringToFeedbackLabels(String feedbackLabels) {
        if (TextUtils.isEmpty(feedbackLabels)) {
            return null;
        }
        // Arrays.asList gives a fixed-size list; split drops trailing empty parts, so "a;b;" gives
        // two labels, while "a;;b" keeps an empty middle label.
        return Arrays.asList(feedbackLabels.split(SPLIT_SEMICOLON));
    }

    /**
     * The request payload: the chosen reasons, every offered label and the video id.
     */
    public static final class PostBody {
        public List<String> reasons;
        public List<String> item_quality;
        public String vid;
    }
}
