/*
 * Delivers one PcodesBean from a VipMetaEntity reply on success, or an int error code.
 */
package com.pritenor.video.framework.boss.bossinterface;

import com.pritenor.video.framework.boss.entity.VipMetaEntity;

public interface PcodeResponseInterface {

    public void onSuccess(VipMetaEntity.DataBean.PcodesBean bean);

    public void onError(int code);
}
