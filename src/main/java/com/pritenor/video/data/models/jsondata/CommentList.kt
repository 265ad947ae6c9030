/*
 * Builds an empty CommentPageData whose data_type is set to the given value.
 */
package com.pritenor.video.data.models.jsondata

fun createTypeCommentPageData(dataType: String): CommentPageData {
    return CommentPageData().apply {
        data_type = dataType
    }
}
