/*
 * Pairs CommonTimes with SearchAuthorData; both start as empty instances, so neither is null.
 */
package com.pritenor.video.data.models.jsondata

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class SearchAuthor {
    var times: CommonTimes = CommonTimes()
    var data: SearchAuthorData = SearchAuthorData()
}
