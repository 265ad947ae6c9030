/*
 * Holds a single novice flag, false unless the JSON sets it.
 */
package com.pritenor.video.data.models.jsondata

data class UserNoviceInfoData (
    val is_novice:Boolean = false
)
