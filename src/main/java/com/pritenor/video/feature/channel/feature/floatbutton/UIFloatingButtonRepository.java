/*
 * Requests the floating button's channel entity for a ref through the shared base request, with a
 * null field, upReport false and a final false flag.
 */
package com.pritenor.video.feature.channel.feature.floatbutton;

import com.pritenor.video.feature.channel.data.BaseRepository;
import com.pritenor.video.feature.channel.data.IRequestEntityListener;

public class UIFloatingButtonRepository extends BaseRepository {

    public void requestFloatingButton(String ref, IRequestEntityListener iRequestEntityListener){
        requestEntity(ref, null,false, iRequestEntityListener, false);
    }
}
