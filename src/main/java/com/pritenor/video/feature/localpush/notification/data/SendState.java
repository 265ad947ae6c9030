/*
 * Marker annotation with source retention and no members, so it does not reach compiled classes.
 */
package com.pritenor.video.feature.localpush.notification.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SendState {
}
