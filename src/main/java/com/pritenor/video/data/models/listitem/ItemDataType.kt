/*
 * String tags naming the kinds of list rows for comments, comment info and empty placeholders, one
 * distinct value per kind.
 */
package com.pritenor.video.data.models.listitem

val COMMENT_DEFAULT_TYPE = "comment_default_type"
val COMMENT_TITLE_TYPE = "comment_title_type"
val COMMENT_EMPTY_TYPE = "comment_empty_type"
val COMMENT_AD_TYPE = "comment_ad_type"

val DEFAULT_EMPTY_TYPE = "default_empty_type"

val COMMENT_INFO_FLOOR_TYPE = "comment_info_floor_type"
val COMMENT_INFO_DEFAULT_TYPE = "comment_info_default_type"
