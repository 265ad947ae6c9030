/*
 * Response body of the pcode query: a list of per-provider billing entries with pcode, provider,
 * client id, redirect URL and name.
 */
package com.pritenor.video.core.feature.bss;

import com.pritenor.video.common.net.ResponseEntity;

import java.util.ArrayList;

public class PcodeEntity extends ResponseEntity {

    public static class PcodeItem {
        public String pcode;
        public String cp;
        public long clientid;
        public String redirecturl;
        public String name;
    }

    public ArrayList<PcodeItem> data;
}
