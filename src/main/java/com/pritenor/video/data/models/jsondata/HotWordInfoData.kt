/*
 * Holds a mutable, initially empty list of HotWord entries, under the field name hotword.
 */
package com.pritenor.video.data.models.jsondata

class HotWordInfoData {

    var hotword = arrayListOf<HotWord>()

}
