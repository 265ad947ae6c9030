/*
 * Holds a NewsCountData payload beside CommonTimes; both are read-only and default-initialized.
 */
package com.pritenor.video.data.models.jsondata.news

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class NewsCount {
    val data = NewsCountData()
    val times = CommonTimes()
}
