/*
 * Keeps channel entities in memory, keyed by ref, in one static map shared by every instance, so
 * an entity put through one LocalDataSource can be read through any other.
 */
package com.pritenor.video.feature.channel.data.local;

import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.feature.channel.data.BaseDataSource;

import java.util.HashMap;
import java.util.Map;

public class LocalDataSource implements BaseDataSource<ChannelEntity> {
    //全局静态数据
    private static Map<String,ChannelEntity> mDatas = new HashMap<>();

    public ChannelEntity requestEntity(String ref,String feedId) {
        // Returns null for a ref that was never stored.
        return mDatas!=null?mDatas.get(ref):null;
    }

    public void putEntity(String ref,ChannelEntity channelEntity){
        mDatas.put(ref,channelEntity);
    }
}
