/*
 * Builds tracking beans for local-notification arrival, click and close events from a
 * LocalNotificationTrackParam. Arrival and click follow the same steps: resolve the card and
 * button types from the entity's style strings, fill the shared fields, then add addCardType.
 * Click also records the clicked card type. Close sets only event key, name, type and push_id.
 * Every builder returns null when the param or its entity is null.
 */
package com.pritenor.video.feature.localpush.notification.data;

import com.pritenor.video.entity.BtnConfigEntity;
import com.pritenor.video.entity.LocalNotificationEntity;

import java.util.List;

public class LocalNotifiactionTrackFactory {

    //region:本地通知打点数据构建
    //fetch
    public static LocalNotificationTrackBean buildTrackerFetch(LocalNotificationTrackParam param){
        if(param == null){
            return null;
        }
        LocalNotificationEntity entity = param.entity;
        if(entity == null){
            return null;
        }
        CardType cardType = CardType.getCardType(entity.getCardStyle());
        BtnType btnType = BtnType.getBtnType(entity.getBtnStyle());
        LocalNotificationTrackBean trackBean =  new LocalNotificationTrackBean();
        trackBean.event_key = "localpush_arrived";
        trackBean.name = "本地通知送达量";
        setCommonParam(param, cardType, trackBean);
        /*
        addcard:
        big：按按钮个数取 1 / 2,3 / 4,5,6
        normal：有按钮时取 7
        其余为空
         */
        appendAddCardType(entity, cardType, btnType, trackBean);
        return trackBean;
    }

    /**
     * Apart from event key and name, the only difference from the arrival bean is clickCardType,
     * which is stored as passed, null included.
     */
    public static LocalNotificationTrackBean buildTrackerClick(LocalNotificationTrackParam param,String clickCardType){
        if(param == null){
            return null;
        }
        LocalNotificationEntity entity = param.entity;
        if(entity == null){
            return null;
        }
        CardType cardType = CardType.getCardType(entity.getCardStyle());
        BtnType btnType = BtnType.getBtnType(entity.getBtnStyle());
        LocalNotificationTrackBean trackBean = new LocalNotificationTrackBean();
        trackBean.event_key = "localpush_click";
        trackBean.name = "本地通知点击量";
        setCommonParam(param, cardType, trackBean);
        appendAddCardType(entity, cardType, btnType, trackBean);
        trackBean.clickCardType = clickCardType;//跳转
        return trackBean;
    }

    /**
     * The close bean leaves card_type, from, both target ids and addCardType null, and its name is
     * fixed to the large-card text.
     */
    public static LocalNotificationTrackBean buildTrackerClose(LocalNotificationTrackParam param){
        //不需要addcardType
        if(param == null){
            return null;
        }
        LocalNotificationEntity entity = param.entity;
        if(entity == null){
            return null;
        }
        LocalNotificationTrackBean trackBean = new LocalNotificationTrackBean();
        trackBean.event_key = "largelocalpush_close";
        trackBean.name = "大卡通知关闭";
        trackBean.type = param.isActive ? "1" : "2";
        trackBean.push_id = entity.getPushId();
        return trackBean;
    }

    /**
     * Callers must have already rejected a null entity. For example, a BIG card on the lock screen
     * gets card_type "4", and in the notification drawer it gets "1".
     */
    private static void setCommonParam(LocalNotificationTrackParam param, CardType cardType, LocalNotificationTrackBean trackBean) {
        LocalNotificationEntity entity = param.entity;
        boolean isLockScreen = param.isLockScreen;
        boolean isActive = param.isActive;
        trackBean.card_type = "" + cardType.getTrackerName(isLockScreen);
        trackBean.type = isActive ? "1" : "2";
        trackBean.from = isLockScreen ? "lockscreen" : "notification";
        trackBean.targetId1 = entity.getVideoId();
        trackBean.targetId2 = entity.getTarget();
        trackBean.push_id = entity.getPushId();
    }

    /**
     * For BIG, the value depends only on the button style, and ZERO_BTN leaves it null. For
     * NORMAL, it depends on whether the entity's btnConfig list is non-empty, not on btnType, so a
     * NORMAL card with any button config gets "7". SMALL always gets null.
     */
    private static void appendAddCardType(LocalNotificationEntity entity, CardType cardType, BtnType btnType, LocalNotificationTrackBean trackBean) {
        String addCardType = null;
        if(cardType == CardType.BIG){
            switch (btnType){
                case ONE_BTN:
                    addCardType = "1";
                    break;
                case TWO_BTN:
                    addCardType = "2,3";
                    break;
                case THR_BTN:
                    addCardType = "4,5,6";
                    break;
                default:
                    break;
            }
        }else if(cardType == CardType.NORMAL){
            List<BtnConfigEntity> btnConfig = entity.getBtnConfig();
            if(btnConfig != null && btnConfig.size()>0){
                addCardType = "7";
            }
        }
        // Assigned even when null, so the field is always written.
        trackBean.addCardType = addCardType;
    }
    //endregion:

}
