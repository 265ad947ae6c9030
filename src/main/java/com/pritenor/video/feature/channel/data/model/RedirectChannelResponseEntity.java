/*
 * Response body of the channel land-page request. page holds the name the presenter compares with
 * "feed" or "detail", and eid is an identifier saved only when non-empty.
 */
package com.pritenor.video.feature.channel.data.model;

import com.pritenor.video.common.net.ResponseEntity;

public class RedirectChannelResponseEntity extends ResponseEntity {
    private String eid;
    private String page;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
