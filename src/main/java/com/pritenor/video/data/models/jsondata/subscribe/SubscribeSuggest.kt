/*
 * Mutable container of CommonTimes and a SubscribeSuggestData payload, both default-initialized.
 */
package com.pritenor.video.data.models.jsondata.subscribe

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class SubscribeSuggest {

    var times = CommonTimes()
    var data = SubscribeSuggestData()

}
