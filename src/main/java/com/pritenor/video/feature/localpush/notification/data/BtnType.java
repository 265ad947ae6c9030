/*
 * Maps the button-style string of a local notification to one of four button counts. Null or any
 * unrecognised string falls back to ZERO_BTN.
 */
package com.pritenor.video.feature.localpush.notification.data;

public enum BtnType {
    ZERO_BTN("zero_btn"),//默认为零个按钮
    ONE_BTN("one_btn"),
    TWO_BTN("two_btn"),
    THR_BTN("three_btn");
    private String netName;
    BtnType(String name){
        this.netName = name;
    }
    public String getNetName(){
        return netName;
    }
    /**
     * Checks each constant's netName with case-sensitive equals. "zero_btn" itself reaches
     * ZERO_BTN through the final else.
     */
    public static BtnType getBtnType(String netName){
        if(netName == null)
            return ZERO_BTN;
        if(netName.equals(ONE_BTN.getNetName()))
            return ONE_BTN;
        else if(netName.equals(TWO_BTN.getNetName()))
            return TWO_BTN;
        else if(netName.equals(THR_BTN.getNetName()))
            return THR_BTN;
        else return ZERO_BTN;
    }
}
