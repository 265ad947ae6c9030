/*
 * Success or failure notice for a product fetch, with no payload.
 */
package com.pritenor.video.framework.boss.bossinterface;

public interface IGetProductInterface {

    void onGetProductSuccess();
    void onGetProductFailed();

}
