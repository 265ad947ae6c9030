/*
 * Callback told when an item of type T is shown or hidden.
 */
package com.pritenor.video.common.impl;

public interface OnShowHideListener<T> {

    void onShow(T item);

    void onHide(T item);
}
