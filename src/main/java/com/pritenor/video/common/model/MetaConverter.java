/*
 * Parses a response into MediaData with Gson, then reads meta.unit_ext_data again through org.json
 * and stores it as raw text in extraData. On a JSONException the stack trace is printed and the
 * result is null for unparsable input, or the MediaData without extraData when meta or
 * unit_ext_data is missing.
 */
package com.pritenor.video.common.model;

import com.google.gson.Gson;
import com.pritenor.video.common.net.BaseCustomConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaConverter extends BaseCustomConverter<MediaData> {
    @Override
    public MediaData convert(String str) {
        MediaData meta = null;
        try {
            JSONObject object = new JSONObject(str);
            Gson gson = new Gson();
            meta = gson.fromJson(str, MediaData.class);
            // unit_ext_data is kept as raw JSON text
            JSONObject jsonMeta = object.getJSONObject("meta");
            // getString gives a nested object as its JSON text.
            meta.getMedia().setExtraData(jsonMeta.getString("unit_ext_data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meta;
    }
}
