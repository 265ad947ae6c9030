package com.pritenor.video.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.util.List;

/**
 * The answer of the local-push query: the notification cards to show.
 */
public class LocalNotificationRespEntity extends ResponseEntity {
    @SerializedName("card_list")
    private List<LocalNotificationEntity> cardList;

    public List<LocalNotificationEntity> getCardList() {
        return cardList;
    }
}
