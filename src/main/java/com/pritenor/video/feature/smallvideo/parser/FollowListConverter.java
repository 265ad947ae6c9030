/*
 * Turns a follow-list response into feed rows, one row per entry in its "tab_list" array. Each row
 * holds a single author card with avatar, name, description, target, user id and follow state. A
 * missing or empty array, or malformed JSON, yields an empty list instead of an error.
 */
package com.pritenor.video.feature.smallvideo.parser;

import android.text.TextUtils;

import com.pritenor.video.R;
import com.pritenor.video.VApplication;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class FollowListConverter implements Converter<ResponseBody, List<FeedRowEntity>> {

    public FollowListConverter() {
    }

    @Override
    public List<FeedRowEntity> convert(ResponseBody value) throws IOException {
        // string() reads the whole body in one go, and the body can be read only once.
        String jsonContent = value.string();

        try {
            JSONObject jsonObject = new JSONObject(jsonContent);

            // getJSONArray throws JSONException when the key is absent or not an array; that is
            // caught below and gives an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("tab_list");

            if (jsonArray != null && jsonArray.length() != 0) {

                List<FeedRowEntity> rowEntities = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject attentionAuthor = jsonArray.optJSONObject(i);

                    String authot_avatar = attentionAuthor.optString("avatar");
                    String authot_descirption = attentionAuthor.optString("description");
                    attentionAuthor.optInt("follow_count");
                    boolean isAttention = attentionAuthor.optBoolean("follow");
                    String authot_target = attentionAuthor.optString("target");
                    String authot_name = attentionAuthor.optString("name");
                    String user_id = attentionAuthor.optString("user_id");

                    FeedRowEntity author = new FeedRowEntity();
                    TinyCardEntity tinyCard = new TinyCardEntity();
                    tinyCard.setImageUrl(authot_avatar);
                    tinyCard.setTitle(authot_name);
                    // A blank description is replaced by the app's high_quality_author string
                    // resource, so the card never shows an empty subtitle.
                    if (TextUtils.isEmpty(authot_descirption)) {
                        authot_descirption = VApplication.getAppContext().getResources().getString(R.string.high_quality_author);
                    }
                    tinyCard.setSubTitle(authot_descirption);
                    tinyCard.setTarget(authot_target);
                    tinyCard.setAuthorId(user_id);
                    tinyCard.setFollow(isAttention);
                    // Each row gets a list of exactly one card.
                    List<TinyCardEntity> tinyCardEntityList = new ArrayList<>();
                    tinyCardEntityList.add(tinyCard);
                    author.addAll(tinyCardEntityList);
                    author.setLayoutType(137);
                    rowEntities.add(author);

                }

                return rowEntities;
            } else {
                return Collections.emptyList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Collections.emptyList is immutable, so callers must not add to the list returned in
            // the empty cases.
            return Collections.emptyList();
        }
    }

}
