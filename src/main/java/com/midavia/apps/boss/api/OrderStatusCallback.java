/*
 * Receives a list of orders on success or an integer error code.
 */
package com.midavia.apps.boss.api;

import java.util.List;

public interface OrderStatusCallback {

    void onSuccess(List<Order> orders);

    void onError(int errorCode);
}
