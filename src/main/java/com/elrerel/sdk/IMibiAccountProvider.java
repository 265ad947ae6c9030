package com.elrerel.sdk;

/**
 * Supplies the signed-in account to an IMibi flow. Callers pass null to let the payment service
 * use the system account.
 */
public interface IMibiAccountProvider {
}
