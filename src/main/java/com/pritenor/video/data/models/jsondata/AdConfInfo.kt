/*
 * Holds an AdConfData payload together with CommonTimes, both starting as fresh instances.
 */
package com.pritenor.video.data.models.jsondata

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class AdConfInfo {

    var data = AdConfData()

    var times = CommonTimes()
}
