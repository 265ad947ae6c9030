/*
 * Gson-mapped carousel style holding a float from "radio" and an int flag from "carousel_pointer",
 * which defaults to open when the key is absent.
 */
package com.pritenor.video.core.ui.style;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseStyleEntity;

public class CarouselStyle extends BaseStyleEntity {

    /**
     * Plain static ints, not final; isOpenCarouselPointer compares against the open value only.
     */
    private static int CAROUSEL_POINTER_OPEN = 1;
    private static int CAROUSEL_POINTER_CLOSE = 0;

    /**
     * 宽高比,float
     */
    @SerializedName("radio")
    private float radio = UNKNOW_FLOAT;


    /**
     *
     * 启用/隐藏轮播指示器
     * 1为显示
     * 0为隐藏
     * 默认为显示
     */
    @SerializedName("carousel_pointer")
    private int carouselPointer = CAROUSEL_POINTER_OPEN;




    public float getRadio() {
        return radio;
    }

    public void setRadio(float radio) {
        this.radio = radio;
    }

    public int getCarouselPointer() {
        return carouselPointer;
    }

    public void setCarouselPointer(int carouselPointer) {
        this.carouselPointer = carouselPointer;
    }

    /**
     * True only when the flag equals 1; 0, or any other value such as 2, counts as closed.
     */
    public boolean isOpenCarouselPointer(){
        return carouselPointer == CAROUSEL_POINTER_OPEN;
    }
}
