/*
 * Read-only pair of a comment-list payload and CommonTimes, each starting as a default instance.
 */
package com.pritenor.video.data.models.jsondata.news

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class NewsCommentList {
    val data = NewsCommentListData()
    val times = CommonTimes()
}
