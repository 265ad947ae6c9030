/*
 * Adapts a SmallVideoEntity to the player's ad item type, answering each overridden query from the
 * wrapped entity and supplying defaults where its fields are empty.
 */
package com.pritenor.video.feature.smallvideo.data;

import android.text.TextUtils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmallVideoAdEntity extends PlayerAdItemEntity {

    private SmallVideoEntity mEntity;

    public SmallVideoAdEntity(SmallVideoEntity entity) {
        mEntity = entity;
    }

    @Override
    public boolean materialIsVideo() {
        return mEntity.isAdVideoType();
    }

    @Override
    public boolean materialIsImage() {
        return mEntity.isAdImageType();
    }

    @Override
    public List<LinkEntity> getTarget_addition() {
        // A null or empty target list gives an empty list; empty strings inside it are skipped.
        if (mEntity.getTargetAddition() == null || mEntity.getTargetAddition().size() <= 0)
            return Collections.emptyList();

        List<LinkEntity> linkEntity = new ArrayList<>();
        for (String url : mEntity.getTargetAddition()) {
            if (TextUtils.isEmpty(url))
                continue;
            linkEntity.add(new LinkEntity(url));
        }
        return linkEntity;
    }

    @Override
    public LinkEntity getTarget() {
        if (!TextUtils.isEmpty(mEntity.getTarget())) {
            return new LinkEntity(mEntity.getTarget());
        }
        return null;
    }

    /**
     * 广告素材播放时长
     * @return 广告播放时长
     */
    @Override
    public int getDuration() {
        // Uses the entity's duration when positive, otherwise a default by material: for example,
        // duration 0 on an image gives 5, on a video gives 15, and on neither gives 0; image is
        // checked first.
        if (mEntity.getDuration() > 0) {
            return (int) mEntity.getDuration();
        }
        if (materialIsImage())
            return 5;
        if (materialIsVideo())
            return 15;
        return 0;
    }
}
