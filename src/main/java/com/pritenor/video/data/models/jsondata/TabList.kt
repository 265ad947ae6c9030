/*
 * Holds nullable TabData and CommonTimes that outside code can read but not assign.
 */
package com.pritenor.video.data.models.jsondata

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class TabList {
    var data: TabData? = null
        private set
    var times: CommonTimes? = null
        private set
}
