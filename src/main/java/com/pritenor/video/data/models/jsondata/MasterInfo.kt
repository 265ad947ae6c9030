/*
 * Holds a nullable MasterData payload that stays null until something assigns it.
 */
package com.pritenor.video.data.models.jsondata

class MasterInfo {
    var data: MasterData? = null
}
