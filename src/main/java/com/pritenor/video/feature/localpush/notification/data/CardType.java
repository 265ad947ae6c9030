/*
 * Maps the card-style string of a local notification to a card layout, and gives the number that
 * tracking events report for that layout. A null or unknown style becomes SMALL.
 */
package com.pritenor.video.feature.localpush.notification.data;

/**
 * @des 本地通知的卡片类型
 */
public enum CardType {
    BIG("single_image_big_with_btn",1),
    NORMAL("text_with_icon_btn",3),
    SMALL("right_small_image_text",2);
    //默认本地通知的small
    private String netName;
    private int trackerId;
    CardType(String name,int trackerId){
        this.netName = name;
        this.trackerId = trackerId;
    }
    public String getNetName(){
        return netName;
    }

    public static CardType getCardType(String netName){
        if(netName == null)
            return SMALL;
        if(netName.equals(BIG.getNetName()))
            return BIG;
        else if(netName.equals(NORMAL.getNetName()))
            return NORMAL;
        else return SMALL;
    }

    /**
     * Gives 4 for any card shown on the lock screen. Otherwise it gives the card's own id: BIG 1,
     * SMALL 2, NORMAL 3.
     */
    public int getTrackerName(boolean isLockScreen) {
        if(isLockScreen){
            return 4;
        }
        return trackerId;
    }
}
