/*
 * One api_ips entry: a domain with its ips and bakip address lists. There are no SerializedName
 * annotations, so JSON keys must match the field names exactly. The lists start empty, but the
 * setters accept null.
 */
package com.pritenor.video.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetEntity implements Serializable{
   private List<String> bakip = new ArrayList<>();
   private String domain;
   private List<String> ips = new ArrayList<>();

   public List<String> getBakip() {
      return bakip;
   }

   public String getDomain() {
      return domain;
   }

   public List<String> getIps() {
      return ips;
   }

   public void setBakip(List<String> bakip) {
      this.bakip = bakip;
   }

   public void setDomain(String domain) {
      this.domain = domain;
   }

   public void setIps(List<String> ips) {
      this.ips = ips;
   }
}
