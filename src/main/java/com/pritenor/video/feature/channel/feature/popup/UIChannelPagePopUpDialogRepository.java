/*
 * Thin repository for the pop-up that forwards a channel request to BaseRepository. It passes null
 * where the title-bar repository passes a page id, and false for both flags.
 */
package com.pritenor.video.feature.channel.feature.popup;

import com.pritenor.video.feature.channel.data.BaseRepository;
import com.pritenor.video.feature.channel.data.IRequestEntityListener;

public class UIChannelPagePopUpDialogRepository extends BaseRepository {

    public UIChannelPagePopUpDialogRepository() {
    }

    public void requestChannelPageDialog(String channelId, IRequestEntityListener callback) {
        requestEntity(channelId, null, false, callback, false);
    }

}
