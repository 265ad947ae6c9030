/*
 * Receives a list of user assets or an integer error code.
 */
package com.midavia.apps.boss.api;

import java.util.List;

public interface UserAssetsResponse {

    void onSuccess(List<UserAsset> userAssets);

    void onError(int errorCode);

}
