/*
 * Integer codes for the two video types, 0 short, 1 small.
 */
package com.pritenor.video.data.models.jsondata

const val VIDEO_TYPE_SHORT: Int = 0
const val VIDEO_TYPE_SMALL: Int = 1
