/*
 * Exercises VideoPlayerManager's media loading for a detail link. preLoad starts a fetch,
 * getMediaInfo hands the loaded Media to a callback, and cancelLoad drops what is kept for a link.
 * Each answer is appended to mAnswers, with a null Media recorded as "null" and a failure as
 * "fail", so each test checks the sequence of answers. The manager is a shared singleton, so an
 * answer for a link depends on what earlier calls for it loaded or failed.
 */
package com.pritenor.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.videoplayer.engine.MediaDataLoadHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Media info for a detail page: preloaded from the server once, then handed to the page that asks for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class VideoPlayerManagerTest {

    /**
     * Answers in the order they arrive; ask compares its size against a running count.
     */
    private final List<Object> mAnswers = new ArrayList<>();

    private final MediaDataLoadHelper.MediaDataCallBack mCallBack = new MediaDataLoadHelper.MediaDataCallBack() {
        @Override
        public void onSuccess(MediaData.Media media) {
            // Storing "null" instead of null lets the assertions tell a null Media apart by
            // equality.
            mAnswers.add(media == null ? "null" : media);
        }

        @Override
        public void onFail() {
            mAnswers.add("fail");
        }
    };

    @Before
    public void setUp() throws Exception {
        CoreServerTestSupport.start();
    }

    /**
     * Requests the info, waits until at least answers entries exist, then asserts exactly that
     * many, so a call that produces two callbacks fails the test.
     */
    private void ask(LinkEntity link, String url, int answers) throws Exception {
        VideoPlayerManager.getInstance().getMediaInfo(link, url, mCallBack);
        CoreServerTestSupport.waitFor(() -> mAnswers.size() >= answers);
        assertEquals(answers, mAnswers.size());
    }

    @Test
    public void preloadedMediaReachesThePageThatAsksForIt() throws Exception {
        LinkEntity link = new LinkEntity("fv://VideoLong?url=entity/tv1");
        // Preloads before any page asks, so the first ask is answered from this load.
        VideoPlayerManager.getInstance().preLoad(link, "entity_md/tv1", false);
        ask(link, "entity_md/tv1", 1);
        MediaData.Media media = (MediaData.Media) mAnswers.get(0);
        assertEquals("tv1", media.id);
        assertTrue(media.episodes.size() > 1);
        // a second page on the same link is answered from the loaded media
        ask(link, "entity_md/tv1", 2);
        // == checks identity: the second answer must be the very Media object given first, not a
        // copy loaded again.
        assertTrue(mAnswers.get(1) == media);
    }

    @Test
    public void unknownVideoFailsAndLaterAsksGetNoMedia() throws Exception {
        LinkEntity link = new LinkEntity("fv://VideoLong?url=entity/none");
        ask(link, "entity_md/none", 1);
        assertEquals("fail", mAnswers.get(0));
        // A second ask on the failed link gets onSuccess with null, not another "fail".
        ask(link, "entity_md/none", 2);
        assertEquals("null", mAnswers.get(1));
        // cancelling the link forgets the failure: the next page asks the server again
        VideoPlayerManager.getInstance().cancelLoad(link.getString());
        ask(link, "entity_md/none", 3);
        assertEquals("fail", mAnswers.get(2));
    }

    @Test
    public void mediaWithAnEmptyPlaySourceReachesThePageOnWifi() throws Exception {
        // Marks the connection as Wi-Fi for the application, the condition named in the test.
        CoreServerTestSupport.useWifi(RuntimeEnvironment.getApplication());
        // a server whose media meta carries a play source with no play info
        byte[] body = "{\"result\":1,\"msg\":\"ok\",\"meta\":{\"id\":\"tv9\",\"unit_ext_data\":\"{}\",\"p_i\":{\"play_info\":[]}}}"
                .getBytes(StandardCharsets.UTF_8);
        // Binds on loopback with port 0, so the system picks a free port; every path gets the same
        // body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The length sent is the byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // A full URL built from the server's actual port is passed instead of a relative
            // entity path.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/entity_md/tv9";
            ask(new LinkEntity("fv://VideoLong?url=entity/tv9"), url, 1);
            assertEquals("tv9", ((MediaData.Media) mAnswers.get(0)).id);
        } finally {
            // stop(0) shuts down without a grace period; being in finally, it also runs when an
            // assertion fails.
            server.stop(0);
        }
    }
}
