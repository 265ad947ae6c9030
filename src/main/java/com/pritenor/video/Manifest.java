/*
 * Custom permission name strings, grouped in a permission class that mirrors Android's
 * Manifest.permission layout.
 */
package com.pritenor.video;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.pritenor.video.permission.MIPUSH_RECEIVE";
    public static final String READ_SRT_PERMISSION = "com.pritenor.video.permission.READ_SRT_PERMISSION";
    public static final String READ_WRITE_DATA_PERMISSION = "com.pritenor.video.tq.READ_WRITE_DATA_PERMISSION";
  }
}
