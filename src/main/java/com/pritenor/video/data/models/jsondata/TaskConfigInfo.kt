/*
 * Pairs TaskConfig with CommonTimes, both non-null, and defines shared task constants in the
 * companion.
 */
package com.pritenor.video.data.models.jsondata

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class TaskConfigInfo {
    val data: TaskConfig = TaskConfig()
    val times: CommonTimes = CommonTimes()

    companion object {
        val TASK_STATUS_OFFLINE = 0
        // This is the only constant marked const, so it alone is inlined as a compile-time value.
        const val TASK_STATUS_NORMAL = 1
        val DEFAULT_WATCH_TIME_RATE = 60
        val MIN_COMMENT_WORD_COUNT = 7
    }
}
