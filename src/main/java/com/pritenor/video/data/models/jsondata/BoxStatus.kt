/*
 * Holds a CommonTimes value and a BoxStatusInfo payload, both default-constructed.
 */
package com.pritenor.video.data.models.jsondata

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class BoxStatus {
    var times = CommonTimes()
    var data = BoxStatusInfo()
}
