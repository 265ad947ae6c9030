/*
 * Pairs CommonTimes with a TaskSign; both start as empty instances and cannot be reassigned.
 */
package com.pritenor.video.data.models.jsondata

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class TaskSignInfo {
    val times: CommonTimes = CommonTimes()
    val data: TaskSign = TaskSign()
}
