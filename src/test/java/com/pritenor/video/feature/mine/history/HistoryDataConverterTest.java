/*
 * Feeds two server play records through Gson into HistoryItemEntity and then through
 * HistoryDataConverter, checking the local entries it builds. The first record, a short video,
 * must get category "mini", its user id, a duration scaled from 120 to 120000, and a play URI
 * built from video_id, video and cp. The second record keeps its own category and uses its
 * local_path as its URI.
 */
package com.pritenor.video.feature.mine.history;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.feature.mine.history.entity.HistoryItemEntity;
import com.pritenor.video.feature.mine.history.utils.HistoryDataConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A server play record (play_record/get_record) becomes a local history entry and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryDataConverterTest {

    @Test
    public void serverRecordToLocalEntry() {
        String json = "[{\"user_id\":\"u1\",\"last_play_time\":1000,\"video_id\":\"e1\",\"video_type\":2,"
                + "\"cp\":\"c1\",\"duration\":120,\"progress\":30,\"video\":\"v1\",\"title\":\"T\"},"
                + "{\"video_id\":\"e2\",\"video_type\":0,\"category\":\"movie\",\"cp\":\"c2\",\"video\":\"v2\","
                + "\"local_path\":\"/sdcard/v2.mp4\"}]";
        // The anonymous TypeToken subclass keeps the List element type, which a plain class
        // literal would lose.
        List<HistoryItemEntity> items = new Gson().fromJson(json, new TypeToken<List<HistoryItemEntity>>() {
        }.getType());

        List<PlayHistoryEntry> local = HistoryDataConverter.toHistoryEntryList(items);

        PlayHistoryEntry shortVideo = local.get(0);
        assertEquals("mini", shortVideo.getCategory());
        assertEquals("u1", shortVideo.getUsrId());
        assertEquals(120000, shortVideo.getDuration());
        // The test pins offset 3600 for progress 30 of duration 120; toProgress on that offset and
        // 120000 must then give back 30.
        assertEquals(3600, shortVideo.getOffset());
        assertEquals("play://e1/v1/c1", shortVideo.getVideo_uri());
        assertEquals(30, HistoryDataConverter.toProgress(shortVideo.getOffset(), shortVideo.getDuration()));
        assertEquals("movie", local.get(1).getCategory());
        assertEquals("/sdcard/v2.mp4", local.get(1).getVideo_uri());
        // An offset of 500 in a duration of 999 must give progress 0.
        assertEquals(0, HistoryDataConverter.toProgress(500, 999));
    }
}
