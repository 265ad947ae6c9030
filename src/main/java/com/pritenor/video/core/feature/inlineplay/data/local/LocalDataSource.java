/*
 * Keeps an in-memory map from show id to channel entity that every instance shares, because the
 * map is static. A lookup for an id never stored returns null, and a later put for the same id
 * replaces the earlier one.
 */
package com.pritenor.video.core.feature.inlineplay.data.local;

import com.pritenor.video.core.entity.ChannelEntity;

import java.util.HashMap;
import java.util.Map;

/*
 *  缓存recomm/feed返回的数据
 */
public class LocalDataSource {

    private static Map<String, ChannelEntity> mDatas = new HashMap<>();

    public ChannelEntity requestEntity(String showId) {
        if (mDatas != null) {
            return mDatas.get(showId);
        } else {
            return null;
        }
    }

    public void putEntity(String showId, ChannelEntity channelEntity) {
        mDatas.put(showId, channelEntity);
    }

}
