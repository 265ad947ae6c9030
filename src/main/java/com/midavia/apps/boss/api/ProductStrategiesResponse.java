/*
 * Receives a list of product-strategy pairs or an integer error code.
 */
package com.midavia.apps.boss.api;

import java.util.List;

public interface ProductStrategiesResponse {

    void onSuccess(List<ProductStrategies> productStrategiesList);

    void onError(int errorCode);

}
