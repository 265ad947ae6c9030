/*
 * Contract for classes set up once with an Android Context through init; AppConfig implements it.
 */
package com.pritenor.video.common.internal;

import android.content.Context;

public interface SingletonClass {

    void init(Context context);
}
