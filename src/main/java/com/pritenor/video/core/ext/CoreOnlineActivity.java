/*
 * Activity base whose isLocal answer comes first from the launch intent's local parameter and
 * otherwise from the shared AppConfig online switch.
 */
package com.pritenor.video.core.ext;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.page.PageUtils;

public abstract class CoreOnlineActivity extends CoreActivity implements PageUtils.IPageSource {


    @Override
    public boolean isLocal() {
        //优先结合传入的跳转方式判断，其次结合配置判断
        int paramType = PageUtils.getInstance().getLocalParam(getIntent());
        if (paramType == 1) {
            return false;//强制在线
        }
        if (paramType == 2) {
            return true;//强制本地
        }
        // Any other parameter value, for example 0, falls back to the config: online enabled gives
        // false, and disabled gives true.
        return !isOnlineVideoEnabled();
    }

    private boolean isOnlineVideoEnabled() {
        AppConfig config = SingletonManager.get(AppConfig.class);
        return config.isOnlineEnabled();
    }
}
