package com.pritenor.video.entity;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;

/**
 * The answer of a poster page link (VideoApi.getPosterFromUrl): the page's rows of cards and the
 * link of its next page; PPosterList fills it.
 */
public class PosterEntity extends PageEntity<FeedRowEntity> {
}
