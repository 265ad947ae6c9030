/*
 * A FeedData variant that can answer a channel's first page from the channel entity kept in
 * CEntitys, and that refreshes this cache on every finished feed response. onFeedListFinished
 * stores the response rows, the next cursor and the inline play type in the shared entity, then
 * sets its apply-cache flag. The next runFeedList consumes that flag once. If the cached rows are
 * under an hour old, it reports them to the activity directly instead of calling the base loader.
 */
package com.pritenor.video.core.feature.feed;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.feature.ajax.AjaxUtils;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.List;

public class FeedCacheData extends FeedData {
    public FeedCacheData(Context context, IActivityListener activityListener, Intent intent) {
        super(context, activityListener, intent);
    }

    @Override
    public void runFeedList(final ChannelEntity channel, boolean bCacheOnly) {
        // This is the shared entity kept in CEntitys under the same id, separate from the channel
        // object the caller passed.
        final ChannelEntity chanell = CEntitys.getChannelEntity(channel.getId());
        if (chanell.isApplyCache()) {
            // The flag is cleared before the age check, so one finished response allows at most
            // one cached answer, and the following call goes to the base loader.
            chanell.setApplyCache(false);
            final List<FeedRowEntity> list = chanell.getCacheList().getAllCache();
            if (EntityUtils.isNotEmpty(list)
                    && chanell.getCacheTime() > System.currentTimeMillis() - (60 * 60 * 1000)) {
                // The cached rows and next cursor are copied into the caller's channel, so the
                // activity receives it like a fresh response.
                channel.setList(list);
                channel.setNext(chanell.getNext());
                IActivityListener activityListener = getActivityListener();
                if (activityListener != null) {
                    activityListener.onUIRefresh("com.pritenor.video.KEY_FEED_LIST", 0, channel);
                }
                // add ajax cache
                AsyncTaskUtils.exeIOTask(new Runnable() {
                    @Override
                    public void run() {
                        for (FeedRowEntity row : list) {
                            if (EntityUtils.isNotNull(row)) {
                                for (TinyCardEntity ce : row.getList()) {
                                    AjaxUtils.getInstance().addAjaxEntity(ce);
                                }
                            }
                        }
                    }
                });
            } else {
                super.runFeedList(channel, bCacheOnly);
            }
        } else {
            super.runFeedList(channel, bCacheOnly);
        }
    }

    @Override
    public void runFeedList(final ChannelEntity channel) {
        // The one-argument form always asks for a load that is not cache-only.
        runFeedList(channel, false);
    }

    @Override
    public void onFeedListFinished(String strAction, ChannelEntity requestChannel,
                                   ChannelEntity responseChannel) {
        if (EntityUtils.isNotNull(requestChannel) && EntityUtils.isNotNull(responseChannel)) {
            ChannelEntity channel = CEntitys.getChannelEntity(requestChannel.getId());
            if ("com.pritenor.video.KEY_FEED_LIST".equals(strAction)) {
                // A full reload clears the old rows; a load-more appends to them.
                channel.getCacheList().removeAllCache();
            }
            // The cache time and the hotdot time change only when addCache reports that it stored
            // the rows.
            if (channel.getCacheList().addCache(responseChannel.getList())) {
                long l = System.currentTimeMillis();
                CPreference.getInstance().setHotdotLastTime(l);
                channel.setCacheTime(l);
            }
            channel.setApplyCache(true);
            channel.setPlayInlineType(responseChannel.getInlinePlayType());
            channel.setNext(responseChannel.getNext());
            CEntitys.setChannelEntity(requestChannel.getId(), channel);
        }
        // The base handling runs on every call, even when either entity is null.
        super.onFeedListFinished(strAction, requestChannel, responseChannel);
    }
}
