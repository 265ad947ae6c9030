/*
 * Integer codes for the two author types, 0 short, 1 small.
 */
package com.pritenor.video.data.models.jsondata.common

/**
 * 视频作者
 */

const val AUTHOR_TYPE_SHORT = 0
const val AUTHOR_TYPE_SMALL = 1
