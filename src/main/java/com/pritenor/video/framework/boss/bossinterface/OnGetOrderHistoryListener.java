/*
 * Order history result: the parsed record entity on success, or a bare failure notice.
 */
package com.pritenor.video.framework.boss.bossinterface;

import com.pritenor.video.framework.boss.entity.VipRecordEntity;

public interface OnGetOrderHistoryListener {

    public void onGetOrderSuccess(VipRecordEntity entity);

    public void onGetOrderFail();

}
