package com.pritenor.video.feature.mine;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;

/**
 * The server's rows for the Mine page (card_list), parsed by PMineList.
 */
public class MineEntity extends PageEntity<FeedRowEntity> {
}
