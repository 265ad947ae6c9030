/*
 * Builds an empty CommentSubInfo whose data_type is set to the given value.
 */
package com.pritenor.video.data.models.jsondata

fun createTypeCommentInfo(dataType: String): CommentSubInfo {
    return CommentSubInfo().apply {
        data_type = dataType
    }
}
