package com.pritenor.video

import android.support.v4.app.SupportActivity

/**
 * Base Activity.
 */
open class BaseActivity : SupportActivity()
