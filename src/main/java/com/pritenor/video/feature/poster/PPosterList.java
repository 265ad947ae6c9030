package com.pritenor.video.feature.poster;

import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.feature.feed.PFeedListV1;
import com.pritenor.video.entity.PosterEntity;
import com.pritenor.video.factory.UIFactory;

/**
 * Turns a poster page answer into a PosterEntity: its card rows are read as a feed page is, by
 * PFeedListV1. Returns null when that parser finds no answer.
 */
public class PPosterList extends BaseCustomConverter<PosterEntity> {

    @Override
    public PosterEntity convert(String result) {
        ChannelEntity page = new PFeedListV1(new UIFactory()).convert(result);
        if (page == null) {
            return null;
        }
        PosterEntity entity = new PosterEntity();
        entity.setResult(page.getResult());
        entity.setMsg(page.getMsg());
        entity.setNext(page.getNext());
        entity.setList(page.getList());
        return entity;
    }
}
