/*
 * Callback that receives a single PcodeEntity result and has no separate error method.
 */
package com.pritenor.video.core.feature.bss.minterface;

import com.pritenor.video.core.feature.bss.PcodeEntity;

public interface IQueryPcodeCallback {
    void onQueryPcodeCallback(PcodeEntity data);

}
