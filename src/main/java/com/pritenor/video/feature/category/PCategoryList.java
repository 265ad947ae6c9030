/*
 * Converts a raw category response string into a CategoryEntity. It reads result, msg and an
 * optional eid, and turns each object under data into a TinyCardEntity through parserData. It
 * returns null when result is absent or an exception escapes; otherwise it returns an entity whose
 * list is non-null, possibly empty.
 */
package com.pritenor.video.feature.category;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.entity.CategoryEntity;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.JsonUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PCategoryList extends BaseCustomConverter<CategoryEntity> {

    /**
     * Called once per object in the data array. It appends one card to the list it is given and
     * returns that same list.
     */
    private JsonUtils.IParseJsonObjectEachListener<List<TinyCardEntity>> parserData = new JsonUtils.IParseJsonObjectEachListener<List<TinyCardEntity>>() {
        @Override
        public List<TinyCardEntity> onParseJson(JSONObject jsonObject, List<TinyCardEntity> list, int index) {
            TinyCardEntity entity = new TinyCardEntity();
            entity.setLayoutType(36);
            entity.setTitle(JsonUtils.getString(jsonObject, "title"));
            entity.setImageUrl(JsonUtils.getString(jsonObject, "image_url"));
            boolean isGif = false;
            if (!TxtUtils.isEmpty(entity.getImageUrl())){
                // The check is case-insensitive, so an image URL ending in ".GIF" also marks the
                // card as a gif. An empty URL leaves the flag unset.
                isGif = entity.getImageUrl().toLowerCase().endsWith(".gif");
            }
            if (isGif){
                entity.setGif(true);
            }
            entity.setTarget(JsonUtils.getString(jsonObject, "target"));

            list.add(entity);
            return list;
        }
    };

    @Override
    public CategoryEntity convert(String s) {
        try {
            JSONObject json = new JSONObject(s);
            if (!JsonUtils.isNotNull(json, "result")) {
                return null;
            }

            CategoryEntity entity = new CategoryEntity();
            entity.setResult(JsonUtils.getInt(json, "result"));
            entity.setMsg(JsonUtils.getString(json, "msg"));

            if (JsonUtils.isNotNull(json, "eid")) {
                // A present eid is stored globally in FrameworkPreference as a side effect of
                // parsing.
                FrameworkPreference.getInstance().setAbTestEid(JsonUtils.getString(json, "eid"));
            }

            // The list is set before data is read, so callers get a list even when data is
            // missing.
            entity.setList(new ArrayList<TinyCardEntity>());
            if (JsonUtils.isNotNull(json, "data")) {
                List<TinyCardEntity> resultList = new ArrayList<>();
                try {
                    resultList = JsonUtils.parseJsonObjectEach(json, "data", resultList, parserData);
                } catch (JSONException e) {
                    // A parse error in data is only logged. Conversion goes on with resultList as
                    // it stood before the call, and the entity is still returned.
                    LogUtils.catchException(this, e);
                }
                if (resultList != null) {
                    entity.getList().addAll(resultList);
                }
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
