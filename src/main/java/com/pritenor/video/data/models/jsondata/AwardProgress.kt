/*
 * Holds a CommonTimes value and an AwardProgressInfo payload, both default-constructed.
 */
package com.pritenor.video.data.models.jsondata

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class AwardProgress {
    var times = CommonTimes()
    var data = AwardProgressInfo()
}
