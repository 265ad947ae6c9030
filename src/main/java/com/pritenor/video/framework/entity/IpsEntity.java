/*
 * Gson holder for the api_ips list; the list starts empty, so an absent key gives an empty list,
 * not null.
 */
package com.pritenor.video.framework.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IpsEntity implements Serializable{
   @SerializedName("api_ips")
   private List<NetEntity> mApiIps = new ArrayList<>();

   public List<NetEntity> getApiIps() {
      return mApiIps;
   }
}
