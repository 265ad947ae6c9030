/*
 * Typed getters and setters over the string-keyed object store in CEntitys, one key per entity.
 * Tab list and short-video entities go through getObject/setObject with the flag true, while the
 * app-update and user entities use the in-memory variants. Each getter checks the stored type and
 * falls back to a new empty entity, except getUserEntity, which returns null. The search and user
 * entities have getters only in this class.
 */
package com.pritenor.video;

import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.entity.AppUpdateEntity;
import com.pritenor.video.entity.TabListEntity;
import com.pritenor.video.feature.usergrowth.UserEntity;

public class VEntitys extends CEntitys {

    public static TabListEntity getTabListEntity() {
        Object object = getObject("com.pritenor.video.KEY_TAB_LIST");
        // A missing value or one of another type yields a new empty TabListEntity, so callers
        // never receive null here.
        if (object != null && object instanceof TabListEntity) {
            return (TabListEntity) object;
        } else {
            return new TabListEntity();
        }
    }

    public static void setTabListEntity(TabListEntity entity) {
        setObject("com.pritenor.video.KEY_TAB_LIST", entity, true);
    }

    public static ChannelEntity getSearchEntity() {
        Object object = getObject("com.pritenor.video.KEY_SEARCH_RECOMMEND");
        if (object != null && object instanceof ChannelEntity) {
            return (ChannelEntity) object;
        } else {
            return new ChannelEntity();
        }
    }

    public static DetailEntity getShortVideoEntity() {
        Object object = getObject("com.pritenor.video.KEY_SHORT_VIDEO");
        if (object != null && object instanceof DetailEntity) {
            return (DetailEntity) object;
        } else {
            return new DetailEntity();
        }
    }

    public static void setShortVideoEntity(DetailEntity entity) {
        setObject("com.pritenor.video.KEY_SHORT_VIDEO", entity, true);
    }

    public static AppUpdateEntity getAppUpdateEntity() {
        // Read from the in-memory store only, unlike the tab list and short-video entities.
        Object object = getObjectInMemory("com.pritenor.video.KEY_APP_VERSION");
        if (object != null && object instanceof AppUpdateEntity) {
            return (AppUpdateEntity) object;
        } else {
            return new AppUpdateEntity();
        }
    }

    public static void setAppUpdateEntity(AppUpdateEntity entity) {
        setObjectInMemory("com.pritenor.video.KEY_APP_VERSION", entity);
    }

    /**
     * Returns null, not an empty entity, when nothing is bound or the stored value has another
     * type, so callers must check for null.
     */
    public static UserEntity getUserEntity() {
        Object object = getObjectInMemory("com.pritenor.video.KEY_USER_BIND");
        if (object != null && object instanceof UserEntity) {
            return (UserEntity) object;
        } else {
            return null;
        }
    }
}
