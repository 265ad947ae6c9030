/*
 * Builds the intent that opens a downloaded video in the offline player, together with the other
 * episodes sharing its eid. Both methods load the episodes for the eid and go on only when vid is
 * among them. They then sort the list, find the clicked episode's index and pass that index as the
 * start position. The two methods differ in where the credentials come from, and the first also
 * has a detail-page fallback. They return the intent without starting it.
 */
package com.pritenor.video.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritenor.video.core.feature.bss.BssManager;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.feature.detail.NewShortVideoDetailActivity;
import com.pritenor.video.feature.mcc.activity.MCCOfflineVideoPlayerActivity;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.videoplayer.Player;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;

import java.util.Collections;
import java.util.List;

public class DownloadPlayOfflineUtils {

    /**
     * The openId and accessToken come from NewBossManager for vendorName. If vid is not among the
     * episodes, from equal to "mini" yields a NewShortVideoDetailActivity intent; any other from
     * yields null.
     */
    public static Intent getDownloadOfflineIntent(Context context, String eid, String vid, String vendorName, String from){
        List<OnlineEpisode> onlineEpisodes;
        int curPosition;
        onlineEpisodes = OfflineDBManager.getInstance(context).getOnlineEpisodeByEid(eid);
        Intent intent;
        if (EntityUtils.isNotEmpty(onlineEpisodes)) {
            // This loop only tests whether vid is present. It returns on the first match, so the
            // sort and index search run at most once.
            for(OnlineEpisode record: onlineEpisodes){
                if(TxtUtils.equals(record.getId(), vid)){
                    //从小到大排序列表
                    Collections.sort(onlineEpisodes);
                    //列表中查找当前点击项的位置
                    curPosition = 0;
                    // The loop does not break, so with duplicate ids the last index wins. For
                    // example, sorted ids [a, b, c] and vid b give curPosition 1.
                    for (int i = 0; i < onlineEpisodes.size(); i++) {
                        if (TextUtils.equals(onlineEpisodes.get(i).getId(), vid)) {
                            curPosition = i;
                        }
                    }
                    String openId = NewBossManager.getInstance().getOpenId(vendorName);
                    String accessToken = NewBossManager.getInstance().getAccessToken(vendorName);

                    intent = Player.getPlayOfflineVideoIntent(context, curPosition, onlineEpisodes, openId, accessToken, from);
                    return intent;
                }
            }
        }

        if(TxtUtils.equals("mini", from)) {
            Intent	detailIntent = new Intent(context, NewShortVideoDetailActivity.class);
            // For a vid of 42, the detail page receives "entity/42" as video_id.
            String url = "entity/" + vid;
            detailIntent.putExtra("video_id", url);
            detailIntent.putExtra("_lp", "{\"path\":\"离线\"}");
            return detailIntent;
        }
        return null;
    }


    /**
     * Same lookup and position search as getDownloadOfflineIntent, but the credentials come from
     * BssManager with the context. The intent is redirected to MCCOfflineVideoPlayerActivity.
     * There is no "mini" fallback: a vid that is not found returns null.
     */
    public static Intent getDownloadOfflineIntentForMcc(Context context, String eid, String vid, String vendorName, String from){
        List<OnlineEpisode> onlineEpisodes;
        int curPosition;
        onlineEpisodes = OfflineDBManager.getInstance(context).getOnlineEpisodeByEid(eid);
        if (EntityUtils.isNotEmpty(onlineEpisodes)) {
            for(OnlineEpisode record: onlineEpisodes){
                if(TxtUtils.equals(record.getId(), vid)){
                    //从小到大排序列表
                    Collections.sort(onlineEpisodes);
                    //列表中查找当前点击项的位置
                    curPosition = 0;
                    for (int i = 0; i < onlineEpisodes.size(); i++) {
                        if (TextUtils.equals(onlineEpisodes.get(i).getId(), vid)) {
                            curPosition = i;
                        }
                    }
                    String openId = BssManager.getInstance().getOpenId(context, vendorName);
                    String accessToken = BssManager.getInstance().getAccessToken(context, vendorName);

                    Intent intent = Player.getPlayOfflineVideoIntent(context, curPosition, onlineEpisodes, openId, accessToken, from);
                    // Setting the component explicitly overrides whatever activity the player
                    // intent pointed at, so the Mcc player handles it.
                    ComponentName componentName = new ComponentName(context, MCCOfflineVideoPlayerActivity.class);
                    intent.setComponent(componentName);
                    return intent;
                }
            }
        }

        return null;
    }

}
