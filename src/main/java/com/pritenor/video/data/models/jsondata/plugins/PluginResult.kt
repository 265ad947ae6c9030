/*
 * Mutable pair of CpPluginData and CommonTimes with a readable toString.
 */
package com.pritenor.video.data.models.jsondata.plugins

import com.pritenor.video.data.models.jsondata.common.CommonTimes

/**
 * 插件类
 *
 */
class PluginResult {
    var data = CpPluginData()
    var times = CommonTimes()
    /**
     * The output depends on the nested classes' own toString.
     */
    override fun toString(): String {
        return "PluginResult(data=$data, times=$times)"
    }


}
