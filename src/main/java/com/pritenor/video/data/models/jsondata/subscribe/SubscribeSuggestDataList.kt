/*
 * Groups a CommonAuthor with a list of CommonPageVideo items.
 */
package com.pritenor.video.data.models.jsondata.subscribe

import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.models.jsondata.common.CommonPageVideo

import java.util.ArrayList

class SubscribeSuggestDataList {
    var author = CommonAuthor()
    /**
     * Starts as an empty list, not null.
     */
    var videos = ArrayList<CommonPageVideo>()

}
