/*
 * Wraps a shown item with the link additions that decide which loggers see it, and reports its
 * type as VIEW. The item also supplies a target link and a per-host log time that can be read and
 * updated. It also decides whether enough of the item is visible to count as shown.
 */
package com.pritenor.video.core.base.event;

import android.text.TextUtils;

import com.pritenor.video.common.entity.CoreEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

public final class WidgetViewEvent implements WidgetEvent {
    private static final String TAG = "WidgetViewEvent";

    private BaseEntity mItemData;
    private List<LinkEntity> mEventParameters;

    private LinkEntity mTarget;

    /**
     * Non-empty parameters are copied. When they are empty or null, additions come from the item's
     * own target addition for CoreEntity or TinyCardEntity, and any other item keeps an empty
     * list.
     */
    public WidgetViewEvent(BaseEntity data, List<LinkEntity> eventParameters) {
        mItemData = data;
        mEventParameters = new ArrayList<>();

        if (EntityUtils.isNotEmpty(eventParameters)) {
            mEventParameters.addAll(eventParameters);
        } else {
            if (mItemData instanceof CoreEntity) {
                // Here the field becomes the list that convert returns rather than the fresh one,
                // so later appends go to that list.
                mEventParameters = LinkEntity.convert(((CoreEntity) mItemData).getTargetAddition());
            } else if (mItemData instanceof TinyCardEntity) {
                mEventParameters = LinkEntity.convert(((TinyCardEntity) mItemData).getTargetAddition());
            }
        }
    }

    @Override
    public Type getType() {
        return WidgetEvent.Type.VIEW;
    }

    /**
     * Adds to the same list that getAdditions returns.
     */
    public void appendCustomerParamter(CustomEventEntity parameter) {
        mEventParameters.add(parameter);
    }

    public List<LinkEntity> getAdditions() {
        return mEventParameters;
    }

    /**
     * Rebuilt on each call from the item's target string. If that string is empty, the value from
     * an earlier call is returned, which is null for other item types or when none was ever set.
     */
    public LinkEntity getTarget() {
        if (mItemData != null && (mItemData instanceof CoreEntity)) {
            CoreEntity coreEntity = (CoreEntity) mItemData;
            if (!TextUtils.isEmpty(coreEntity.getTarget())) {
                mTarget = new LinkEntity(coreEntity.getTarget());
            }
        } else if (mItemData != null && (mItemData instanceof TinyCardEntity)) {
            TinyCardEntity tinyCardEntity = (TinyCardEntity) mItemData;
            if (!TextUtils.isEmpty(tinyCardEntity.getTarget())) {
                mTarget = new LinkEntity(tinyCardEntity.getTarget());
            }
        }
        return mTarget;
    }

    /**
     * Returns 0 for a null item or a type without log times. Otherwise it returns the time stored
     * on the item under host, so the value persists across events built for the same item object.
     */
    public long getLastLogTime(String host) {
        if (mItemData == null) {
            return 0;
        }

        if (mItemData instanceof CoreEntity) {
            return ((CoreEntity) mItemData).getLogTime(host);
        } else if (mItemData instanceof TinyCardEntity) {
            return ((TinyCardEntity) mItemData).getLogTime(host);
        } else if (mItemData instanceof MediaData.Episode) {
            return ((MediaData.Episode)mItemData).getLogTime(host);
        }
        return 0;
    }

    /**
     * Stamps the current time in milliseconds under host on the item; Episode uses setLogTimes,
     * while the other types use setLogTime.
     */
    public void updateLogTime(String host) {
        if (mItemData == null) {
            return;
        }

        if (mItemData instanceof CoreEntity) {
            ((CoreEntity) mItemData).setLogTime(host, System.currentTimeMillis());
        } else if (mItemData instanceof TinyCardEntity) {
            ((TinyCardEntity) mItemData).setLogTime(host, System.currentTimeMillis());
        } else if (mItemData instanceof MediaData.Episode) {
            ((MediaData.Episode)mItemData).setLogTimes(host, System.currentTimeMillis());
        }
    }

    /**
     * True only when the item's show percent is at least 70: 70 gives true, 69 gives false. A null
     * item is never showing.
     */
    public boolean isShowing() {
        if (mItemData != null) {
            LogUtils.trackerLog(TAG, "getShowPercent= " + mItemData.getShowPercent());
            return mItemData.getShowPercent() >= 70 ? true : false;
        }
        return false;
    }

    @Override
    public String toString() {
        return "VIEW{ itemData=" + mItemData + ", parameters=" + mEventParameters + "}";
    }

}
