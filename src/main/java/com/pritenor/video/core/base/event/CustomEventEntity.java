/*
 * Builds link entities for internal UI events as a URI with a fixed scheme and host. Query
 * parameters are added one at a time through the nested builder, which is the only way to create
 * one because the constructor is private.
 */
package com.pritenor.video.core.base.event;

import android.net.Uri;

import com.pritenor.video.common.CCodes;
import com.pritenor.video.common.model.LinkEntity;

/**
 * UI内部事件
 */
public class CustomEventEntity extends LinkEntity {

    public static final String AUTHORITY = "uievent";     //host

    private static final String SCHEMA = CCodes.SCHEME_FV;

    private CustomEventEntity(String entityStr) {
        super(entityStr);
    }

    public static class Buidler {
        private Uri.Builder mLinkBuilder;

        public Buidler() {
            mLinkBuilder = new Uri.Builder().scheme(SCHEMA).authority(AUTHORITY);
        }

        public Buidler addParamer(String key, String value) {
            // Repeated keys are appended as extra parameters, not replaced.
            mLinkBuilder.appendQueryParameter(key, value);
            return this;
        }

        public CustomEventEntity toEntity() {
            return new CustomEventEntity(mLinkBuilder.build().toString());
        }
    }
}
