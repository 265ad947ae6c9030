/*
 * Pairs a like-list payload with CommonTimes; both properties are read-only default instances.
 */
package com.pritenor.video.data.models.jsondata.news

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class NewsLikeList {

    val data = NewsLikeListData()
    val times = CommonTimes()
}
