/*
 * Base for page data classes that keeps the LinkEntity a page was opened with, built from the
 * Intent's "link" and "ref" extras during construction. It also updates a PageEntity's paging
 * state from a newly loaded page and builds request URLs from that link and from a channel title.
 */
package com.pritenor.video.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.framework.ext.BaseData;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;

public abstract class CBaseData extends BaseData {
    protected LinkEntity mLinkEntity;

    public CBaseData(Context context, IActivityListener listener, Intent intent) {
        super(context, listener);
        // Runs right after BaseData is set up, so mLinkEntity is ready before the subclass
        // constructor body; it stays null when the intent or its link is missing.
        initEntity(intent);
    }

    public void initEntity(Intent intent) {
        if (intent == null) {
            return;
        }
        initEntity(intent.getStringExtra("link"), intent.getStringExtra("ref"));
    }

    public void initEntity(String link, String appref) {
        if (TxtUtils.isEmpty(link)) {
            return;
        }
        mLinkEntity = CEntitys.getLinkEntity(link);
        // appref is passed on as given, including null.
        mLinkEntity.setCallingAppRef(appref);
    }

    public LinkEntity getLinkEntity() {
        return mLinkEntity;
    }

    public void setPageEntityDataState(PageEntity pageEntity, PageEntity newPageEntity) {
        if (EntityUtils.isNull(pageEntity)) {
            return;
        }
        if (pageEntity.getList() == null) {
            pageEntity.setList(new ArrayList());
        }
        // A null new page marks RETRY and stops, leaving next unchanged.
        if (!EntityUtils.isNotNull(newPageEntity)) {
            pageEntity.setDataState(PageEntity.DataState.DATA_RETRY);
            return;
        }
        if (EntityUtils.isNotEmpty(newPageEntity.getList())) {
            pageEntity.setDataState(PageEntity.DataState.DATA_NORMAL);
        } else {
            pageEntity.setDataState(PageEntity.DataState.DATA_RETRY);
        }
        // A missing next overrides the state set above: a page of 10 items with empty next ends as
        // DATA_END with next cleared.
        if (!TxtUtils.isEmpty(newPageEntity.getNext())) {
            pageEntity.setNext(newPageEntity.getNext());
        } else {
            pageEntity.setDataState(PageEntity.DataState.DATA_END);
            pageEntity.setNext(null);
        }
    }

    public String getCallingAppRef() {
        // Reads the current ref from PageUtils, not the one stored on mLinkEntity.
        return PageUtils.getInstance().getCurrentAppRef();
    }

    public String getAppendRefUrl(String url) {
        return PageInfoUtils.getRealUrlWithLink(url, mLinkEntity);
    }

    public String getChannelTitleUrl(String url, String title) {
        if (TxtUtils.isEmpty(url)) {
            return "";
        }
        if (TxtUtils.isEmpty(title)) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Example: url "list?id=1" and title "My news" give "list?id=1&chan_name=My%20news";
        // without a query the separator is "?".
        builder.append(url.indexOf("?") > 0 ? "&" : "?").
                append("chan_name").
                append("=").
                append(Uri.encode(title));
        return builder.toString();
    }
}
