/*
 * Wraps BaseRepository's channel request for the title bar and turns the returned ChannelEntity
 * into its ChannelPageEntity for the listener.
 */
package com.pritenor.video.feature.channel.feature.titlebar;

import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.ChannelPageEntity;
import com.pritenor.video.feature.channel.data.BaseRepository;
import com.pritenor.video.feature.channel.data.IRequestEntityListener;

public class UIChannelBarRepository extends BaseRepository {
    public void requestUIChannelBarEntity(String channelId, String pageId, IRequestChannelTopBarListener callback) {
        requestEntity(channelId, pageId, false, new IRequestEntityListener() {
            @Override
            public void onSuccess(ChannelEntity entity) {
                // The search key lives on the channel entity, so it is copied onto the page entity
                // before that entity is handed on; the presenter later reads it as the default
                // search key.
                ChannelPageEntity mChannelPageEntity = entity.getChannelPageEntity();
                if (mChannelPageEntity != null) {
                    mChannelPageEntity.setSearchKey(entity.getSearchKey());
                }
                // A null page entity is reported through onFailed rather than as a success, and a
                // null callback is tolerated in every branch.
                if (callback != null && mChannelPageEntity != null) {
                    callback.onSuccess(mChannelPageEntity);
                } else if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        }, false);
    }

}
