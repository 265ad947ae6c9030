/*
 * Download adapter holding a replaceable CommonVideo, which get returns unchanged.
 */
package com.pritenor.video.download.support

import com.pritenor.video.data.models.jsondata.common.CommonVideo

abstract class DownloadVideoAdapter(var video:CommonVideo): DownloadAdatper(){
    fun get():CommonVideo =video
}
