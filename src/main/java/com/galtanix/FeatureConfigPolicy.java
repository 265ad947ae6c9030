package com.galtanix;

/**
 * Whether the charging cover runs. The app has no setting for it, so it is on whenever
 * MiFGService is started with the charger intents.
 */
public class FeatureConfigPolicy {

    public static boolean isChargingCoverEnable() {
        return true;
    }
}
