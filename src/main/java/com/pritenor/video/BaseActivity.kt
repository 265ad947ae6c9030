package com.pritenor.video

/**
 * Base Activity.
 */
open class BaseActivity : SupportActivity()
