/*
 * Plays the downloaded episodes that match a link's video id through the offline player.
 * playOfflineVideo reads the id from the link and queries the offline task database by that id. It
 * turns the rows into ActionRecords, and a Presenter wraps them into list items.
 * transformToOnlineEpisode then maps each item into an OnlineEpisode, and the sorted list goes to
 * the player. When no item comes back, a toast is shown instead.
 */
package com.pritenor.video.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritenor.video.R;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.feature.mine.offline.Presenter;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.offline.OfflineDataModule;
import com.pritenor.video.offline.OfflineDataModule.ActionRecord;
import com.pritenor.videoplayer.Player;
import com.pritenor.videoplayer.engine.model.OnlineEpisode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrowserPlayOfflineUtils {


    /**
     * Playback always starts at position 0 of the sorted list. The openId and accessToken are
     * looked up once, from the vendor of the first item, and used for every episode.
     */
    public static void playOfflineVideo(Context context, LinkEntity linkEntity){

        String vid = linkEntity.getParams("id");
        linkEntity.getParams("ref");

        Cursor cursor = OfflineDBManager.getInstance(context).getTasksCursorByVId(vid);
        ArrayList<ActionRecord> downloadedVideoList = OfflineDataModule.formatActionRecordList(cursor);


        final Presenter presenter = new Presenter();
        List<MineEntityWrapper> items = new ArrayList<>();
        List<OnlineEpisode> mList = new ArrayList<>();
        // items is passed in empty and only read afterwards, so this call must fill it from
        // downloadedVideoList for anything to play.
        presenter.updateList(items, downloadedVideoList, false);
        if (items.size() > 0) {
            mList.clear();
            mList.addAll(transformToOnlineEpisode(items));
            //从小到大排序列表
            Collections.sort(mList);

            // Each item's data is cast to ActionRecord, so the wrappers must carry ActionRecords,
            // as transformToOnlineEpisode also assumes.
            ActionRecord ar = (ActionRecord) items.get(0).getData();
            String openId = NewBossManager.getInstance().getOpenId(ar.vendor_name);
            String accessToken = NewBossManager.getInstance().getAccessToken(ar.vendor_name);

            // Starting through the application context means no activity is needed. A null intent
            // is skipped without any message.
            Intent intent = Player.getPlayOfflineVideoIntent(context.getApplicationContext(), 0, mList, openId, accessToken);
            if (intent != null) {
                context.getApplicationContext().startActivity(intent);
            }

        }else{
            // With no matching items, the only feedback is the offline_video_delete string.
            ToastUtils.getInstance().showToast(context.getResources().getString(R.string.offline_video_delete));
        }
    }

    private static List<OnlineEpisode> transformToOnlineEpisode(List<MineEntityWrapper> downloadedDatas) {
        List<OnlineEpisode> result = new ArrayList<>();
        ActionRecord ar;
        if (downloadedDatas != null && downloadedDatas.size() >= 0) {
            for (MineEntityWrapper data : downloadedDatas) {
                // Each record becomes one episode marked offline, carrying its local path, vendor
                // download id and download URL for offline playback.
                ar = (ActionRecord) data.getData();
                OnlineEpisode episode = new OnlineEpisode();
                episode.setCi(ar.getEpisode());
                episode.setName(ar.sub_title);
                episode.setId(ar.vid);
                episode.setGroupMediaId(ar.eid);
                episode.setOfflineFlag(true);
                episode.setDate(ar.date);
                episode.setOfflineFileName(ar.local_path);
                episode.setOfflineDownloadId(ar.vendor_download_id);
                episode.setOfflineTaskVidJson(ar.download_url);
                episode.setMediaStyle(Player.mapVideoType(ar.category));
                episode.setPosterImage(ar.poster);
                // The plugin id comes from vendor_name, or from cp when vendor_name is null or
                // empty.
                if(TextUtils.isEmpty(ar.vendor_name)){
                    episode.setPluginId(ar.cp);
                }else{
                    episode.setPluginId(ar.vendor_name);
                }
                // The cps list always holds exactly this record's cp, even when the plugin id came
                // from vendor_name.
                List<String> cp = new ArrayList<>();
                cp.add(ar.cp);
                episode.setCps(cp);
                result.add(episode);
            }
        }
        return result;
    }

}
