/*
 * An empty class that declares no fields or methods.
 */
package com.pritenor.video.feature.videoplay;

public class BaseRxObserver {
}
