/*
 * Decides whether a fragment activity shows local or online content. An intent parameter of 1
 * forces online, 2 forces local, and any other value falls back to the online switch in AppConfig.
 */
package com.pritenor.video.common.core;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.page.PageUtils;

public abstract class CoreOnlineFragmentActivity extends CoreFragmentActivity implements PageUtils.IPageSource {
    @Override
    public boolean isLocal() {
        int param = PageUtils.getInstance().getLocalParam(getIntent());
        if (param == 1) {
            return false;
        } else if (param == 2) {
            return true;
        } else {
            // E.g. param 0 with online enabled gives false; with it disabled gives true.
            return !isOnlineVideoEnabled();
        }
    }

    private boolean isOnlineVideoEnabled() {
        return SingletonManager.get(AppConfig.class).isOnlineEnabled();
    }
}
