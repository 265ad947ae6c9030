/*
 * Extracts the _lp parameter of a link as a query fragment that can be appended to another URL.
 */
package com.pritenor.video.common;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CStrings {
    public static String appendParamsLP(String link) {
        LinkEntity linkEntity = CEntitys.getLinkEntity(link);

        // Returns "&_lp=" plus the URL-encoded value, e.g. a value "a b" gives "&_lp=a+b". An
        // absent or empty value yields "", so callers can concatenate the result unconditionally.
        if (!TxtUtils.isEmpty(linkEntity.getParams(CCodes.PARAMS_LP))) {
            try {
                return "&" + CCodes.PARAMS_LP + "=" + URLEncoder.encode(linkEntity.getParams(CCodes.PARAMS_LP), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
